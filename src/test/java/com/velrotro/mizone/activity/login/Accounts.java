package com.velrotro.mizone.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Steps the account tests share: a fresh install, waiting on the screens' timers, typing, a known account. */
public class Accounts {

	/** The server and the device; preferences as on a fresh install (ShareManager outlives a test). */
	public static void freshInstall() {
		Device.setUp();
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).clearShare();
	}

	/** Lets the main looper's clock and the real clock run until the condition holds. */
	public static void waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server().getBaseUrl() + "/v1/account/register/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&last_name=" + name + "&password=" + password)
					.getBytes("UTF-8"));
		}
		c.getInputStream().close();
	}
}
