/*
 * Launches the recordsound activity through its full start-up and checks that it stays open with
 * nothing in its content frame.
 */
package org.norletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsoundTest {

	@Test
	public void opensAsAnEmptyScreen() {
		recordsound screen = Robolectric.buildActivity(recordsound.class).setup().get();
		assertFalse(screen.isFinishing());
		// android.R.id.content is the frame that setContentView fills, so zero children means no
		// layout was set.
		assertEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}
}
