/*
 * Checks that showing the normal popup again after dismissing it keeps none of the earlier
 * content. First a drawable is shown, then the popup is dismissed, then a text is shown. The
 * content layout of the latest popup window must hold exactly one child.
 */
package com.velrotro.mizone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.SoundEffectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	@Test
	public void popupShownAgainAfterClosingHoldsOnlyTheNewContent() {
		Device.setUp();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SoundEffectManager.getInstance().init(activity);
		DialogUtil dialog = new DialogUtil(activity);
		dialog.showNormalPopupWindow(R.drawable.reward_fraction_03);
		dialog.dismissNormalPopupWindow();
		dialog.showNormalPopupWindow("请登陆!");
		// Robolectric's shadow application remembers the last PopupWindow shown, here the one
		// opened with the text.
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.layout_normal_content);
		// A count of 2 would mean the view for the first show's drawable was left in the layout.
		assertEquals(1, content.getChildCount());
	}
}
