package com.velrotro.mizone.activity.game.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrinkingGameTest {
	private Application app;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		// The hub applies the server's drink settings before it opens a choose screen.
		Content.initMode(null, "0.03", "[30,25,30,30,25,30,30]", "[6,7,8,6,7,8,7]");
	}

	/** Registers a fresh user and logs in as LoginableActivity does; the User row is loaded as refreashUserInfo does. */
	private String logIn(int spent) {
		final Map<String, Object> reply = new HashMap<String, Object>();
		User user = new User();
		user.setAccount("drink" + System.nanoTime() + "@test.example");
		user.setUserName("p" + (System.nanoTime() % 100000));
		user.setPassword("secret1");
		HttpRequestManager.getInstanse().register(user, new BaseDataResponseListener() {
			@Override
			public void dataResponseListener(int status, String msg, Object... results) {
				reply.putAll((Map<String, Object>) results[0]);
			}
		});
		Device.await(() -> reply.containsKey("token"), 10000);
		final String token = (String) reply.get("token"), uid = (String) reply.get("uid");
		ShareManager.getInstance(app).setCurrentToken(token);
		ShareManager.getInstance(app).setCurrentUid(uid);
		if (spent > 0) {
			reply.clear();
			HttpRequestManager.getInstanse().gamePlayRecrodForDrink(token, "0", String.valueOf(-spent), "0", new BaseDataResponseListener() {
				@Override
				public void dataResponseListener(int status, String msg, Object... results) {
					reply.put("done", true);
				}
			});
			Device.await(() -> reply.containsKey("done"), 10000);
		}
		Robolectric.buildActivity(MiBaseActivity.class).setup().get().refreashUserInfo();
		Device.await(() -> DBManager.getInstance().findUserByUId(uid) != null, 10000);
		return token;
	}

	private static String text(View popup, int id) {
		ViewGroup mtxt = (ViewGroup) popup.findViewById(id);
		return ((TextView) mtxt.getChildAt(1)).getText().toString().trim();
	}

	/** The number an image strip of NumUtil shows, read from its digit images. */
	private static String digits(View strip) {
		StringBuilder s = new StringBuilder();
		ViewGroup group = (ViewGroup) strip;
		for (int i = 0; i < group.getChildCount(); i++) {
			int res = shadowOf(((ImageView) group.getChildAt(i)).getDrawable()).getCreatedFromResId();
			for (int d = 0; d < MiContent.NUMBER.length; d++) {
				if (MiContent.NUMBER[d] == res) {
					s.append(d == 10 ? "-" : String.valueOf(d));
				}
			}
		}
		return s.toString();
	}

	private View popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	private static void hold(View button, long ms) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Device.await(() -> false, ms);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Device.idleFor(10);
	}

	@Test
	public void chooseModeAndStake() {
		ShareManager.getInstance(app).setCurrentToken(null);
		ShareManager.getInstance(app).setCurrentUid(null);
		ShareManager.getInstance(app).setFirstGetInChooseGame(true);
		Activity guest = Robolectric.buildActivity(ChooseActivity.class).setup().windowFocusChanged(true).get();
		View rules = popup();
		rules.findViewById(R.id.ibt_next).performClick();
		assertEquals("2/2", text(rules, R.id.mtxt_page));
		guest.findViewById(R.id.ibt_mode1).performClick();
		assertNotNull(popup().findViewById(R.id.img_login_tip));
		guest.findViewById(R.id.ibt_practise).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, Content.currentMode.getId());
		assertEquals(0, Content.coin);

		logIn(48);
		Activity choose = Robolectric.buildActivity(ChooseActivity2.class).setup().get();
		choose.findViewById(R.id.ibt_mode1).performClick();
		View oods = popup();
		assertEquals("30", text(oods, R.id.mtxt_sec));
		assertEquals("6", text(oods, R.id.mtxt_bottle));
		assertEquals("50", digits(oods.findViewById(R.id.layout_coin_in)));
		assertEquals("200", text(oods, R.id.mtxt_reward));
		hold(oods.findViewById(R.id.ibt_next), 800);
		assertEquals("52", digits(oods.findViewById(R.id.layout_coin_in)));
		assertEquals("208", text(oods, R.id.mtxt_reward));
		oods.findViewById(R.id.ibt_start).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Content.currentMode.getId());
		assertEquals(52, Content.coin);
	}
}
