package com.velrotro.mizone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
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
	private ActivityController<QRCaptureActivity> controller;
	private QRCaptureActivity activity;

	@Before
	public void setUp() {
		Device.setUp();
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentUid(null);
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentToken(null);
	}

	/** Opens the scan screen and creates its preview surface, which opens the camera. */
	private void open() {
		controller = Robolectric.buildActivity(QRCaptureActivity.class).setup();
		activity = controller.get();
		surface();
	}

	private void surface() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static Camera camera() {
		return ReflectionHelpers.getField(CameraManager.get(), "camera");
	}

	/** The camera sees the QR code of text: one NV21 preview frame, the code dark on white in its middle. */
	private static void show(String text) throws Exception {
		Camera.Size size = camera().getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int cx = x - (size.width - 300) / 2, cy = y - (size.height - 300) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
				nv21[y * size.width + x] = (byte) (dark ? 16 : 235);
			}
		}
		shadowOf(camera()).invokePreviewCallback(nv21);
	}

	/** A fresh account on the server: {token, uid}. */
	private static String[] register(String name) {
		final String[] account = new String[2];
		User user = new User();
		user.setAccount(name + System.nanoTime() + "@mail.example");
		user.setUserName(name);
		user.setPassword("secret12");
		HttpRequestManager.getInstanse().register(user, new BaseDataResponseListener() {
			@Override
			public void dataResponseListener(int status, String msg, Object... results) {
				Map<String, Object> map = (Map<String, Object>) results[0];
				account[1] = (String) map.get("uid");
				account[0] = (String) map.get("token");
			}
		});
		Device.await(() -> account[0] != null, 10000);
		return account;
	}

	/** Stores the login as LoginableActivity does (token, uid, then the user refreshed from the server). */
	private User logIn(String[] account) {
		ShareManager.getInstance(activity).setCurrentToken(account[0]);
		ShareManager.getInstance(activity).setCurrentUid(account[1]);
		activity.refreashUserInfo();
		Device.await(() -> DBManager.getInstance().findUserByUId(account[1]) != null, 10000);
		return DBManager.getInstance().findUserByUId(account[1]);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of the MiTextView that the code put first into row. */
	private static String text(View popup, int row) {
		ViewGroup miText = (ViewGroup) ((ViewGroup) popup.findViewById(row)).getChildAt(0);
		return ((TextView) miText.getChildAt(1)).getText().toString().trim();
	}

	private static int image(ViewGroup row, int index) {
		return shadowOf(((ImageView) row.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bottleScanGivesDiamondsAndBadgeThenShop() throws Exception {
		open();
		MiApplication app = (MiApplication) activity.getApplication();
		app.getBadgeFromServer(0, -1);
		Device.await(app::isFinishedReadBadges, 10000);
		final User before = logIn(register("Ann"));
		show("http://www.mizone.cc/lime/");
		Device.await(() -> DBManager.getInstance().findUserByUId(before.getUid()).getDiamond() > before.getDiamond()
				&& QRCaptureActivity.mPopupWindow_Success != null, 10000);
		Device.idleFor(100);

		View dialog = QRCaptureActivity.mPopupWindow_Success.getContentView();
		assertTrue(QRCaptureActivity.mPopupWindow_Success.isShowing());
		ViewGroup diamonds = (ViewGroup) dialog.findViewById(R.id.diamond_layout);
		assertEquals(R.drawable.scan_number_2, image(diamonds, 2));
		assertEquals(DBManager.getInstance().findBadgeByServiceId(1).getName() + "勋章", text(dialog, R.id.badge_layout));
		assertEquals(before.getDiamond() + 2, DBManager.getInstance().findUserByUId(before.getUid()).getDiamond());
		Device.screenshot(activity, "scan_success");

		dialog.findViewById(R.id.btn_to_toshop).performClick();
		assertEquals(ShoppingMallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
