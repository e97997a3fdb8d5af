/*
 * Drives the square screen and the single-TBuddy screen end to end under Robolectric with native
 * graphics, against an account set up on the server for each test. setUp asks the app for its
 * TBuddy list and waits until the app reports it read. owner then registers and logs in a user,
 * buys and gifts TBuddies, and waits until the local user row lists the expected holdings. square
 * and open build the screens and wait for pictures to load. strip, pictured and moving read state
 * back from drawables through their resource ids. owner sets the uid field that user() looks up,
 * so owner must run before user().
 */
package com.velrotro.mizone.activity.square;

import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.velrotro.mizone.Device;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareTest {
	/**
	 * Set only by owner. It stays null in the guest tests, which never call owner and so must not
	 * call user().
	 */
	private String uid;

	/** The device's address book (one person in it) or its media store as a device with legacy storage has it (rows
	 * may name their file): the rows the app adds. */
	public static class Provider extends ContentProvider {
		/**
		 * Every insert is appended here in order, so added.get(0) is the first row the app wrote.
		 * insert returns the base uri with the 1-based position as its id: the first insert gets
		 * id 1, the second id 2.
		 */
		final List<ContentValues> added = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "raw_contact_id", "data1"});
			// With no selection args the one row is returned. Otherwise the first arg, with its
			// '%' wildcards stripped, must be a substring of the name, so "%Lei%" matches and
			// "%Han%" gives an empty cursor.
			if (args == null || "Li Lei".contains(args[0].replace("%", ""))) {
				// Raw contact id 9 is the value saveToAlbumOrContactAndShare later expects the app
				// to write as RAW_CONTACT_ID.
				c.addRow(new Object[] {1, "Li Lei", 9, "Li Lei"});
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			added.add(values);
			return ContentUris.withAppendedId(uri, added.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		freshInstall();
		loadGameSetting();
		MiApplication app = (MiApplication) RuntimeEnvironment.getApplication();
		// The arguments are passed as they stand. The wait that follows holds each test back until
		// the app has its TBuddy list, so the square has entries to show.
		app.getTBuddyFromServer(0, -1);
		waitFor(app::isFinishReadTBuddy, 10000);
	}

	/** A fresh user logged in, who followed Weibo for coins, bought these TBuddies and made a gift of one. */
	private void owner(String gift, String had, String... buys) throws Exception {
		// Each call registers a new email, so no holdings carry over from one test to another.
		String email = newEmail();
		registerOnServer(email, "Sam", "secret1");
		MiBaseActivity login = (MiBaseActivity) Accounts.logIn(email, "secret1");
		// the main screen that the login opened is not part of these jobs
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		String token = ShareManager.getInstance(login).getCurrentToken();
		uid = ShareManager.getInstance(login).getCurrentUid();
		HttpRequestManager http = HttpRequestManager.getInstanse();
		// The follow comes before the purchases because it is what gives the account its coins.
		Device.call(l -> http.followSina(token, MiContent.Follow_TYPE_WeiBo, l));
		for (String tid : buys) {
			// A repeated id buys another copy: buys "1", "1", "3" give the holdings [[1,2],[3,1]].
			Device.call(l -> http.buyTBuddyAtStore(token, tid, l));
		}
		if (gift != null) {
			// The gift takes one copy away. In the first test, buying 1-5 and 7 and giving 7
			// leaves [[1,1],[2,1],[3,1],[4,1],[5,1]].
			Device.call(l -> http.sendTbuddy(token, gift, l));
		}
		login.refreashUserInfo();
		// had is compared as a string with the stored TBuddy array of [id,count] pairs, so order
		// and format must match exactly.
		waitFor(() -> had.equals(user()), 10000);
	}

	private String user() {
		return DBManager.getInstance().findUserByUId(uid).getTbuddyArray();
	}

	private static SquareActivity.ViewFlipperView page(SquareActivity square) {
		// Only the flipper's current child is read, so after a swipe this returns the new page.
		return (SquareActivity.ViewFlipperView) ((ViewFlipper) square.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	private static SquareActivity.TbuddyView tbuddy(SquareActivity square, int id) {
		for (SquareActivity.TbuddyView v : page(square).getTbuddyList()) {
			// Matches on the server id. The method returns null when the current page lacks that
			// id, and callers that use the result then throw a NullPointerException.
			if (v.getServiceId() == id) {
				return v;
			}
		}
		return null;
	}

	/** Whether the TBuddy's place shows a picture of its own, not the layout's placeholder. */
	private static boolean pictured(SquareActivity square, int id) {
		Drawable d = ((ImageView) tbuddy(square, id).findViewById(R.id.iv_tbuddy_view)).getDrawable();
		// A drawable still made from tbuddy_default means the real picture has not arrived. Any
		// drawable not created from that resource counts as pictured.
		return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.tbuddy_default;
	}

	private static void tap(View v) {
		// Both events share one time and the point (100, 200) inside the view, so the view gets a
		// press and release with no movement.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** The square of a user with these TBuddies, once the named ones show their pictures. */
	private SquareActivity square(int... shown) {
		// setup() runs the whole launch sequence through resume, so the views are laid out before
		// the wait.
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		// The longer 20000 limit leaves room for the pictures to load. With no ids given, allMatch
		// is true at once.
		waitFor(() -> Arrays.stream(shown).allMatch(id -> pictured(square, id)), 20000);
		return square;
	}

	private SquareTbuddyActivity open(int id) {
		SquareActivity square = square(id);
		tap(tbuddy(square, id));
		SquareTbuddyActivity screen = (SquareTbuddyActivity) Device.next(square);
		// Waits for the name picture and for an AnimationDrawable on the animation view, the signs
		// that the screen has loaded the TBuddy.
		waitFor(() -> ((ImageView) screen.findViewById(R.id.tv_tbuddy_name)).getDrawable() != null
				&& ((ImageView) screen.findViewById(R.id.dialog_iv_anim)).getDrawable() instanceof AnimationDrawable, 10000);
		return screen;
	}

	/** The strip of pictures: digits, '#' for the count label, '>' for "sending", 'x' and 'c' for the coin sign. */
	private static String strip(View view) {
		StringBuilder sb = new StringBuilder();
		ViewGroup strip = (ViewGroup) view;
		for (int i = 0; i < strip.getChildCount(); i++) {
			int res = shadowOf(((ImageView) strip.getChildAt(i)).getDrawable()).getCreatedFromResId();
			int d = 0;
			// Looks the resource up among the ten digit drawables in MiContent.NUMBER. d stays 10
			// when none matches.
			while (d < 10 && MiContent.NUMBER[d] != res) {
				d++;
			}
			// Anything not recognised becomes '?', so an unexpected picture makes the string
			// comparison fail. For example, the count label followed by digit 2 reads "#2".
			sb.append(d < 10 ? (char) ('0' + d) : res == R.drawable.square_font_count ? '#' : res == R.drawable.font_sending ? '>'
					: res == R.drawable.scan_number_x ? 'x' : res == R.drawable.scan_number_coin ? 'c' : '?');
		}
		return sb.toString();
	}

	private static String started(Activity from) {
		// Consumes the next started intent, so each call checks one start. It throws if nothing
		// was started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void squarePagesTheTBuddiesAndOpensThemTheShopAndSharing() throws Exception {
		owner("7", "[[1,1],[2,1],[3,1],[4,1],[5,1]]", "1", "2", "3", "4", "5", "7");
		SquareActivity square = square(1, 2, 3, 4, 5);
		ViewFlipper flipper = (ViewFlipper) square.findViewById(R.id.viewFlipper);
		// Two pages: the first page's tag lists ids 1 to 5, and 7 is on the second.
		assertEquals(2, flipper.getChildCount());
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, (int[]) page(square).getTag());
		View all = square.findViewById(R.id.layout_all_square);
		// The background follows the page: SQUARE_BG[0] on the first page and SQUARE_BG[1] after
		// the swipe.
		assertEquals(MiContent.SQUARE_BG[0], shadowOf(all.getBackground()).getCreatedFromResId());

		long t = SystemClock.uptimeMillis();
		// Three events 20 ms apart: down at x=300, move at x=180 and up at x=60, a 240-pixel
		// leftward swipe along y=200.
		for (int i = 0; i < 3; i++) {
			square.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 300 - 120 * i, 200, 0));
		}
		assertArrayEquals(new int[] {7}, (int[]) page(square).getTag());
		assertEquals("1", ((Button) page(square).findViewById(R.id.btn_page_num)).getText().toString());
		assertEquals(MiContent.SQUARE_BG[1], shadowOf(all.getBackground()).getCreatedFromResId());
		waitFor(() -> pictured(square, 7), 10000);
		tap(tbuddy(square, 7));
		assertEquals(SquareTbuddyActivity.class.getName(), started(square));
		// Besides starting the detail screen, the tap records 7 as the current TBuddy.
		assertEquals(7, ShareManager.getInstance(square).getCurrentTBuddyId());

		square.findViewById(R.id.btn_shop).performClick();
		assertEquals(ShoppingMallActivity.class.getName(), started(square));
		square.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(square).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The extra must be exactly 666. The screenshot path must decode to a bitmap as wide as
		// the whole square layout.
		assertEquals(666, share.getIntExtra("FROM_ACTIVITY", 0));
		Bitmap shot = BitmapFactory.decodeFile(share.getStringExtra("share_picpath"));
		assertEquals(all.getWidth(), shot.getWidth());
	}

	@Test
	public void guestSeesTheSquareAndIsAskedToLogIn() throws Exception {
		// No owner call, so no user is logged in, and 31 is the TBuddy a guest's square shows.
		SquareActivity square = square(31);
		// A guest gets a single page.
		assertEquals(1, ((ViewFlipper) square.findViewById(R.id.viewFlipper)).getChildCount());
		tap(tbuddy(square, 31));
		assertTrue(square.isLoginDialogShowing());
		assertNull(shadowOf(square).getNextStartedActivity());
		// Closed, the prompt comes again with the next tap on the screen.
		click(latestPopup(), R.id.ibt_cancel);
		int[] at = new int[2];
		tbuddy(square, 31).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			square.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 5, at[1] + 5, 0));
		}
		assertTrue(square.isLoginDialogShowing());
	}

	@Test
	public void guestsTBuddyMovesAgainAfterComingBack() throws Exception {
		ActivityController<SquareActivity> c = Robolectric.buildActivity(SquareActivity.class).setup();
		SquareActivity square = c.get();
		waitFor(() -> pictured(square, 31), 20000);
		// The pause and resume round is the case under test: afterwards the TBuddy's animation
		// must be running again.
		c.pause().resume();
		waitFor(() -> moving(square, 31), 10000);
		assertTrue(moving(square, 31));
	}

	private static boolean moving(SquareActivity square, int id) {
		Drawable d = ((ImageView) tbuddy(square, id).findViewById(R.id.iv_tbuddy_view)).getDrawable();
		// Only a running AnimationDrawable counts. A still picture or a stopped animation does
		// not.
		return d instanceof AnimationDrawable && ((AnimationDrawable) d).isRunning();
	}

	@Test
	public void recycleSellsOneBackAndTheSquareFollowsAtZero() throws Exception {
		owner(null, "[[1,2],[3,1]]", "1", "1", "3");
		SquareTbuddyActivity screen = open(1);
		// The count label followed by the digit 2: two copies of id 1.
		assertEquals("#2", strip(screen.findViewById(R.id.tv_tbuddy_count)));
		int gold = DBManager.getInstance().findUserByUId(uid).getGold();
		screen.findViewById(R.id.tbuddy_btn_recycle).performClick();
		View recycle = latestPopup();
		assertEquals("#2", strip(recycle.findViewById(R.id.layout_tbuddy_number)));
		// The coin sign, 'x', 5 and 0 read as 50 coins, the amount the wait below expects to be
		// added to gold.
		assertEquals("cx50", strip(recycle.findViewById(R.id.layout_recycle_gold)));
		recycle.findViewById(R.id.btn_recycle_tbuddy).performClick();
		// Waits both for the popup to close and for the stored gold to rise by exactly 50, so the
		// local record is up to date before the checks.
		waitFor(() -> latestPopup() == null && DBManager.getInstance().findUserByUId(uid).getGold() == gold + 50, 10000);
		assertEquals("#1", strip(screen.findViewById(R.id.tv_tbuddy_count)));
		assertEquals("[[1,1],[3,1]]", user());

		// Recycling the last copy leaves zero of id 1. The screen then starts the square, and its
		// page must hold only id 3.
		screen.findViewById(R.id.tbuddy_btn_recycle).performClick();
		latestPopup().findViewById(R.id.btn_recycle_tbuddy).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
		SquareActivity square = (SquareActivity) Device.next(screen);
		// Lets the new square settle before its page tag is read.
		Device.idleFor(100);
		assertArrayEquals(new int[] {3}, (int[]) page(square).getTag());
	}

	@Test
	public void giveMakesAGiftCodeShownAsQrAndSentByWeChatOrSms() throws Exception {
		// Two copies of id 2, so one can be given while a count still shows.
		owner(null, "[[2,2]]", "2", "2");
		SquareTbuddyActivity screen = open(2);
		screen.findViewById(R.id.tbuddy_btn_give).performClick();
		waitFor(() -> latestPopup() != null && latestPopup().findViewById(R.id.iv_qrcode) != null, 10000);
		View give = latestPopup();
		View code = give.findViewById(R.id.iv_qrcode);
		// The code exists only as what the view draws, so the view is rendered into a bitmap to be
		// read.
		Bitmap shown = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		code.draw(new Canvas(shown));
		// zxing misses about 1% of codes that stand square, so a missed one is read again turned a little, as
		// a phone held by hand would see it.
		String link = null;
		for (int degrees : new int[] { 0, 5, -5, 10 }) {
			// Each try adds a 20-pixel white border on every side. The QR standard needs a quiet
			// zone around the code, and the border keeps the rotated corners inside the bitmap.
			Bitmap qr = Bitmap.createBitmap(shown.getWidth() + 40, shown.getHeight() + 40, Bitmap.Config.ARGB_8888);
			Canvas turned = new Canvas(qr);
			turned.drawColor(0xFFFFFFFF);
			turned.rotate(degrees, qr.getWidth() / 2f, qr.getHeight() / 2f);
			turned.drawBitmap(shown, 20, 20, null);
			// ARGB pixels in row order with the bitmap width as stride, the layout
			// RGBLuminanceSource reads.
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			try {
				link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
				// Stops at the first angle that reads. If all four miss, link stays null and the
				// assertion below throws a NullPointerException.
				break;
			} catch (ReaderException missed) {
			}
		}
		assertTrue(link.startsWith(MiContent.getShareQRCodeStr("")));
		// Count label, 1, sending sign, 1: one copy is left and one is on its way.
		assertEquals("#1>1", strip(screen.findViewById(R.id.tv_tbuddy_count)));

		give.findViewById(R.id.give_btn_wechat).performClick();
		// The last request WXAPIFactory recorded is the one the WeChat button sent.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		// Both channels must carry the same text: the send-TBuddy share wording followed by the
		// decoded link.
		String text = ShareUtil.getShareContent(screen, ShareUtil.SHARE_CONTENT_SEND_TBUDDY) + link;
		assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
		give.findViewById(R.id.give_btn_message).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void saveToAlbumOrContactAndShare() throws Exception {
		owner(null, "[[4,1]]", "4");
		SquareTbuddyActivity screen = open(4);
		// The first stored frame of TBuddy 4 is the file the album row must name.
		String frame = DBManager.getInstance().findTbuddyUrlByDetailId(4).get(0).getLocalPath();
		// The media provider is registered only now, and the contacts provider only just before
		// the contact save, so each save writes to its own recorder.
		Provider album = Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
		screen.findViewById(R.id.tbuddy_btn_save).performClick();
		latestPopup().findViewById(R.id.btn_save_album).performClick();
		assertNull(latestPopup());
		assertEquals(frame, album.added.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

		Provider contacts = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
		screen.findViewById(R.id.tbuddy_btn_save).performClick();
		latestPopup().findViewById(R.id.btn_save_caller).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with contact 1, which Provider resolves to raw contact 9.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
		// The latest toast must be exactly this text.
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		ContentValues photo = contacts.added.get(0);
		// The photo row goes to raw contact 9, with PNG bytes in DATA15 that decode to an image
		// 160 pixels wide.
		assertEquals(9, (int) photo.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID));
		byte[] png = photo.getAsByteArray(ContactsContract.Data.DATA15);
		assertEquals(160, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		screen.findViewById(R.id.tbuddy_btn_share).performClick();
		assertEquals(ShareWithRecordActivity.class.getName(), started(screen));
	}
}
