/*
 * Inflates the item_bang row at hdpi and checks that the TextView inside MiTextView at child index
 * 1 has a text size of exactly 16 px.
 */
package com.velrotro.mizone.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.mizone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MiTextViewTest {

	@Test
	@Config(qualifiers = "hdpi")
	public void textSizeInTheLayoutIsDrawnAtThatSize() {
		ViewGroup row = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_bang, null);
		// At hdpi the density is 1.5, so 16dp would give 24; getting 16 shows the px value from
		// the layout is used unscaled.
		MiTextView index = row.findViewById(R.id.mtxt_bang_index);
		// app:textSize="16px"
		assertEquals(16f, ((TextView) index.getChildAt(1)).getTextSize(), 0.01f);
	}
}
