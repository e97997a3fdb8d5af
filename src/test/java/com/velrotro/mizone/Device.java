package com.velrotro.mizone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.http.MiHttpContent;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ReplacementServer;

/** The device's part and the replacement server, for the tests and the start. */
public class Device {
	private static ReplacementServer server;

	/** Starts the replacement server once per JVM and points the app at it. */
	public static synchronized ReplacementServer server() {
		if (server == null) {
			server = ReplacementServer.start(0);
			System.setProperty("mizone.server", server.getBaseUrl());
			// Each Robolectric sandbox (one for each graphics mode) has its own copy of the app, of this class and
			// of the server. The app's copy takes the address now, before another sandbox's server changes it.
			if (!server.getBaseUrl().equals(MiHttpContent.SERVER_HOST)) {
				throw new IllegalStateException("the app in this sandbox already talks to " + MiHttpContent.SERVER_HOST);
			}
		}
		return server;
	}

	/** Media for MediaPlayer and the app's data folder, as a device has them. */
	public static void setUp() {
		server();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		new File("/data/data/com.velrotro.mizone").mkdirs();
	}

	/** Runs the main looper until the condition holds (loopj answers through it). */
	public static void await(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Sends a request through the app's HttpRequestManager and waits for the server's answer. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> call(Consumer<BaseDataResponseListener> request) {
		final Map<String, Object> reply = new HashMap<String, Object>();
		final boolean[] answered = new boolean[1];
		request.accept(new BaseDataResponseListener() {
			@Override
			public void dataResponseListener(int status, String message, Object... results) {
				reply.putAll((Map<String, Object>) results[0]);
				answered[0] = true;
			}
		});
		await(() -> answered[0], 10000);
		return reply;
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Builds the activity that the given one started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws the activity's window into a PNG under target/screenshots. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
		}
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}

	/** Hands a body to the ranking handler of the last getGameRank request, as if the server had sent it. */
	public static void rankReply(int status, String body) throws Exception {
		java.lang.reflect.Field field = HttpRequestManager.class.getDeclaredField("gameRankResponse");
		field.setAccessible(true);
		((GameRankResponseHandler) field.get(HttpRequestManager.getInstanse())).onSuccess(status, new JSONObject(body));
	}
}
