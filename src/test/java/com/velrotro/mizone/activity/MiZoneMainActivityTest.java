/*
 * Tests the main screen for a guest and for a logged-in user who has a gift, a login award and an
 * invite waiting. It also holds helpers that the other activity tests import statically: following
 * a click to its started activity, waiting for popups, reading digit strips, loading the
 * catalogue, and talking to the server as another device. Each test starts from a fresh install
 * with the game settings loaded.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.activity.login.LoginActivity;
import com.velrotro.mizone.activity.square.SquareActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiZoneMainActivityTest {

	@Before
	public void setUp() {
		freshInstall();
		loadGameSetting();
	}

	@Test
	public void guestSeesLoginAndBannerOpensActivityPage() {
		Activity main = Robolectric.buildActivity(MiZoneMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_info).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_personalCenter).getVisibility());
		GameConfig gc = ShareManager.getInstance(main).getGameSetting();
		assertEquals(gc.getActivity_title(), ((TextView) main.findViewById(R.id.activity_title_content)).getText().toString());
		click(main, R.id.activity_layout);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(gc.getActivity_url(), page.getDataString());

		// opens takes each started intent in turn, so these checks must follow the click order;
		// the game button also finishes main.
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.btn_login));
		assertEquals(ChooseGameActivity.class.getName(), opens(main, R.id.btn_game));
		assertTrue(main.isFinishing());
	}

	@Test
	public void userGetsGiftThenAwardFollowAndInviteCount() throws Exception {
		// The catalogue must be local, because the gift popup's name is looked up in the local
		// TBuddy table.
		loadCatalogue();
		Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(first, R.id.btn_qq);
		waitFor(() -> shadowOf(first).getNextStartedActivity() != null, 10000);
		String token = ShareManager.getInstance(first).getCurrentToken();
		String friend = register(newEmail());
		// The friend enters the user's code, buys TBuddy 1 and makes a gift of it, so the user
		// later sees one invite and the gift.
		api("/v1/account/invite/", friend, "invite_code=" + api("/v1/account/invite/", token, "").getString("invite_code"));
		api("/v1/store/tbuddy/", friend, "tid=1&action=1");
		String gift = api("/v1/tbuddy/gift/", friend, "action=1&tbuddy=1").getString("gift_code");

		// The friend's gift link logs the stored user in again and hands the code on.
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(MiContent.getShareQRCodeStr(gift)))).setup().get();
		// peek leaves the intent in place so that Device.next can still take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
		Activity main = Device.next(login);
		String name = DBManager.getInstance().findTbuddyByServiceId(1).getName();
		click(popup(name), R.id.btn_receive_close);
		assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_info).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_personalCenter).getVisibility());
		Device.idleFor(100);
		assertTrue(((AnimationDrawable) ((ImageView) main.findViewById(R.id.iv_tbuddy_animation)).getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) main.findViewById(R.id.iv_bottle)).getDrawable()).isRunning());

		// First the login-day award, then the follow dialog and the friends who used the invite code.
		main.onWindowFocusChanged(true);
		// Each focus gain brings the next pending dialog. The first shows the day award. The
		// second shows the follow reward of cx2000. After a short idle, the invite count appears.
		assertNotNull(latestPopup().findViewById(R.id.layout_day_award_dialog_content));
		main.onWindowFocusChanged(true);
		assertEquals("cx2000", strip(latestPopup(), R.id.enter_gold_layout));
		Device.idleFor(100);
		View count = latestPopup();
		assertEquals("1", strip(count, R.id.invite_num));
		assertEquals("c+500", strip(count, R.id.layout_invite_gold));
		// A further focus gain must leave the invite count popup as the latest one.
		main.onWindowFocusChanged(true);
		Device.idleFor(100);
		assertSame(count, latestPopup());

		assertEquals(QRCaptureActivity.class.getName(), opens(main, R.id.btn_qrcode));
		assertEquals(PersonalTaskActivity.class.getName(), opens(main, R.id.btn_personalCenter));
		assertEquals(PersonalCenterActivity.class.getName(), opens(main, R.id.btn_info));
		click(main, R.id.btn_collect_square);
		// The square opens only after a delay, so nothing has been started straight after the
		// click.
		assertNull(shadowOf(main).peekNextStartedActivity());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		assertEquals(SquareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		Activity again = Robolectric.buildActivity(MiZoneMainActivity.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// Back on a fresh main screen finishes it and clears the current user.
		assertNull(MiBaseActivity.currentUser);
	}

	static String opens(Activity screen, int button) {
		click(screen, button);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for a popup showing the text. */
	static View popup(String text) {
		waitFor(() -> textIn(latestPopup()).contains(text), 10000);
		// The assert after the wait makes a timeout fail here with the popup text as evidence.
		assertTrue(textIn(latestPopup()).contains(text));
		return latestPopup();
	}

	static String strip(Activity screen, int id) {
		return strip(screen.getWindow().getDecorView(), id);
	}

	/** What a NumUtil strip shows: c coin, d diamond, x, + and digits. */
	static String strip(View root, int id) {
		LinearLayout strip = root.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each child's drawable comes from a scan_number_ resource. The name after that prefix
			// gives the sign: add becomes +, a longer name keeps its first letter, and a single
			// character such as a digit stays as it is.
			int res = shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId();
			String sign = root.getResources().getResourceEntryName(res).replace("scan_number_", "");
			sb.append(sign.equals("add") ? "+" : sign.length() > 1 ? sign.substring(0, 1) : sign);
		}
		return sb.toString();
	}

	/** The badges and TBuddies of the server in the local tables, as the splash loads them; one after the
	 * other, since loopj 1.4.3's requests share one HttpContext and two at once may take each other's connection. */
	static void loadCatalogue() {
		MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
		app.getBadgeFromServer(0, -1);
		waitFor(app::isFinishedReadBadges, 10000);
		app.getTBuddyFromServer(0, -1);
		waitFor(app::isFinishReadTBuddy, 10000);
	}

	/** An account made on another device (password secret1); returns its token. */
	static String register(String email) throws Exception {
		// The token in the register reply is what api later sends as a Bearer token for this
		// account.
		return api("/v1/account/register/", null, "email=" + email + "&last_name=Ann&password=secret1").getString("token");
	}

	/** What another device asks of the server. */
	static JSONObject api(String path, String token, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server().getBaseUrl() + path).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		// Writing a body makes every call a POST, even with an empty form; an error status makes
		// getInputStream throw and fail the test.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
