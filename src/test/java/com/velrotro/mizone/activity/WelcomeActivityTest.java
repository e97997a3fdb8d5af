/*
 * Drives the splash screen through its startup paths under Robolectric. Online, it sends a guest
 * to the main screen and fills the settings, badge and TBuddy tables. Offline, it still moves on,
 * skips the loading and makes requests fail with code 5998. Every test starts from a fresh
 * install, because ShareManager keeps its preferences across tests. The last test uses a subclass
 * to capture what the connectivity receiver passes to netWorkChange.
 */
package com.velrotro.mizone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		// ShareManager keeps the preferences of the first test that used it: a user or a load time that an
		// earlier test class stored would send the splash to the login screen or past the loading.
		Accounts.freshInstall();
	}

	@Test
	public void splashLeadsGuestToMainScreen() {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the looper for 7700 ms so that a delayed start of the next screen has happened
		// before Device.next looks for it.
		Device.idleFor(7700);
		Activity next = Device.next(splash);
		assertEquals(MiZoneMainActivity.class, next.getClass());
	}

	@Test
	public void splashLoadsSettingsBadgesAndTBuddies() {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MiApplication app = (MiApplication) splash.getApplication();
		// Loading runs in the background, so the test polls for up to 20 s until both load flags
		// are set and the activity URL is no longer empty.
		Device.await(() -> app.isFinishReadTBuddy() && app.isFinishedReadBadges()
				&& !"".equals(ShareManager.getInstance(app).getGameSetting().getActivity_url()), 20000);
		assertTrue(ShareManager.getInstance(app).getGameSetting().getActivity_url().startsWith(Device.server().getBaseUrl()));
		// At least six TBuddy rows are required, and the first row's service id must resolve to at
		// least one detail URL, which ties the two tables together.
		assertTrue(DBManager.getInstance().getAllTbuddy().size() >= 6);
		assertFalse(DBManager.getInstance().getAllBadge().isEmpty());
		int tbuddy = DBManager.getInstance().getAllTbuddy().get(0).getServiceId();
		assertFalse(DBManager.getInstance().findTbuddyUrlByDetailId(tbuddy).isEmpty());
	}

	@Test
	public void offlineSplashSkipsLoadAndRequestsFailWith5998() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the Wi-Fi and mobile entries are marked disconnected before the splash is built, so
		// the app sees no network from its first check.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, NetworkInfo.State.DISCONNECTED));
		}
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MiApplication app = (MiApplication) splash.getApplication();
		Device.idleFor(7700);
		assertEquals(MiZoneMainActivity.class, Device.next(splash).getClass());
		// After the same 7700 ms wait as the online test, the TBuddy flag is still false, so the
		// loading was skipped.
		assertFalse(app.isFinishReadTBuddy());

		final List<String> codes = new ArrayList<String>();
		// The list is read right after this call with no wait, so the offline failure must reach
		// errorResponse synchronously.
		app.getHttpRequestManager().getUserInfo("token", new BaseDataResponseListener() {
			@Override
			public void errorResponse(MiException e) {
				super.errorResponse(e);
				codes.add(e.getErrorCode());
			}
		});
		assertEquals("5998", codes.get(0));
		// getErrorMessage maps the code to the err_5998 string resource.
		assertEquals(app.getString(R.string.err_5998), app.getErrorMessage(codes.get(0)));
	}

	@Test
	public void offlineWifiOnlyDeviceFailsRequestsWith5998() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A null entry models a device with no mobile radio, so the offline check has to cope with
		// missing network info for that type.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		final List<String> codes = new ArrayList<String>();
		HttpRequestManager.getInstanse().getUserInfo("token", new BaseDataResponseListener() {
			@Override
			public void errorResponse(MiException e) {
				codes.add(e.getErrorCode());
			}
		});
		assertEquals("[5998]", codes.toString());
	}

	/** A screen that records the network changes its handler passes on. */
	public static class NetworkProbe extends WelcomeActivity {
		/**
		 * Each value netWorkChange received, in order of arrival.
		 */
		final List<Boolean> changes = new ArrayList<Boolean>();

		@Override
		protected void netWorkChange(boolean on) {
			changes.add(on);
		}
	}

	@Test
	public void connectivityChangeReachesHandler() {
		NetworkProbe activity = Robolectric.buildActivity(NetworkProbe.class).setup().get();
		// The receiver is registered before the broadcast is sent, so the broadcast has a receiver
		// to reach.
		activity.registerConnectionChangeReceiver(true);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Broadcasts are delivered through the main looper, so 10 ms of idling lets the receiver
		// run.
		Device.idleFor(10);
		assertEquals(1, activity.changes.size());
		// One broadcast gives exactly one callback, and it reports true under Robolectric's
		// default connected network.
		assertTrue(activity.changes.get(0));
	}
}
