package com.velrotro.mizone.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velrotro.mizone.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	@Test
	public void splashLeadsGuestToMainScreen() {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Device.idleFor(7700);
		Activity next = Device.next(splash);
		assertEquals(MiZoneMainActivity.class, next.getClass());
	}
}
