/*
 * Robolectric tests of the personal center screen. setUp gives each test a fresh install with a
 * newly registered account already logged in, and open() waits for the screen's loader thread to
 * finish. Each test then clicks and types through the screen's fields and buttons. It checks the
 * outcome in the stored settings, the local database, the server's answer, the latest toast or the
 * latest popup. The helpers without a class prefix, such as click, type, waitFor and
 * serverAccepts, are the static ones imported from Accounts.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	/**
	 * Set anew in setUp, so each test owns a separate server account and cannot see another test's
	 * password change.
	 */
	private String email;

	@Before
	public void setUp() throws Exception {
		// The order matters: the wipe has to come before registering and logging in, or the stored
		// login of an earlier test would still be there.
		freshInstall();
		email = newEmail();
		registerOnServer(email, "Ada", "secret1");
		logIn(email, "secret1");
	}

	/** The screen, once its loader thread has filled it in. */
	private static Activity open() {
		// setup() takes the activity through create, start and resume, which starts its loader
		// thread.
		Activity screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// the loader thread's last step checks the settings tab; on a busy machine it runs late
		Device.await(() -> ((CheckBox) screen.findViewById(R.id.btn_set)).isChecked(), 5000);
		// A short extra idle, so the work posted around the checked tab has run before the test
		// touches the screen.
		Device.idleFor(100);
		return screen;
	}

	@Test
	public void changesNicknameAndPasswordOnServer() throws Exception {
		Activity screen = open();
		// The edit button works as a toggle: the first click opens the fields for editing and the
		// second click submits them.
		click(screen, R.id.btn_nickname_edit);
		type(screen, R.id.et_nickname_edit, "Adele");
		type(screen, R.id.et_password_edit, "secret2");
		click(screen, R.id.btn_nickname_edit);
		// The nickname field turning disabled again is the sign that the save has finished; the
		// wait is up to 10 seconds.
		waitFor(() -> !screen.findViewById(R.id.et_nickname_edit).isEnabled(), 10000);

		// The nickname is checked in the local user row and the password on the server, so both
		// sides of the save are covered.
		String uid = ShareManager.getInstance(screen).getCurrentUid();
		assertEquals("Adele", DBManager.getInstance().findUserByUId(uid).getUserName());
		assertTrue(serverAccepts(email, "secret2"));
	}

	@Test
	public void newPasswordAloneIsSentAndKeptForNextStart() {
		Activity screen = open();
		// Only the password changes here; the nickname keeps its registered value.
		click(screen, R.id.btn_nickname_edit);
		type(screen, R.id.et_password_edit, "secret2");
		click(screen, R.id.btn_nickname_edit);
		waitFor(() -> serverAccepts(email, "secret2"), 10000);

		assertTrue(serverAccepts(email, "secret2"));
		// Besides the server, the new password must also be the one stored for the next automatic
		// login.
		assertTrue(nextStartLogsIn());
	}

	@Test
	public void nicknameAndPasswordAreChecked() throws Exception {
		Activity screen = open();
		// The password field is filled with the login password before any edit.
		assertEquals("secret1", ((TextView) screen.findViewById(R.id.et_password_edit)).getText().toString());
		click(screen, R.id.btn_nickname_edit);
		// A one-letter nickname fails the length check before anything is sent.
		type(screen, R.id.et_nickname_edit, "A");
		click(screen, R.id.btn_nickname_edit);
		assertEquals("用户名长度必须为6~8位", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_nickname_edit, "Adele");
		// With a valid nickname, an empty password gives its own toast, and a five-letter password
		// gives the length toast.
		type(screen, R.id.et_password_edit, "");
		click(screen, R.id.btn_nickname_edit);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_password_edit, "short");
		click(screen, R.id.btn_nickname_edit);
		assertEquals("密码长度必须为6~20位", ShadowToast.getTextOfLatestToast());
		// None of the rejected attempts reached the server: the original password still works.
		assertTrue(serverAccepts(email, "secret1"));
	}

	@Test
	public void musicAndSoundSwitchOffAndOn() throws Exception {
		SoundEffectManager sound = SoundEffectManager.getInstance();
		sound.init(RuntimeEnvironment.getApplication()); // as the splash does
		// The player is a private field, read by reflection, so the test can check real playback
		// and not only the stored flag.
		Field player = SoundEffectManager.class.getDeclaredField("backgroundPlayer");
		player.setAccessible(true);
		MediaPlayer music = (MediaPlayer) player.get(sound);
		Activity screen = open();
		ShareManager share = ShareManager.getInstance(screen);

		// Each click on the music button flips the stored flag, the player's playback and the
		// pressed look of its indicator together.
		click(screen, R.id.home_music_btn);
		assertFalse(share.getMusicStatus());
		assertFalse(music.isPlaying());
		assertFalse(screen.findViewById(R.id.home_music_show).isPressed());
		click(screen, R.id.home_music_btn);
		assertTrue(share.getMusicStatus());
		assertTrue(music.isPlaying());
		// The sound button flips only the stored sound flag and its indicator; there is no player
		// to check.
		click(screen, R.id.home_sound_btn);
		assertFalse(share.getSoundStatus());
		assertFalse(screen.findViewById(R.id.home_sound_show).isPressed());
	}

	@Test
	public void showsAppInformationAndHelpPages() {
		Activity screen = open();
		click(screen, R.id.person_btn_info);
		// The info popup's company layout must show the app's site text; its close button
		// dismisses the popup before the help page opens.
		assertTrue(textIn(latestPopup().findViewById(R.id.layout_company_info)).contains("app.example"));
		click(latestPopup(), R.id.btn_info_close);

		click(screen, R.id.person_btn_help);
		View help = latestPopup();
		// The page label starts with "current/total" followed by a space, so the first token is
		// compared. It reads "1/2" on opening and "2/2" after next.
		assertEquals("1/2", textIn(help.findViewById(R.id.mtxt_page)).trim().split(" ")[0]);
		click(help, R.id.ibt_next);
		assertEquals("2/2", textIn(help.findViewById(R.id.mtxt_page)).trim().split(" ")[0]);
	}

	@Test
	public void logoutLeavesAGuest() {
		Activity screen = open();
		// Logout finishes the screen and leaves a guest: an empty stored uid, no saved login rows
		// and no current user.
		click(screen, R.id.btn_exit_login);

		assertTrue(screen.isFinishing());
		assertEquals("", ShareManager.getInstance(screen).getCurrentUid());
		assertTrue(LoginInfoDao.getInstance().getAll().isEmpty());
		assertNull(((MiApplication) screen.getApplication()).getCurrentUser(screen));
	}
}
