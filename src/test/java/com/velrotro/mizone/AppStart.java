/*
 * Starts the replacement server and device setup, builds the splash activity, and lets simulated
 * time run. It then follows the splash to the next activity it started. If the splash started
 * none, the splash itself is captured.
 */
package com.velrotro.mizone;

import android.app.Activity;

import com.velrotro.mizone.activity.WelcomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the launcher under Robolectric, prints the screen it reached and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This must run before any activity is built, so that the app already points at the
		// replacement server.
		Device.setUp();
		System.out.println("replacement server: " + Device.server().getBaseUrl());
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the main looper's clock by 7700 ms lets the splash's delayed work run before
		// its started activity is looked up.
		Device.idleFor(7700);
		Activity screen = Device.next(splash);
		if (screen == null) {
			screen = splash;
		}
		File png = Device.screenshot(screen, "start");
		System.out.println("showing: " + screen.getClass().getSimpleName() + ", screenshot: " + png.getAbsolutePath());
	}
}
