/*
 * Checks that the web screen opens the activity page held in the stored game settings. After a
 * fresh install and a settings load, that URL must start with "http" and be the last URL the
 * screen's WebView was given.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void loadsConfiguredActivityPage() {
		freshInstall();
		loadGameSetting();
		Activity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		String page = ShareManager.getInstance(web).getGameSetting().getActivity_url();
		assertTrue(page.startsWith("http"));
		// Robolectric's WebView shadow records each URL passed to loadUrl, so the page is compared
		// without fetching it.
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
