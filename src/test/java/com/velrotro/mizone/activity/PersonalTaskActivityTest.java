/*
 * Robolectric tests of the task screen, which shows follow tasks and badges on pages in a flipper.
 * The first test starts as a guest, whose follow click asks for a login. It then registers an
 * account that has made one scan and opens the screen from the main screen. It pages through the
 * badge items and claims the two follow rewards, checking the coin count after each and that both
 * stay claimed on a new screen. The second test hands a finished badge-picture download to a
 * screen that has gone through stop and restart. open() waits for the pages, item() finds a row on
 * a page, and the unprefixed helpers come from MiZoneMainActivityTest and Accounts.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.MiZoneMainActivityTest.*;
import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.util.AsyncImageLoader.DownloadPacket;
import com.weibo.sdk.android.api.FriendshipsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalTaskActivityTest {

	@Test
	public void badgePagesAndFollowsRewardedOnce() throws Exception {
		freshInstall();
		loadCatalogue();
		// A null intent and nobody logged in after freshInstall, so the screen runs as a guest.
		Activity guest = open(Robolectric.buildActivity(PersonalTaskActivity.class, null));
		followButton(guest, 1).performClick();
		popup("请登陆!");

		String email = newEmail();
		// Registers the account and posts one scan to the server; the badge rows checked below
		// depend on that scan.
		api("/v1/scan/", register(email), "taste=1");
		Activity main = Device.next(logIn(email, "secret1"));
		click(main, R.id.btn_personalCenter);
		// The screen is built from the intent the main screen started, so it gets the same extras
		// as in the app.
		ActivityController<PersonalTaskActivity> controller = Robolectric.buildActivity(PersonalTaskActivity.class,
				shadowOf(main).getNextStartedActivity());
		Activity tasks = open(controller);
		// The starting balances. Each follow below adds 2000 coins: 100 + 2000 = 2100 after the
		// first, and 2100 + 2000 = 4100 after the second.
		assertEquals("x100", strip(tasks, R.id.show_layout_coin));
		assertEquals("x202", strip(tasks, R.id.show_layout_diamond));
		assertTrue(textIn(tasks.findViewById(R.id.task_show_page)).contains("1/2"));
		// page 1: the follow title, Weibo, WeChat, the badge title, then badge 1, finished by the scan
		assertEquals(View.VISIBLE, item(tasks, 0, 4).findViewById(R.id.task_item_badgeIcon).getVisibility());
		assertEquals(View.GONE, item(tasks, 0, 4).findViewById(R.id.task_item_status).getVisibility());
		click(tasks, R.id.task_list_next);
		assertTrue(textIn(tasks.findViewById(R.id.task_show_page)).contains("2/2"));
		// Each of the first three rows on page 2 must show a status containing "1".
		for (int i = 0; i < 3; i++) {
			assertTrue(textIn(item(tasks, 1, i).findViewById(R.id.task_item_status)).contains("1"));
		}
		click(tasks, R.id.task_list_pre);
		assertTrue(textIn(tasks.findViewById(R.id.task_show_page)).contains("1/2"));

		followButton(tasks, 1).performClick();
		popup(tasks.getString(R.string.follow_sina) + "2000");
		// The account id that was followed.
		assertTrue(FriendshipsAPI.followed.contains("2606645702"));
		assertEquals("x2100", strip(tasks, R.id.show_layout_coin));
		followButton(tasks, 2).performClick();
		// The second follow leaves the app: the started intent targets the WeChat package and pays
		// nothing yet.
		Intent weixin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", weixin.getPackage());
		// Going through pause, stop, restart, start and resume acts as coming back from the other
		// app, which is when the second reward is paid.
		controller.pause().stop().restart().start().resume();
		popup(tasks.getString(R.string.follow_success_weixin) + "2000");
		assertEquals("x4100", strip(tasks, R.id.show_layout_coin));

		// A new screen instance shows both follow buttons as done: not clickable and drawn with
		// the followed background.
		Activity again = open(Robolectric.buildActivity(PersonalTaskActivity.class, null));
		for (int i = 1; i <= 2; i++) {
			assertFalse(followButton(again, i).isClickable());
			assertEquals(R.drawable.home_btn_followed, shadowOf(followButton(again, i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void badgeIconArrivingAfterComingBackFindsItsPlace() {
		freshInstall();
		loadCatalogue();
		ActivityController<PersonalTaskActivity> controller = Robolectric.buildActivity(PersonalTaskActivity.class, null);
		PersonalTaskActivity tasks = (PersonalTaskActivity) open(controller);
		// The full background-and-return cycle runs before the download arrives, which is the case
		// this test covers.
		controller.pause().stop().restart().start().resume();
		// The loader reports badge 1's picture; the screen looks up its place on the page to show it.
		tasks.imageDownloadFinished(new DownloadPacket(1, 1, DBManager.getInstance().findBadgeUrlByDetailId(1)));
		// The test passes as long as the posted update runs without an exception.
		Device.idleFor(100);
	}

	/** The screen once its loader thread has filled in the badge pages. */
	private static Activity open(ActivityController<PersonalTaskActivity> controller) {
		Activity screen = controller.setup().get();
		// A page exists once the flipper has a child; the wait is up to 10 seconds.
		waitFor(() -> ((ViewGroup) screen.findViewById(R.id.task_flipper)).getChildCount() > 0, 10000);
		return screen;
	}

	private static View item(Activity tasks, int page, int index) {
		// Flipper children are pages; each page's children are its rows, counted from 0.
		return ((ViewGroup) ((ViewGroup) tasks.findViewById(R.id.task_flipper)).getChildAt(page)).getChildAt(index);
	}

	/** 1 Weibo, 2 WeChat */
	private static View followButton(Activity tasks, int index) {
		// On page 1 the follow button is the row's badge-icon view, so index 1 is the first follow
		// row after the title row.
		return item(tasks, 0, index).findViewById(R.id.task_item_badgeIcon);
	}
}
