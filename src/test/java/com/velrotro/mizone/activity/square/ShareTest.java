/*
 * Robolectric tests of the share screens, each run as a freshly registered and logged-in user
 * whose gold is read back from the local database. A test taps a share button, then reads what the
 * app sent from the lists that WXAPIFactory.sentReqs and StatusesAPI.statuses keep, and checks the
 * coins the share earned. The screenshot screen, the balance result screen and the voice-note
 * screen are covered, along with the error popup that ends a Weibo post lost on the network.
 * Static state is reset in finally blocks so that later tests start from the same place.
 */
package com.velrotro.mizone.activity.square;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.velrotro.mizone.Device;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.util.RecordUtil;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	private String uid;

	@Before
	public void setUp() throws Exception {
		freshInstall();
		// The reward popups read the game settings, so they are loaded before anyone logs in.
		loadGameSetting();
		String email = newEmail();
		registerOnServer(email, "Sam", "secret1");
		uid = ShareManager.getInstance(logIn(email, "secret1")).getCurrentUid();
	}

	private int gold() {
		// Read again on each call, so a reward stored after a share shows up in the next check.
		return DBManager.getInstance().findUserByUId(uid).getGold();
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list; callers only use it after waiting for the list to grow.
		return list.get(list.size() - 1);
	}

	/** Taps the button and returns what the app then sends to WeChat. */
	private static SendMessageToWX.Req toWeChat(Activity screen, int button) {
		// The size before the tap lets the wait notice a new request; the last one is taken as the
		// one this tap sent.
		int n = WXAPIFactory.sentReqs.size();
		click(screen, button);
		waitFor(() -> WXAPIFactory.sentReqs.size() > n, 10000);
		return (SendMessageToWX.Req) last(WXAPIFactory.sentReqs);
	}

	/** The digits drawn in a strip of number pictures. */
	private static String digits(View view) {
		StringBuilder sb = new StringBuilder();
		// Each child must be an ImageView; a child with no drawable adds nothing.
		ViewGroup strip = (ViewGroup) view;
		for (int i = 0; i < strip.getChildCount(); i++) {
			ImageView v = (ImageView) strip.getChildAt(i);
			for (int d = 0; v.getDrawable() != null && d < 10; d++) {
				// A picture's digit is the index of its resource id in MiContent.NUMBER; a strip
				// of the pictures for 3 and then 0 reads "30".
				if (MiContent.NUMBER[d] == shadowOf(v.getDrawable()).getCreatedFromResId()) {
					sb.append(d);
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void squareScreenshotGoesToWeChatAndWeiboForCoins() throws Exception {
		// A plain 600 by 1200 picture is saved as the screenshot; the screen must show it at the
		// size of the jietu_bg frame, not at its own size.
		Bitmap shot = Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("FROM_ACTIVITY", 666).putExtra("share_picpath", file.getPath())).setup();
		ShareActivity screen = c.get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_screenshot)).getDrawable()).getBitmap();
		Bitmap frame = BitmapFactory.decodeResource(screen.getResources(), R.drawable.jietu_bg);
		assertEquals(frame.getWidth(), shown.getWidth());
		assertEquals(frame.getHeight(), shown.getHeight());
		int gold = gold();

		SendMessageToWX.Req req = toWeChat(screen, R.id.share_btn_friend);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(file.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
		// Pausing and resuming stands for coming back from WeChat; the reward popup and its 500
		// coins come after that.
		c.pause().resume();
		waitFor(() -> latestPopup() != null, 2000);
		assertTrue(textIn(latestPopup()).contains("500"));
		assertEquals(gold + 500, gold());

		click(latestPopup(), R.id.btn_normal_close);
		click(screen, R.id.share_btn_weibo);
		View dialog = latestPopup();
		EditText text = (EditText) dialog.findViewById(R.id.et_share_content);
		// The Weibo dialog opens with this text already filled in, and the user can replace it.
		assertEquals("快来萌宝广场!", text.getText().toString());
		text.setText("My square ");
		int posts = StatusesAPI.statuses.size();
		click(dialog, R.id.btn_send_weibo);
		// Both must hold: the post has gone out and a second 500 coins have landed on top of the
		// first.
		waitFor(() -> StatusesAPI.statuses.size() > posts && gold() == gold + 1000, 10000);
		JSONObject status = last(StatusesAPI.statuses);
		// The sent status is the user's text with the server's /activity/ link added straight
		// after it.
		assertEquals("My square " + Device.server().getBaseUrl() + "/activity/", status.getString("text"));
		assertEquals(file.getPath(), status.getString("pic"));
		assertEquals(gold + 1000, gold());

		// The flag is static, so the finally block sets it back for the tests that follow.
		WXAPIFactory.installed = false;
		try {
			click(screen, R.id.share_btn_wechat);
			Device.idleFor(100);
			assertTrue(textIn(latestPopup()).contains(screen.getString(R.string.no_weixin_message)));
		} finally {
			WXAPIFactory.installed = true;
		}
	}

	@Test
	public void balanceResultIsDrawnOntoTheSharedPicture() throws Exception {
		ActivityController<ShareBalanceActivity> c = Robolectric.buildActivity(ShareBalanceActivity.class, new Intent()
				.putExtra("Balance_Result_Miles", 12.3456f).putExtra("Balance_Result_Coin", 30f)
				.putExtra("Balance_Result_Diamond", 2f)).setup();
		ShareBalanceActivity screen = c.get();
		// 12.3456 shows as 12.34, not 12.35: the length is cut to two decimals, not rounded.
		assertTrue(textIn(screen.findViewById(R.id.mtxt_kilometer_result)).contains("12.34 M"));
		assertEquals("2", digits(screen.findViewById(R.id.layout_diamond)));
		// 30f and 2f show as whole numbers, drawn as number pictures read back by digits.
		assertEquals("30", digits(screen.findViewById(R.id.layout_coin)));
		int gold = gold();

		SendMessageToWX.Req req = toWeChat(screen, R.id.share_btn_wechat);
		Bitmap picture = BitmapFactory.decodeFile(((WXImageObject) req.message.mediaObject).imagePath);
		View result = screen.findViewById(R.id.layout_result);
		// The shared picture is a drawing of the result layout, so its size must match that
		// view's.
		assertEquals(result.getWidth(), picture.getWidth());
		assertEquals(result.getHeight(), picture.getHeight());
		c.pause().resume();
		waitFor(() -> gold() == gold + 500, 3000);
		assertEquals(gold + 500, gold());
	}

	@Test
	public void balanceWithOneDecimalShowsItsLength() {
		ShareBalanceActivity screen = Robolectric.buildActivity(ShareBalanceActivity.class, new Intent()
				.putExtra("Balance_Result_Miles", 12.5f)).setup().get();
		// With one decimal the length keeps just that one: 12.5 shows as "12.5 M", not "12.50 M".
		assertTrue(textIn(screen.findViewById(R.id.mtxt_kilometer_result)).contains("12.5 M"));
	}

	@Test
	public void weiboPostLostOnTheNetworkEndsTheWaitWithAnError() {
		for (Class<? extends MiBaseActivity> cls : Arrays.asList(ShareActivity.class, ShareBalanceActivity.class, ShareWithRecordActivity.class)) {
			// An empty intent is enough here, since only the wait and the error popup are checked.
			MiBaseActivity screen = Robolectric.buildActivity(cls, new Intent()).setup().get();
			// The wait that the Weibo send button shows while the post is out.
			ReflectionHelpers.callInstanceMethod(MiBaseActivity.class, screen, "showProgressDialog", ClassParameter.from(String.class, ""));
			((RequestListener) screen).onIOException(new IOException("Connection reset"));
			// The error reaches the screen through the main looper, so the test polls for the
			// popup.
			waitFor(() -> textIn(latestPopup()).contains("Connection reset"), 2000);
			assertTrue(textIn(latestPopup()).contains("Connection reset"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Closing the popup keeps it from being read as the latest one on the next screen.
			click(latestPopup(), R.id.btn_error_close);
		}
	}

	@Test
	public void tbuddyGoesOutWithARecordedVoiceNote() throws Exception {
		MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
		// The T-buddies are fetched from the server first; the tbuddy screen is opened only after
		// they are read.
		app.getTBuddyFromServer(0, -1);
		waitFor(app::isFinishReadTBuddy, 10000);
		ShareManager.getInstance(app).setCurrentTBuddyId(4);
		SquareTbuddyActivity tbuddy = Robolectric.buildActivity(SquareTbuddyActivity.class).setup().get();
		// The share button is tapped only once the buddy's animation is in place.
		waitFor(() -> ((ImageView) tbuddy.findViewById(R.id.dialog_iv_anim)).getDrawable() instanceof AnimationDrawable, 10000);
		click(tbuddy, R.id.tbuddy_btn_share);
		ShareWithRecordActivity screen = (ShareWithRecordActivity) Device.next(tbuddy);
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_share_tbuddy)).getDrawable());
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 100 < 50 ? 0x40 : -0x40); // a square wave of 882 Hz
				}
				try {
					// Each read takes as long as its data would last: 4410 bytes sleep 50 ms.
					Thread.sleep(size * 500L / 44100);
				} catch (InterruptedException e) {
					// Returning 0 lets the recording thread stop when it is interrupted.
					return 0;
				}
				return size;
			}
		});
		Button record = (Button) screen.findViewById(R.id.btn_record);
		ImageView note = (ImageView) screen.findViewById(R.id.iv_record_note);
		record.performClick();
		assertEquals(screen.getString(R.string.share_stop_record), record.getText().toString());
		// The recorder runs on its own thread in real time, and the looper's two seconds make the
		// shown record time "2".
		Thread.sleep(500);
		Device.idleFor(1000);
		Device.idleFor(1000);
		record.performClick();
		assertEquals(screen.getString(R.string.share_delete_record), record.getText().toString());
		assertEquals("2", digits(screen.findViewById(R.id.layout_record_time)));
		File voice = RecordUtil.getInstance().getUploadRecordFile();
		byte[] mp3 = Files.readAllBytes(voice.toPath());
		// Over 1000 bytes shows that the recorded sound was encoded into the upload file.
		assertTrue(mp3.length > 1000);

		note.performClick();
		assertTrue(RecordUtil.getInstance().isPlaying());
		assertEquals(R.drawable.square_icon_pause, shadowOf(note.getDrawable()).getCreatedFromResId());
		// After 2100 ms the roughly two-second note has played out, and the icon is back to
		// speak1.
		Device.idleFor(2100);
		assertEquals(R.drawable.square_icon_speak1, shadowOf(note.getDrawable()).getCreatedFromResId());

		int gold = gold();
		SendMessageToWX.Req req = toWeChat(screen, R.id.share_btn_wechat_record);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		String link = ((WXMusicObject) req.message.mediaObject).musicUrl;
		try (InputStream in = new URL(link).openStream()) {
			// The link sent to WeChat must serve the very bytes that were recorded, so the note
			// went to the server unchanged.
			assertArrayEquals(mp3, in.readAllBytes());
		}
		assertEquals(gold + 500, gold());

		click(latestPopup(), R.id.btn_normal_close);
		// A third press deletes the note: the file is gone, the play button hidden, and the button
		// asks to add one again.
		record.performClick();
		assertFalse(voice.exists());
		assertEquals(View.GONE, note.getVisibility());
		assertEquals(screen.getString(R.string.share_add_record), record.getText().toString());
		int posts = StatusesAPI.statuses.size();
		click(screen, R.id.share_btn_weibo_record);
		waitFor(() -> StatusesAPI.statuses.size() > posts, 10000);
		assertTrue(last(StatusesAPI.statuses).getString("text").startsWith("看看我的萌宝!" + Device.server().getBaseUrl() + "/share/"));
		// The Weibo share earns another 500, so the total gain is now 1000.
		assertEquals(gold + 1000, gold());
	}
}
