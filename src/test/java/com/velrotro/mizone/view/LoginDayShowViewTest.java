/*
 * Checks LoginDayShowView's popup for a week of awards where only day 1 gives diamonds (5) and the
 * other six days give 100 coins. After the popup is shown and the main looper has run, the test
 * reads the last picture in two digit strips by the resource it came from. It expects
 * scan_number_5 in the day-number strip and scan_number_0 in the award strip.
 */
package com.velrotro.mizone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.SoundEffectManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginDayShowViewTest {

	/** The picture that a NumUtil strip shows last: its last digit. */
	private static String lastDigit(View popup, int id) {
		ViewGroup strip = popup.findViewById(id);
		// Robolectric's drawable shadow gives the resource id the drawable was loaded from, taken
		// from the strip's last child ImageView.
		int res = shadowOf(((ImageView) strip.getChildAt(strip.getChildCount() - 1)).getDrawable()).getCreatedFromResId();
		// The entry name, such as scan_number_5, names the digit picture without depending on
		// resource ids.
		return popup.getResources().getResourceEntryName(res);
	}

	@Test
	public void dayWithDiamondsAloneShowsThemAsDiamonds() throws Exception {
		Device.setUp();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SoundEffectManager.getInstance().init(activity);
		JSONObject award = new JSONObject();
		for (int day = 1; day <= 7; day++) {
			// Keys are written in the same quoted form the view reads: "u'1'" to "u'7'" for days,
			// and "u'diamond'" or "u'coin'" inside.
			award.put("u'" + day + "'", day == 1 ? new JSONObject().put("u'diamond'", 5) : new JSONObject().put("u'coin'", 100));
		}
		new LoginDayShowView(activity, 1, "0", award.toString()).showPopupWindow();
		// Work the popup posts to the main looper must run before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("scan_number_5", lastDigit(popup, R.id.day_show_font_day_num_tv));
		assertEquals("scan_number_0", lastDigit(popup, R.id.day_show_font_award_content));
	}
}
