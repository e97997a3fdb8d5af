/*
 * Robolectric tests that drive the login screen against the test server that Device provides. Each
 * test starts from a fresh install, makes any account it needs with a direct server post, then
 * types and clicks through the Accounts helpers. It checks what the screen leaves behind: the
 * token and uid in ShareManager, the user and login rows in the local database, and the activity
 * it starts. Host plays a screen that asks for a login through its popup and gets the outcome back
 * through onReLogin.
 */
package com.velrotro.mizone.activity.login;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Any screen that asks for a login through its popup. */
	public static class Host extends MiBaseActivity {
		/**
		 * Stays null until onReLogin runs, so assertTrue(host.loggedIn) fails with a
		 * NullPointerException if the result never reaches the host.
		 */
		Boolean loggedIn;
		User user;

		/**
		 * Opens the login popup; the test then presses its confirm button, which starts
		 * LoginActivity for a result.
		 */
		public void askLogin() {
			showLoginDialog(LOGIN_POSITON_Game);
		}

		@Override
		protected void onReLogin(boolean isLogin, User user) {
			// Both values are kept so the test can check the outcome and the user that the login
			// screen handed back.
			loggedIn = isLogin;
			this.user = user;
		}
	}

	@Before
	public void setUp() {
		// Without this, a token or uid from an earlier test would break the checks that expect "".
		freshInstall();
	}

	@Test
	public void emailLoginStoresSessionAndUser() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Leo", "secret1");
		// logIn returns once the screen has started another activity or is finishing.
		Activity screen = logIn(email, "secret1");

		ShareManager share = ShareManager.getInstance(screen);
		assertNotEquals("", share.getCurrentToken());
		User user = DBManager.getInstance().findUserByUId(share.getCurrentUid());
		assertEquals("Leo", user.getUserName());
		// 100 is the gold the test expects a newly logged-in account to hold.
		assertEquals(100, user.getGold());
		assertEquals("secret1", LoginInfoDao.getInstance().findLoginInfoByUserId(user.getUid()).getPassword());
		Activity main = Device.next(screen);
		assertEquals(MiZoneMainActivity.class, main.getClass());
		// The screen after the login must be the main one, with at least one reward entry laid
		// out.
		assertTrue(((LinearLayout) main.findViewById(R.id.layout_reward)).getChildCount() > 0);
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Leo", "secret1");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: with the email empty, the password is never looked at, so the
		// empty-email toast comes first.
		click(screen, R.id.btn_login);
		assertEquals(screen.getString(R.string.login_email_empty), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_login_email, email);
		click(screen, R.id.btn_login);
		assertEquals(screen.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_login_password, "secret2");
		click(screen, R.id.btn_login);
		String error = screen.getString(R.string.err_6101);
		// A wrong password is refused only after a server round trip, so the test polls for the
		// error popup.
		waitFor(() -> latestPopup() != null && textIn(latestPopup()).contains(error), 10000);
		assertTrue(textIn(latestPopup()).contains(error));
		// No uid is stored and no screen is started after the refusal.
		assertEquals("", ShareManager.getInstance(screen).getCurrentUid());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void backDuringLoginCancelsIt() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Leo", "secret1");
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.et_login_email, email);
		type(screen, R.id.et_login_password, "secret1");
		// Clicking and backing out both happen while this lock is held, so the login answer cannot
		// arrive before back is pressed.
		synchronized (Device.server()) { // the server holds the login while the user backs out
			click(screen, R.id.btn_login);
			Device.idleFor(150);
			screen.onBackPressed();
		}
		// The condition never holds, so the looper runs for the full 1500 ms and a late answer
		// from the server is handled before the checks.
		waitFor(() -> false, 1500);
		assertEquals("", ShareManager.getInstance(screen).getCurrentUid());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void qqLoginMakesUserAndMainScreenShowsLoginDayAward() {
		// The login-day award popup needs the game settings in place before the main screen opens.
		loadGameSetting();
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(screen, R.id.btn_qq);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);

		String uid = ShareManager.getInstance(screen).getCurrentUid();
		LoginInfo info = LoginInfoDao.getInstance().findLoginInfoByUserId(uid);
		// 2 marks a QQ login, 3 a Weibo login (below) and 1 an email registration
		// (RegisterActivityTest).
		assertEquals(2, info.getLoginType());
		assertTrue(DBManager.getInstance().findUserByUId(uid).getUserName().startsWith("qq_"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The main screen is built from the intent the login screen sent, given window focus, then
		// 100 ms of looper time before the test looks for the award popup.
		Robolectric.buildActivity(MiZoneMainActivity.class, next).setup().windowFocusChanged(true);
		Device.idleFor(100);
		View award = latestPopup();
		assertEquals(3, ((LinearLayout) award.findViewById(R.id.layout_day_award_dialog_content)).getChildCount());
		// day 1: coin, 1, 0, 0
		assertEquals(4, ((LinearLayout) award.findViewById(R.id.day_show_font_award_content)).getChildCount());
	}

	@Test
	public void weiboLoginMakesUser() {
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(screen, R.id.btn_sinaweibo);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);

		String uid = ShareManager.getInstance(screen).getCurrentUid();
		LoginInfo info = LoginInfoDao.getInstance().findLoginInfoByUserId(uid);
		assertEquals(3, info.getLoginType());
		// The user name is the Weibo uid stored in the login row, prefixed with "weibo_".
		assertEquals("weibo_" + info.getWeiBoUid(), DBManager.getInstance().findUserByUId(uid).getUserName());
	}

	@Test
	public void splashLogsStoredUserInAgain() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Leo", "secret1");
		Activity first = logIn(email, "secret1");
		String token = ShareManager.getInstance(first).getCurrentToken();

		assertTrue(nextStartLogsIn());
		// A different token shows the splash made a new login on the server instead of reusing the
		// stored one.
		assertNotEquals(token, ShareManager.getInstance(first).getCurrentToken());
	}

	@Test
	public void tryGoesOnAsGuest() {
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(screen, R.id.btn_try);
		// The guest path starts the main screen at once, with no server call and no wait, and
		// stores no uid.
		assertEquals(MiZoneMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ShareManager.getInstance(screen).getCurrentUid());
	}

	@Test
	public void loginPopupLogsInForResult() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Leo", "secret1");
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.askLogin();
		click(latestPopup(), R.id.ibt_confirm);
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		// Clears the plain started-activity queue as well, so nothing left from the popup remains
		// there.
		shadowOf(host).getNextStartedActivity();
		// The login screen is built from the intent the host sent, so it finishes with a result
		// instead of opening the main screen.
		Activity screen = logIn(Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get(), email, "secret1");

		assertEquals(MiBaseActivity.Login_Success, shadowOf(screen).getResultCode());
		// Robolectric does not link the two activities, so the result is handed back by hand;
		// host.loggedIn is set only if this reaches onReLogin.
		shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), null);
		assertTrue(host.loggedIn);
		assertEquals("Leo", host.user.getUserName());
	}
}
