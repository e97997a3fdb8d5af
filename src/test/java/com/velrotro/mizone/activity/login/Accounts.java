package com.velrotro.mizone.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.activity.WelcomeActivity;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the account tests share: a fresh install, waiting on the screens' timers, typing, a known account. */
public class Accounts {

	/** The server and the device; preferences as on a fresh install (ShareManager outlives a test). */
	public static void freshInstall() {
		Device.setUp();
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).clearShare();
	}

	/** Like Device.await, but the main looper's clock runs too: the screens wait on their own timers. */
	public static void waitFor(BooleanSupplier done, long ms) {
		Device.await(() -> {
			Device.idleFor(50);
			return done.getAsBoolean();
		}, ms);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Every text shown under the view (a MiTextView shows its text twice). */
	public static String textIn(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(textIn(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The content of the popup window shown last. */
	public static View latestPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** Logs the account in on a login screen, as its user would, and returns that screen. */
	public static Activity logIn(Activity screen, String email, String password) {
		type(screen, R.id.et_login_email, email);
		type(screen, R.id.et_login_password, password);
		click(screen, R.id.btn_login);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing(), 10000);
		return screen;
	}

	public static Activity logIn(String email, String password) {
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
	}

	/** The next start: the splash hands the stored login to LoginActivity; whether it logs in and opens the main screen. */
	public static boolean nextStartLogsIn() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens that earlier steps started are set aside
		}
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Device.idleFor(7700);
		Activity again = Device.next(splash);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
		Intent main = shadowOf(again).getNextStartedActivity();
		return again instanceof LoginActivity && main != null
				&& MiZoneMainActivity.class.getName().equals(main.getComponent().getClassName());
	}

	/** Whether the server takes this email and password. */
	public static boolean serverAccepts(String email, String password) {
		try {
			return post("/v1/account/login/", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password).contains("token");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The game settings the splash loads (readGameSetting); the login-day award reads them. */
	public static void loadGameSetting() {
		final boolean[] done = new boolean[1];
		HttpRequestManager.getInstanse().getAppConfig(new BaseDataResponseListener() {
			@Override
			public void dataResponseListener(int status, String message, Object... objs) {
				GameConfig gc = (GameConfig) ((Map<?, ?>) objs[0]).get("game_config");
				ShareManager.getInstance(RuntimeEnvironment.getApplication()).updateGameSetting(gc);
				done[0] = true;
			}
		});
		waitFor(() -> done[0], 10000);
	}

	public static String newEmail() {
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
	}

	/** An account made on the server beforehand, as another device would. */
	public static void registerOnServer(String email, String name, String password) throws Exception {
		post("/v1/account/register/", "email=" + URLEncoder.encode(email, "UTF-8") + "&last_name=" + name + "&password=" + password);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
