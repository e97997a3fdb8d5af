/*
 * Tests the drinking game's screens against the server and Robolectric's shadows. It covers
 * choosing a mode and stake, a round played by feeding accelerometer events to a GL renderer, the
 * back and quit dialogs, and the slot machine after an n+ game. It also covers the ranking and its
 * pages, and the login after a guest's practice win. Content holds the mode table, current mode,
 * stake and song flag in static fields, so setUp reloads the mode settings and logOut restores a
 * guest who has not sung. Users are registered fresh and logged in by writing token and uid to
 * ShareManager, then loading the User row from DBManager, where gold is checked.
 */
package com.velrotro.mizone.activity.game.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.activity.square.ShareActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.view.wheel.WheelView;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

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

	/** The login and the song check stay in static state across tests: leave as a guest who has not sung. */
	@After
	public void logOut() {
		// Null token and uid make the next test start as a guest; several tests also call logOut
		// first.
		ShareManager.getInstance(app).setCurrentToken(null);
		ShareManager.getInstance(app).setCurrentUid(null);
		// Clears the song flag that the slot-machine tests set to true.
		Content.isRecognized = false;
	}

	/** Registers a fresh user on the server; gives its token and uid. */
	private static String[] register() {
		User user = new User();
		// nanoTime keeps every account unique across tests and runs.
		user.setAccount("drink" + System.nanoTime() + "@test.example");
		// The user name takes only five digits of nanoTime, so names may repeat even though
		// accounts do not.
		user.setUserName("p" + (System.nanoTime() % 100000));
		user.setPassword("secret1");
		Map<String, Object> reply = Device.call(l -> HttpRequestManager.getInstanse().register(user, l));
		return new String[] { (String) reply.get("token"), (String) reply.get("uid") };
	}

	/** A drink game played earlier, recorded on the server. */
	private static void record(String token, String score, int coin, String stage) {
		// The coin is sent as a string; logIn passes a negative value to record coins already
		// spent.
		Device.call(l -> HttpRequestManager.getInstanse().gamePlayRecrodForDrink(token, score, String.valueOf(coin), stage, l));
	}

	/** Logs a fresh user in as LoginableActivity does; the User row is loaded as refreashUserInfo does. */
	private String logIn(int spent) {
		String[] user = register();
		ShareManager.getInstance(app).setCurrentToken(user[0]);
		ShareManager.getInstance(app).setCurrentUid(user[1]);
		// A record of minus spent coins lowers the new user's gold before the row is loaded; with
		// 0, no game is recorded.
		if (spent > 0) {
			record(user[0], "0", -spent, "0");
		}
		// A throwaway MiBaseActivity runs refreashUserInfo, and the wait of up to 10 s ends once
		// DBManager holds the User row.
		Robolectric.buildActivity(MiBaseActivity.class).setup().get().refreashUserInfo();
		Device.await(() -> DBManager.getInstance().findUserByUId(user[1]) != null, 10000);
		return user[0];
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
			// Each child image's source resource id is looked up in MiContent.NUMBER. Index d
			// gives the digit d, and index 10 gives a minus sign. An image not in the table adds
			// nothing.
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
		// Only a popup that is showing counts, so a dismissed popup reads as none.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are the same, and x is fixed at 5; the event is dispatched
		// straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
	}

	/** The device's GPU: it accepts every call. */
	private static final GL10 GPU = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
					? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
	private Sensor accelerometer;

	private GLSurfaceView.Renderer startGpu(Activity game) throws Exception {
		// The renderer is read from GLSurfaceView's private mRenderer field so the test can call
		// the surface callbacks and each frame itself, on a 480x640 surface.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(game.findViewById(R.id.gl));
		renderer.onSurfaceCreated(GPU, null);
		renderer.onSurfaceChanged(GPU, 480, 640);
		return renderer;
	}

	/** Holds the phone at the given angle for some frames, or until the condition holds; Water steps on the real clock. */
	private void tilt(GLSurfaceView.Renderer renderer, double degrees, int frames, BooleanSupplier until) throws Exception {
		// Gravity of 9.8 is split by the angle. At 0 degrees x is 0 and y is 9.8, the phone
		// upright. At 120 degrees x is about 8.49 and y is -4.9, the phone tipped past horizontal.
		float x = (float) (9.8 * Math.sin(Math.toRadians(degrees))), y = (float) (9.8 * Math.cos(Math.toRadians(degrees)));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The condition is checked before every frame. Each frame sends one accelerometer event,
		// draws once, idles the looper 20 ms and sleeps 20 ms so the real clock moves on.
		for (int i = 0; i < frames && !until.getAsBoolean(); i++) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
			renderer.onDrawFrame(GPU);
			Device.idleFor(20);
			Thread.sleep(20);
		}
	}

	private void addAccelerometer() {
		// Tests add the sensor before the game screen is reached.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	@Test
	public void chooseModeAndStake() {
		// A guest with the first-entry rules on, so the choose screen shows its two-page rules
		// popup once its window has focus.
		logOut();
		ShareManager.getInstance(app).setFirstGetInChooseGame(true);
		Activity guest = Robolectric.buildActivity(ChooseActivity.class).setup().windowFocusChanged(true).get();
		View rules = popup();
		rules.findViewById(R.id.ibt_next).performClick();
		// Next in the rules popup turns to page 2 of 2.
		assertEquals("2/2", text(rules, R.id.mtxt_page));
		guest.findViewById(R.id.ibt_mode1).performClick();
		// A guest who picks a staked mode gets the login prompt, while practice stays open and
		// starts GameActivity with mode id 6 and stake 0.
		assertNotNull(popup().findViewById(R.id.img_login_tip));
		guest.findViewById(R.id.ibt_practise).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertEquals("6 0", Content.currentMode.getId() + " " + Content.coin);

		// After logIn(48), the user holds 52 coins: 100 from the first login minus 48 spent.
		logIn(48);
		Activity choose = Robolectric.buildActivity(ChooseActivity2.class).setup().get();
		choose.findViewById(R.id.ibt_mode1).performClick();
		View oods = popup();
		// The odds popup for mode 1 reads 30 s, 6 bottles, a stake of 50 and a reward of 200, four
		// times the stake.
		assertEquals("30 6 50 200", text(oods, R.id.mtxt_sec) + " " + text(oods, R.id.mtxt_bottle) + " "
				+ digits(oods.findViewById(R.id.layout_coin_in)) + " " + text(oods, R.id.mtxt_reward));
		// A held press rather than a click: down, an 800 ms wait, then up. Holding raises the
		// stake to 52, the user's whole balance, and the reward to 208.
		touch(oods.findViewById(R.id.ibt_next), MotionEvent.ACTION_DOWN, 5);
		// Device.await with a condition that is always false simply waits out its full time.
		Device.await(() -> false, 800);
		touch(oods.findViewById(R.id.ibt_next), MotionEvent.ACTION_UP, 5);
		Device.idleFor(10);
		assertEquals("52 208", digits(oods.findViewById(R.id.layout_coin_in)) + " " + text(oods, R.id.mtxt_reward));
		oods.findViewById(R.id.ibt_start).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		// Starting stores mode id 3 and the stake 52 in Content.
		assertEquals("3 52", Content.currentMode.getId() + " " + Content.coin);
	}

	@Test
	public void tiltPoursBottlesAndWins() throws Exception {
		// A short round of 10 s with a target of one bottle, as the hub sets from the server's settings.
		Content.initMode(null, "0.03", "[10,10,10,10,10,10,10]", "[1,1,1,1,1,1,1]");
		logIn(0);
		String uid = ShareManager.getInstance(app).getCurrentUid();
		Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		choose.findViewById(R.id.ibt_mode1).performClick();
		popup().findViewById(R.id.ibt_start).performClick();
		// The sensor is added before the game screen starts.
		addAccelerometer();
		Activity game = Device.next(choose);
		GLSurfaceView.Renderer renderer = startGpu(game);
		ViewGroup bottles = (ViewGroup) game.findViewById(R.id.layout_bottle);
		// Each pass holds the phone upright for 70 frames, then tips it to 120 degrees for up to
		// 300 frames until one more bottle image appears. Two passes give three children in
		// layout_bottle.
		for (int glass = 1; glass <= 2; glass++) {
			final int full = glass;
			tilt(renderer, 0, 70, () -> false);
			tilt(renderer, 120, 300, () -> bottles.getChildCount() > full);
		}
		assertEquals(3, bottles.getChildCount());
		assertEquals(View.VISIBLE, game.findViewById(R.id.img_challenge).getVisibility());
		// A 200 ms vibration is expected once the round is won.
		assertEquals(200, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The round ends after its 10 s, so the wait allows up to 15 s. Gold of 200 is the
		// first-login 100 plus the 100 shown in the first coin strip.
		Device.await(() -> popup() != null && DBManager.getInstance().findUserByUId(uid).getGold() == 200, 15000);
		assertEquals(200, DBManager.getInstance().findUserByUId(uid).getGold());
		View result = popup();
		assertEquals(View.VISIBLE, result.findViewById(R.id.img_result).getVisibility());
		assertEquals("100 50", digits(result.findViewById(R.id.layout_coin1)) + " " + digits(result.findViewById(R.id.layout_coin2)));
		// The last Game row must read mode 0, gameType 2, coin 100, score 2.0 and submited 1.
		Cursor c = app.openOrCreateDatabase("mizone.db", 0, null).rawQuery("SELECT mode, gameType, coin, score, submited FROM Game", null);
		c.moveToLast();
		assertEquals("0 2 100 2.0 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getFloat(3) + " " + c.getInt(4));
		c.close();
		Class<?>[] next = { ShoppingMallActivity.class, BangActivity.class, ChooseActivity.class };
		int[] buttons = { R.id.ibt_shop, R.id.ibt_bang, R.id.ibt_continue };
		// The result popup's shop, ranking and continue buttons each start their screen from the
		// game activity; getNextStartedActivity consumes each intent in turn.
		for (int i = 0; i < 3; i++) {
			result.findViewById(buttons[i]).performClick();
			assertEquals(next[i].getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backLeavesPracticeAtOnceAndAsksFirstInAStakedGame() throws Exception {
		logIn(0);
		addAccelerometer();
		Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		choose.findViewById(R.id.ibt_practise).performClick();
		Activity practice = Device.next(choose);
		// Back in practice returns to ChooseActivity at once, with no dialog.
		practice.onBackPressed();
		assertEquals(ChooseActivity.class.getName(), shadowOf(practice).getNextStartedActivity().getComponent().getClassName());

		choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		// Mode 2 is staked, so back opens a confirm popup. Confirming forfeits the default stake
		// of 50, which leaves 50 of the 100 and shows the lose image.
		choose.findViewById(R.id.ibt_mode2).performClick();
		popup().findViewById(R.id.ibt_start).performClick();
		Activity game = Device.next(choose);
		game.onBackPressed();
		popup().findViewById(R.id.ibt_confirm).performClick();
		String uid = ShareManager.getInstance(app).getCurrentUid();
		Device.await(() -> DBManager.getInstance().findUserByUId(uid).getGold() == 50, 10000);
		assertEquals(50, DBManager.getInstance().findUserByUId(uid).getGold());
		assertEquals(View.VISIBLE, popup().findViewById(R.id.img_result_lose).getVisibility());
	}

	@Test
	public void slotMachineAfterAnNPlusGame() throws Exception {
		logIn(0);
		String uid = ShareManager.getInstance(app).getCurrentUid();
		// An "n+" game won with a stake of 5: GameActivity opens the slot machine with the bottles poured.
		Content.isRecognized = true;
		// Sets Content as GameActivity leaves it after an n+ win; the slot machine gets 9 bottles
		// through the game_bottle extra.
		Content.currentMode = Content.modeArray[Content.MODE_NN];
		Content.coin = 5;
		Activity tiger = Robolectric.buildActivity(TigerActivity.class, new Intent(app, TigerActivity.class).putExtra("game_bottle", 9f))
				.setup().get();
		View lever = tiger.findViewById(R.id.img_control);
		// Dragging the lever from a quarter to three quarters of its height pulls it, and 7100 ms
		// of idling lets the wheels stop.
		touch(lever, MotionEvent.ACTION_DOWN, lever.getHeight() / 4f);
		touch(lever, MotionEvent.ACTION_UP, lever.getHeight() * 3 / 4f);
		Device.idleFor(7100);
		int a = ((WheelView) tiger.findViewById(R.id.slot_1)).getCurrentItem(), op = ((WheelView) tiger.findViewById(R.id.slot_2))
				.getCurrentItem(), b = ((WheelView) tiger.findViewById(R.id.slot_3)).getCurrentItem();
		View root = tiger.getWindow().getDecorView();
		// Wheels 1 and 3 give the two numbers and wheel 2 the operator; the exchange button swaps
		// the numbers.
		assertEquals(a + " " + b, text(root, R.id.mtxt_number1) + " " + text(root, R.id.mtxt_number2));
		tiger.findViewById(R.id.ibt_exchange).performClick();
		assertEquals(b + " " + a, text(root, R.id.mtxt_number1) + " " + text(root, R.id.mtxt_number2));
		// After the swap the numbers read b then a. Operator items 0 to 4 pick b+a, b-a, b*a, the
		// integer b/a, or the b-th root of a rounded, and a zero divisor gives 0. For example, a
		// 2, op 2 and b 3 give odds 6.
		int odds = new int[] { b + a, b - a, b * a, a == 0 ? 0 : b / a, b == 0 ? 0 : Math.round((float) Math.pow(a, 1f / b)) }[op];
		// Gold is the first-login 100, minus the stake of 5, plus stake times odds; with odds 6
		// that is 125.
		Device.await(() -> popup() != null && DBManager.getInstance().findUserByUId(uid).getGold() == 100 + 5 * odds - 5, 10000);
		assertEquals(100 + 5 * odds - 5, DBManager.getInstance().findUserByUId(uid).getGold());
		View result = popup();
		assertEquals("5 " + odds, text(result, R.id.mtxt_num1) + " " + text(result, R.id.mtxt_num2));
		assertEquals(String.valueOf(5 * odds), digits(result.findViewById(R.id.layout_coin)));
	}

	@Test
	public void rankingPagesTabsAndShare() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Eleven users score 1 to 11 in stage 3 and the test user scores 5.5. The six users
			// with 6 to 11 rank above, so the test user is 7th.
			record(register()[0], String.valueOf(i), 0, "3");
		}
		record(logIn(0), "5.5", 0, "3");
		// After a 4x game the result popup opens the ranking.
		Content.currentMode = Content.modeArray[Content.MODE_4];
		Activity bang = Robolectric.buildActivity(BangActivity.class).setup().get();
		View root = bang.getWindow().getDecorView();
		ListView list = (ListView) bang.findViewById(R.id.list_bang);
		Device.await(() -> list.getAdapter().getCount() > 0, 10000);
		// With MODE_4 current, the 4x tab is drawn in its pressed image.
		assertEquals(R.drawable.game_btn_4x_down, shadowOf(((ImageView) bang.findViewById(R.id.ibt_bang_4x)).getDrawable()).getCreatedFromResId());
		// The first page reads 42%, page 1 and ten rows.
		assertEquals("42% 1 10", text(root, R.id.mtxt_percent) + " " + text(root, R.id.mtxt_bang_page) + " " + list.getAdapter().getCount());
		// The user's own row, 7th, keeps the layout's colours; the others are redrawn white.
		TextView own = (TextView) ((ViewGroup) list.getAdapter().getView(6, null, list).findViewById(R.id.mtxt_bang_index)).getChildAt(1);
		TextView other = (TextView) ((ViewGroup) list.getAdapter().getView(5, null, list).findViewById(R.id.mtxt_bang_index)).getChildAt(1);
		// The colours are compared as signed ARGB ints joined into one string.
		assertEquals("7. " + 0xFFFFEB3B + " " + 0xFFFFFFFF, own.getText().toString().trim() + " " + own.getCurrentTextColor() + " "
				+ other.getCurrentTextColor());
		bang.findViewById(R.id.ibt_next).performClick();
		// Page 2 holds two rows, starting with rank 11; prev then brings back the ten rows of page
		// 1.
		Device.await(() -> list.getAdapter().getCount() == 2, 10000);
		assertEquals("2 11.", text(root, R.id.mtxt_bang_page) + " " + text(list.getAdapter().getView(0, null, list), R.id.mtxt_bang_index));
		bang.findViewById(R.id.ibt_prev).performClick();
		Device.await(() -> list.getAdapter().getCount() == 10, 10000);
		assertEquals("1", text(root, R.id.mtxt_bang_page));

		// Storage is reported mounted so the share picture can be written; the file it names must
		// not be empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bang.findViewById(R.id.ibt_share).performClick();
		Intent share = shadowOf(bang).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("drinkGame", share.getStringExtra("SHARE_GAME_TYPE"));
		assertTrue(new File(share.getStringExtra("share_picpath")).length() > 0);
	}

	@Test
	public void releasedOrCancelledHoldStopsTheStake() {
		logIn(0);
		// Both choose screens are checked, each with both stake buttons.
		for (Class<? extends Activity> screen : List.of(ChooseActivity.class, ChooseActivity2.class)) {
			Robolectric.buildActivity(screen).setup().get().findViewById(R.id.ibt_mode1).performClick();
			View oods = popup();
			for (int button : new int[] { R.id.ibt_next, R.id.ibt_prev }) {
				// The finger slides off the held button: the touch ends with a cancel.
				touch(oods.findViewById(button), MotionEvent.ACTION_DOWN, 5);
				Device.await(() -> false, 300);
				touch(oods.findViewById(button), MotionEvent.ACTION_CANCEL, 5);
				Device.await(() -> false, 200);
				// The stake is read 200 ms after the cancel and again 500 ms later; equal values
				// show that the hold's repeat stopped.
				String stake = digits(oods.findViewById(R.id.layout_coin_in));
				Device.await(() -> false, 500);
				assertEquals(stake, digits(oods.findViewById(R.id.layout_coin_in)));
			}
		}
	}

	@Test
	public void cancellingTheQuitDialogOfAPausedGamePlaysOn() {
		logIn(0);
		addAccelerometer();
		Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		choose.findViewById(R.id.ibt_mode2).performClick();
		popup().findViewById(R.id.ibt_start).performClick();
		Activity game = Device.next(choose);
		ImageView control = (ImageView) game.findViewById(R.id.ibt_control);
		// The first click pauses the game, and back then opens the quit popup.
		control.performClick();
		game.onBackPressed();
		// Cancelling the quit popup resumes play, shown by the control taking its pause image.
		popup().findViewById(R.id.ibt_cancel).performClick();
		assertEquals(R.drawable.selector_btn_game_drink_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
		// The game runs again, so the control button pauses it.
		control.performClick();
		assertEquals(R.drawable.selector_btn_game_drink_start, shadowOf(control.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void guestWhoWinsPracticeAndLogsInGetsTheFixedFifty() throws Exception {
		// A 10 s round with a one-bottle target, so a single tilt wins.
		Content.initMode(null, "0.03", "[10,10,10,10,10,10,10]", "[1,1,1,1,1,1,1]");
		logOut();
		addAccelerometer();
		Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		choose.findViewById(R.id.ibt_practise).performClick();
		Activity game = Device.next(choose);
		GLSurfaceView.Renderer renderer = startGpu(game);
		ViewGroup bottles = (ViewGroup) game.findViewById(R.id.layout_bottle);
		tilt(renderer, 0, 70, () -> false);
		tilt(renderer, 120, 300, () -> bottles.getChildCount() > 1);
		// A guest's practice win ends with the login prompt; confirming starts the login screen
		// for a result.
		Device.await(() -> popup() != null && popup().findViewById(R.id.img_login_tip) != null, 15000);
		popup().findViewById(R.id.ibt_confirm).performClick();
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		// The test logs in itself, then delivers Login_Success to the game's pending login
		// request.
		logIn(0);
		String uid = ShareManager.getInstance(app).getCurrentUid();
		shadowOf(game).receiveResult(login, MiBaseActivity.Login_Success, null);
		// Gold leaves the first-login 100 and must settle at 150, a fixed 50 added for the
		// practice win.
		Device.await(() -> DBManager.getInstance().findUserByUId(uid).getGold() != 100, 10000);
		assertEquals(150, DBManager.getInstance().findUserByUId(uid).getGold());
	}

	@Test
	public void leavingTheSlotMachineDuringTheCountdownEndsIt() throws Exception {
		logIn(0);
		Content.isRecognized = true;
		Content.currentMode = Content.modeArray[Content.MODE_NN];
		Content.coin = 5;
		ActivityController<TigerActivity> tiger = Robolectric
				.buildActivity(TigerActivity.class, new Intent(app, TigerActivity.class).putExtra("game_bottle", 9f)).setup();
		View lever = tiger.get().findViewById(R.id.img_control);
		touch(lever, MotionEvent.ACTION_DOWN, lever.getHeight() / 4f);
		touch(lever, MotionEvent.ACTION_UP, lever.getHeight() * 3 / 4f);
		Device.idleFor(7100);
		// The screen is destroyed right after the wheels stop; 5 s later no result popup may show.
		tiger.pause().stop().destroy();
		Device.await(() -> false, 5000);
		assertNull(popup());
	}

	@Test
	public void rankingReplyWithoutRankOrTotalKeepsTheScreen() throws Exception {
		// A guest's own request is refused, so the reply fed here is the first the screen takes.
		logOut();
		Content.currentMode = Content.modeArray[Content.MODE_2];
		Activity bang = Robolectric.buildActivity(BangActivity.class).setup().get();
		// A 200 reply with a rank list but no total.
		Device.rankReply(200, "{\"game_rank\":[[1,3,\"Amy\"]]}");
		Device.idleFor(300);
		ListView list = (ListView) bang.findViewById(R.id.list_bang);
		assertEquals("1.", text(list.getAdapter().getView(0, null, list), R.id.mtxt_bang_index));
		// With no total there is no next page, so the page number stays at 1.
		bang.findViewById(R.id.ibt_next).performClick();
		assertEquals("1", text(bang.getWindow().getDecorView(), R.id.mtxt_bang_page));
	}

	@Test
	public void refusedRankingClosesItsLoadingDialog() {
		logOut();
		Content.currentMode = Content.modeArray[Content.MODE_2];
		BangActivity bang = Robolectric.buildActivity(BangActivity.class).setup().get();
		Accounts.waitFor(bang::isErrorDialog, 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankingBackFromTheShareScreenShowsNoLoadingDialog() {
		logIn(0);
		Content.currentMode = Content.modeArray[Content.MODE_2];
		ActivityController<BangActivity> bang = Robolectric.buildActivity(BangActivity.class).setup();
		// A visible next button marks a loaded page; after a return through restart, no loading
		// dialog may show.
		Device.await(() -> bang.get().findViewById(R.id.ibt_next).getVisibility() == View.VISIBLE, 10000);
		Device.idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		bang.pause().stop().restart().start().resume();
		Device.idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
