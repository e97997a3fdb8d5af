/*
 * Robolectric tests of the QR scan screen, run against the test server. open() builds the activity
 * and fires the preview surface's created callbacks, which opens the camera. show() pushes
 * synthetic NV21 preview frames that hold a generated QR code through the shadow camera's preview
 * callback. It stops as soon as the decoder either asks for another frame or has decoded the code.
 * The tests then poll with until() for a given popup and for the local user row to change. The
 * camera, its preview handler and the decode state are read by reflection. setUp and tearDown
 * clear the stored settings and the static popup fields, so no login or dialog carries over from
 * one test to the next.
 */
package com.velrotro.mizone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrotro.mizone.Device;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.login.LoginActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCaptureActivityTest {
	/**
	 * Kept so a test can drive the lifecycle after opening, as the last test does with pause.
	 */
	private ActivityController<QRCaptureActivity> controller;
	private QRCaptureActivity activity;

	@Before
	public void setUp() {
		Device.setUp();
		// The cleanup also runs before each test, so the stored settings start empty even for the
		// first test in the process.
		tearDown();
	}

	/** No stored settings or login, no static scan dialogs: as a fresh install starts. */
	@After
	public void tearDown() {
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).clearShare();
		// These popups are static and outlive the activity; clearing them keeps one test's dialog
		// from being reused by the next.
		QRCaptureActivity.mPopupWindow_Success = null;
		QRCaptureActivity.mPopupWindow_Fail = null;
	}

	/** Opens the scan screen and creates its preview surface, which opens the camera. */
	private void open() {
		controller = Robolectric.buildActivity(QRCaptureActivity.class).setup();
		activity = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The loop runs over a copy, so it is unaffected if a callback changes the holder's
		// callback list while handling surfaceCreated.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	/** The camera sees the QR code of text (none for null): NV21 preview frames, the code dark on white in their middle.
	 * As in a hand, each frame that the app asks for again shows it turned a little: zxing misses a few codes that
	 * stand square, such as some of the server's random gift codes. */
	private void show(String text) throws Exception {
		// Up to four frames, tilted 0, 5, -5 and 10 degrees. The loop stops after the first
		// decode; with null it stops after one frame, since nothing can be decoded.
		for (int degrees : new int[] { 0, 5, -5, 10 }) {
			shadowOf(camera()).invokePreviewCallback(frame(text, degrees));
			// After each frame, either the decoder has asked for the next frame (a miss) or it has
			// decoded the code.
			until(() -> frameRequested() || decoded());
			if (text == null || decoded()) {
				return;
			}
		}
	}

	private static byte[] frame(String text, int degrees) throws Exception {
		Camera.Size size = camera().getParameters().getPreviewSize();
		// For null the matrix is 300×300 with no bits set, so the frame shows plain white with no
		// code in it.
		BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		double turn = Math.toRadians(degrees), cos = Math.cos(turn), sin = Math.sin(turn);
		// NV21 holds a full-size luma plane followed by interleaved chroma at a quarter size each,
		// 1.5 bytes per pixel: a 640×480 preview takes 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// The value 128 is neutral chroma. The luma bytes are overwritten below; only the chroma
		// keeps this fill.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Each pixel is measured from the frame's centre and turned back by the tilt into
				// code coordinates; the +150 offset puts the frame's centre at the code's centre
				// (150,150).
				double dx = x - size.width / 2.0, dy = y - size.height / 2.0;
				int cx = (int) Math.floor(cos * dx + sin * dy + 150), cy = (int) Math.floor(-sin * dx + cos * dy + 150);
				// Points outside the 300×300 code count as light, so the code sits on white.
				boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				// Luma 16 for dark and 235 for light are the black and white levels of video-range
				// YUV.
				nv21[y * size.width + x] = (byte) (dark ? 16 : 235);
			}
		}
		return nv21;
	}

	private static boolean frameRequested() {
		// show() treats a non-null preview handler as a pending request for the next frame.
		return ReflectionHelpers.getField(CameraManager.get(), "previewHandler") != null;
	}

	/** Whether the scan screen has taken a decoded code. */
	private boolean decoded() {
		Object handler = ReflectionHelpers.getField(activity, "handler");
		// The cast to Object makes String.valueOf take the Object overload, not char[]; a null
		// state then reads as "null" and does not throw.
		return "SUCCESS".equals(String.valueOf((Object) ReflectionHelpers.getField(handler, "state")));
	}

	/** A fresh account on the server: {token, uid}. */
	private static String[] register(String name) {
		User user = new User();
		// The nanoTime suffix makes the account name unique, so repeated runs never collide on the
		// server.
		user.setAccount(name + System.nanoTime() + "@mail.example");
		user.setUserName(name);
		user.setPassword("secret12");
		Map<String, Object> map = Device.call(l -> HttpRequestManager.getInstanse().register(user, l));
		return new String[] { (String) map.get("token"), (String) map.get("uid") };
	}

	/** Stores the login as LoginableActivity does (token, uid, then the user refreshed from the server). */
	private User logIn(String[] account) {
		ShareManager.getInstance(activity).setCurrentToken(account[0]);
		ShareManager.getInstance(activity).setCurrentUid(account[1]);
		// Stores the user fetched from the server in the local database; the wait of up to 10
		// seconds ends once that row exists.
		activity.refreashUserInfo();
		Device.await(() -> DBManager.getInstance().findUserByUId(account[1]) != null, 10000);
		return DBManager.getInstance().findUserByUId(account[1]);
	}

	/** Lets time pass on the screen (server answers, delayed popups) until cond holds. */
	private static void until(BooleanSupplier cond) {
		Accounts.waitFor(cond, 10000);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The showing popup's view with the given child, or null. */
	private static View popupWith(int id) {
		PopupWindow popup = popup();
		// Gives null unless the latest popup is showing and contains id. That lets until() wait
		// for one kind of dialog without mistaking an older or hidden one for it.
		return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null ? popup.getContentView() : null;
	}

	/** The text of the MiTextView that the code put first into row. */
	private static String text(View popup, int row) {
		// The row's first child is the MiTextView, and that view's second child holds its text.
		ViewGroup miText = (ViewGroup) ((ViewGroup) popup.findViewById(row)).getChildAt(0);
		return ((TextView) miText.getChildAt(1)).getText().toString().trim();
	}

	private static int image(ViewGroup row, int index) {
		// The resource id the image at index was created from, which identifies the digit or icon
		// shown.
		return shadowOf(((ImageView) row.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bottleScanGivesDiamondsAndBadgeThenShop() throws Exception {
		open();
		MiZoneMainActivityTest.loadCatalogue();
		final User before = logIn(register("Ann"));
		// The first code of a bottle. The checks below expect the reward of 2 diamonds to reach
		// both the dialog and the local user row.
		show("http://www.mizone.cc/lime/");
		until(() -> popupWith(R.id.btn_to_toshop) != null
				&& DBManager.getInstance().findUserByUId(before.getUid()).getDiamond() > before.getDiamond());

		View dialog = popupWith(R.id.btn_to_toshop);
		assertEquals(R.drawable.scan_number_2, image((ViewGroup) dialog.findViewById(R.id.diamond_layout), 2));
		assertEquals(DBManager.getInstance().findBadgeByServiceId(1).getName() + "勋章", text(dialog, R.id.badge_layout));
		// The expected balance as text, for example 5 diamonds before the scan giving "7".
		String balance = String.valueOf(before.getDiamond() + 2);
		assertEquals(balance, String.valueOf(DBManager.getInstance().findUserByUId(before.getUid()).getDiamond()));
		// The reward strip: diamond, X, then the balance's digits.
		ViewGroup reward = (ViewGroup) activity.findViewById(R.id.layout_reward);
		// The strip shows the diamond icon at 0, the X at 1, then one image per digit from index
		// 2, so the last digit sits at 1 + length. For a balance of "12" the image at index 3 must
		// be NUMBER[2].
		assertEquals(MiContent.NUMBER[balance.charAt(balance.length() - 1) - '0'], image(reward, 1 + balance.length()));

		dialog.findViewById(R.id.btn_to_toshop).performClick();
		// The shop button starts the shop screen and finishes the scan screen.
		assertEquals(ShoppingMallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanBeyondTheDailyLimitShowsTheServersNotice() throws Exception {
		open();
		String[] account = register("Bea");
		logIn(account);
		// Six scans made directly through the API use up the daily limit. Each one waits for its
		// answer, so all six are counted before the camera scan, the seventh.
		for (int i = 0; i < 6; i++) {
			final boolean[] answered = new boolean[1];
			HttpRequestManager.getInstanse().scanQR("2", "", account[0], new BaseDataResponseListener() {
				@Override
				public void dataResponseListener(int status, String msg, Object... results) {
					answered[0] = true;
				}
			});
			Device.await(() -> answered[0], 10000);
		}
		show("http://www.mizone.cc/orange/");
		until(() -> popupWith(R.id.btn_error_close) != null);
		// The dialog shows the app's text for server error 6401, read from its content row.
		assertEquals(activity.getString(R.string.err_6401), text(popupWith(R.id.btn_error_close), R.id.layout_content));
	}

	@Test
	public void foreignCodeFailsAndTryAgainScansAgain() throws Exception {
		open();
		// Nothing found: show returns once the decoder asks the camera for the next frame.
		show(null);
		// A code from an unrelated site ends in the fail popup, whose try-again button closes it
		// and lets the screen scan again.
		show("https://example.org/hello");
		until(() -> popupWith(R.id.btn_try_again) != null);
		PopupWindow first = popup();
		first.getContentView().findViewById(R.id.btn_try_again).performClick();
		assertFalse(first.isShowing());

		show("http://www.mizone.cc/cola/");
		// Waiting for a popup other than the first proves that the second scan produced a new
		// dialog; the result line shows the fail text.
		until(() -> popup() != first && popupWith(R.id.btn_try_again) != null);
		assertEquals("扫描不成功！！", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
	}

	@Test
	public void markedCodeWithoutAProductFails() throws Exception {
		open();
		// No slash, then nothing after the slash.
		show("mizone");
		until(() -> popupWith(R.id.btn_try_again) != null);
		PopupWindow first = popup();
		first.getContentView().findViewById(R.id.btn_try_again).performClick();
		// A second bad code: the expected prefix with no product after the slash.
		show("http://www.mizone.cc/");
		until(() -> popup() != first && popupWith(R.id.btn_try_again) != null);
		assertEquals("扫描不成功！！", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
	}

	@Test
	public void guestLogsInAndTheKeptScanIsSent() throws Exception {
		open();
		MiZoneMainActivityTest.loadCatalogue();
		// As a guest, the scan opens a popup whose confirm button starts the login screen for a
		// result, while the scan is kept.
		show("http://www.mizone.cc/peach/");
		until(() -> popupWith(R.id.ibt_confirm) != null);
		popupWith(R.id.ibt_confirm).findViewById(R.id.ibt_confirm).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		User user = logIn(register("Cid"));
		// Returning Login_Success to the scan screen sends the kept scan for the newly stored
		// user, which again adds 2 diamonds.
		shadowOf(activity).receiveResult(login, MiBaseActivity.Login_Success, null);
		until(() -> popupWith(R.id.btn_to_toshop) != null
				&& DBManager.getInstance().findUserByUId(user.getUid()).getDiamond() > user.getDiamond());
		assertEquals(user.getDiamond() + 2, DBManager.getInstance().findUserByUId(user.getUid()).getDiamond());
	}

	@Test
	public void friendsGiftCodeReceivesTheTBuddy() throws Exception {
		open();
		MiZoneMainActivityTest.loadCatalogue();
		final String[] friend = register("Dan");
		final String[] code = new String[1];
		// The friend buys TBuddy 1 with the coins of the day and gives it away: a gift code.
		HttpRequestManager.getInstanse().buyTBuddyAtStore(friend[0], "1", new BaseDataResponseListener() {
			@Override
			public void dataResponseListener(int status, String msg, Object... results) {
				HttpRequestManager.getInstanse().sendTbuddy(friend[0], "1", new BaseDataResponseListener() {
					@Override
					public void dataResponseListener(int status, String msg, Object... results) {
						// The gift code comes from the map in the first result of the send call.
						code[0] = ((Map<String, String>) results[0]).get("gift_code");
					}
				});
			}
		});
		// The wait covers both nested calls, since the code is only set inside the second answer.
		Device.await(() -> code[0] != null, 10000);
		User user = logIn(register("Eve"));

		// The scanned text is the one the app builds for sharing a gift code.
		show(MiContent.getShareQRCodeStr(code[0]));
		until(() -> popupWith(R.id.btn_receive_close) != null
				&& "[[1,1]]".equals(DBManager.getInstance().findUserByUId(user.getUid()).getTbuddyArray()));
		assertEquals(DBManager.getInstance().findTbuddyByServiceId(1).getName(), text(popupWith(R.id.btn_receive_close), R.id.layout_tbuddy_name));
	}

	@Test
	public void touchFocusesAndLeavingClosesTheCamera() {
		open();
		Camera camera = camera();
		// The pending auto-focus is completed first; after that, a touch on the viewfinder must
		// request focus again.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		activity.findViewById(R.id.viewfinder_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		// Pausing the screen releases the camera and stops the preview.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
	}
}
