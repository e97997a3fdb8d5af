/*
 * Robolectric tests of the register screen against the test server, each starting from a fresh
 * install. One test registers through the form and checks the stored login row, the user name and
 * the start of the main screen. The other steps through the form's checks one field at a time,
 * then registers an email that already exists on the server.
 */
package com.velrotro.mizone.activity.login;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		freshInstall();
	}

	@Test
	public void registerCreatesAccountAndOpensMainScreen() {
		Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String email = newEmail();
		type(screen, R.id.et_register_email, email);
		type(screen, R.id.et_register_username, "Mia");
		type(screen, R.id.et_register_password, "secret1");
		click(screen, R.id.btn_register);
		// Registering waits on the server, so the test polls until the screen starts its next
		// activity.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MiZoneMainActivity.class.getName(), next.getComponent().getClassName());
		String uid = ShareManager.getInstance(screen).getCurrentUid();
		LoginInfo login = LoginInfoDao.getInstance().findLoginInfoByUserId(uid);
		assertEquals(email, login.getEmail());
		// 1 is the login type stored for an email account.
		assertEquals(1, login.getLoginType());
		assertEquals("Mia", DBManager.getInstance().findUserByUId(uid).getUserName());
	}

	@Test
	public void badInputIsRefusedAndTakenEmailShowsServerError() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Mia", "secret1");
		Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Every field is bad at first, so each fix below uncovers the next check: email, then user
		// name, then password.
		type(screen, R.id.et_register_email, "mia@mail");
		type(screen, R.id.et_register_username, "M");
		type(screen, R.id.et_register_password, "short");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.emailillegal), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_register_email, email);
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.usernameillegal), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_register_username, "Mia");
		click(screen, R.id.btn_register);
		assertEquals(screen.getString(R.string.passwordillegal), ShadowToast.getTextOfLatestToast());

		// Now every field passes the local checks, and only the server can refuse: the email was
		// registered in the first line of this test.
		type(screen, R.id.et_register_password, "secret1");
		click(screen, R.id.btn_register);
		String error = screen.getString(R.string.err_6102);
		waitFor(() -> latestPopup() != null && textIn(latestPopup()).contains(error), 10000);
		assertTrue(textIn(latestPopup()).contains(error));
		// After the refusal no uid is stored, so the failed registration leaves no one logged in.
		assertEquals("", ShareManager.getInstance(screen).getCurrentUid());
	}
}
