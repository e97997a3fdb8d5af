/*
 * Checks that ModifyPasswordActivity changes the password on the server. An account is registered
 * on the server and logged in, then the old password and the new one twice are typed and
 * confirmed. Afterwards the server must accept only the new password, and the next app start must
 * still log in.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.velrotro.mizone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	@Before
	public void setUp() {
		freshInstall();
	}

	@Test
	public void changesPasswordOnServer() throws Exception {
		String email = newEmail();
		registerOnServer(email, "Bo", "secret1");
		logIn(email, "secret1");
		Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(screen, R.id.et_oldpassword, "secret1");
		type(screen, R.id.et_newpassword, "secret3");
		type(screen, R.id.et_confirm_newpassword, "secret3");
		click(screen, R.id.btn_modify_confirm);
		// The change is sent asynchronously, so the test polls the server until the new password
		// works.
		waitFor(() -> serverAccepts(email, "secret3"), 10000);

		assertTrue(serverAccepts(email, "secret3"));
		assertFalse(serverAccepts(email, "secret1"));
		assertTrue(nextStartLogsIn());
	}
}
