/*
 * Robolectric tests, in native graphics mode, of the store grid and the item screen, run against
 * the test server. setUp reads the TBuddy catalogue from the server as a guest and opens the
 * store. logIn registers a user, can follow for coins and buy TBuddies, then refreshes the local
 * user row. showTab and openItem move through tabs and into an item. digits, text and popup read
 * the number strips, text views and topmost window. The tests cover paging and swipes, buying with
 * diamonds or gold, server errors, the guest login popup and the exchange of TBuddies for real
 * goods with the order the server received.
 */
package com.velrotro.mizone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.activity.square.SquareActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.TBuddyDao;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingMallTest {
	private MiApplication app;
	private ShoppingMallActivity shop;
	/**
	 * Set by logIn; null in tests that stay guests.
	 */
	private String uid;

	@Before
	public void setUp() {
		Device.setUp();
		app = (MiApplication) RuntimeEnvironment.getApplication();
		// A null uid makes setUp, and every test, start as a guest.
		ShareManager.getInstance(app).setCurrentUid(null);
		app.getTBuddyFromServer(0, -1);
		// The store is opened only after the catalogue read has finished (up to 20 seconds), so
		// its cells can find their TBuddies.
		Device.await(app::isFinishReadTBuddy, 20000);
		shop = Robolectric.buildActivity(ShoppingMallActivity.class).setup().get();
	}

	private static void waitFor(BooleanSupplier done) {
		Accounts.waitFor(done, 20000);
	}

	/** The page's cells that show a TBuddy's picture and name picture. */
	private int cellsWithPictures() {
		GridView grid = (GridView) shop.findViewById(R.id.gridview);
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// A cell counts only when it is visible and both its picture and its name picture have
			// drawables; showTab waits on this count.
			n += cell.getVisibility() == View.VISIBLE && ((ImageView) cell.findViewById(R.id.img_tbuddy)).getDrawable() != null
					&& ((ImageView) cell.findViewById(R.id.img_name)).getDrawable() != null ? 1 : 0;
		}
		return n;
	}

	private int shownCells() {
		GridView grid = (GridView) shop.findViewById(R.id.gridview);
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			n += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static String text(View miTextView) {
		return ((TextView) ((ViewGroup) miTextView).getChildAt(1)).getText().toString().trim();
	}

	/** The digits a NumUtil strip shows; '|' for its spacer. */
	private static String digits(View strip) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) strip).getChildCount(); i++) {
			ImageView img = (ImageView) ((ViewGroup) strip).getChildAt(i);
			// An empty image is the strip's spacer. Any other image is matched against the ten
			// digit resources, so a strip of 1,5,0, spacer, 1,0,0 reads "150|100".
			if (img.getDrawable() == null) {
				sb.append('|');
			}
			for (int d = 0; d < 10 && img.getDrawable() != null; d++) {
				if (shadowOf(img.getDrawable()).getCreatedFromResId() == MiContent.NUMBER[d]) {
					sb.append(d);
				}
			}
		}
		return sb.toString();
	}

	/** The window shown last, a popup over the screen. */
	private static View popup() {
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		// The last window view is the one shown most recently; with no windows at all, get(-1)
		// would throw.
		return views.get(views.size() - 1);
	}

	/** Registers a fresh user, keeps token and uid as LoginableActivity does, earns coins by following, buys
	 * TBuddies, and stores the user's row as MiBaseActivity.refreashUserInfo does. */
	private void logIn(boolean follow, String... buys) {
		User user = new User();
		user.setAccount("shop" + System.nanoTime() + "@mail.example");
		user.setUserName("Shopper");
		user.setPassword("secret");
		HttpRequestManager http = HttpRequestManager.getInstanse();
		Map<String, Object> session = Device.call(l -> http.register(user, l));
		String token = (String) session.get("token");
		uid = (String) session.get("uid");
		ShareManager.getInstance(shop).setCurrentToken(token);
		ShareManager.getInstance(shop).setCurrentUid(uid);
		if (follow) {
			// The follow reward supplies the coins that the gold purchases in some tests need.
			Device.call(l -> http.followSina(token, MiContent.Follow_TYPE_WeiBo, l));
		}
		for (String tid : buys) {
			Device.call(l -> http.buyTBuddyAtStore(token, tid, l));
		}
		// Refreshing after the server calls makes the local row reflect the follow and the
		// purchases; the wait ends once the row exists.
		shop.refreashUserInfo();
		waitFor(() -> DBManager.getInstance().findUserByUId(uid) != null);
	}

	/** Shows the virtual or real tab (clicking the other first, since the screen keeps its last tab) with its pictures. */
	private GridView showTab(boolean real) {
		// Clicking the other tab first forces a reload, since clicking the tab already shown might
		// not. The wait is for 1 real cell or 6 virtual cells with pictures.
		shop.findViewById(real ? R.id.store_btn_virl : R.id.store_btn_real).performClick();
		shop.findViewById(real ? R.id.store_btn_real : R.id.store_btn_virl).performClick();
		waitFor(() -> cellsWithPictures() == (real ? 1 : 6));
		return (GridView) shop.findViewById(R.id.gridview);
	}

	private ShoppingMallBuyActivity openItem(boolean real, int position) {
		GridView grid = showTab(real);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		ShoppingMallBuyActivity buy = (ShoppingMallBuyActivity) Device.next(shop);
		// Gives the item screen half a second to load its pictures and prices.
		Device.idleFor(500);
		return buy;
	}

	private String nextScreen(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void browseStoreByTabsAndPagesThenOpenItem() {
		showTab(false);
		// Seven stores in all: the six virtual cells plus the one real cell.
		assertEquals(7, DBManager.getInstance().getAllStore().size());
		View page = shop.findViewById(R.id.mtxt_page);
		assertEquals("1/1", text(page));
		// On the only page, next leaves the label at "1/1".
		shop.findViewById(R.id.ibt_next).performClick();
		Device.idleFor(500);
		assertEquals("1/1", text(page));

		GridView grid = showTab(true);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShoppingMallBuyActivity.class.getName(), buy.getComponent().getClassName());
		// The real cell opens the item screen for TBuddy id 7 with the virtual flag 0.
		assertEquals(7, buy.getIntExtra("score_tbuddy_id", -1));
		assertEquals(0, buy.getIntExtra("score_tbuddy_virtual", -1));
	}

	@Test
	public void swipeOnTheOnlyPageLeavesItemsToOpen() {
		GridView grid = showTab(true);
		long t = SystemClock.uptimeMillis();
		// A right-to-left swipe from x 400 to 100 on the only page must not block the item click
		// that follows.
		shop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		shop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		shop.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		Device.idleFor(500);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(ShoppingMallBuyActivity.class.getName(), nextScreen(shop));
	}

	@Test
	public void storeWhoseTBuddyIsNotLoadedYetIsShown() {
		// TBuddy 1 is removed locally, so one store refers to a TBuddy that is not loaded; all six
		// virtual cells must still be shown.
		TBuddyDao.getInstance().delete(DBManager.getInstance().findTbuddyByServiceId(1));
		ActivityController<ShoppingMallActivity> controller = Robolectric.buildActivity(ShoppingMallActivity.class).setup();
		shop = controller.get();
		shop.findViewById(R.id.store_btn_real).performClick();
		shop.findViewById(R.id.store_btn_virl).performClick();
		waitFor(() -> shownCells() == 6);
		assertEquals(6, shownCells());
		// Paused, the screen takes no more picture downloads, so the next test's do not reach it.
		controller.pause();
	}

	@Test
	public void buyFlipsItemsTakesPriceAndOffersGamesOrTasksWhenShort() {
		logIn(false);
		ShoppingMallBuyActivity buy = openItem(false, 1);
		View diamond = buy.findViewById(R.id.mall_diamond_layout), gold = buy.findViewById(R.id.mall_gold_layout);
		// The item at position 1 costs 50 diamonds and no gold; the right arrow shows the next
		// item, priced 300 gold.
		assertEquals("50", digits(diamond));
		assertEquals("0", digits(gold));
		buy.findViewById(R.id.btn_mall_ri).performClick();
		assertEquals("300", digits(gold));
		long t = SystemClock.uptimeMillis();
		// A left-to-right swipe from x 60 to 260 flips back to child 1, showing the 50-diamond
		// price again.
		buy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 150, 0));
		buy.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 150, 0));
		buy.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 260, 150, 0));
		assertEquals(1, ((ViewFlipper) buy.findViewById(R.id.shop_mall_viewflipper)).getDisplayedChild());
		assertEquals("50", digits(diamond));

		buy.findViewById(R.id.btn_buy).performClick();
		// The buy takes 50 diamonds, so a balance of 200 falls to 150. The user then owns that
		// TBuddy, and the reward strip shows 150 diamonds and 100 gold.
		waitFor(() -> DBManager.getInstance().findUserByUId(uid).getDiamond() == 150);
		assertEquals("[[2,1]]", DBManager.getInstance().findUserByUId(uid).getTbuddyArray());
		assertEquals("150|100", digits(buy.findViewById(R.id.layout_reward)));
		popup().findViewById(R.id.btn_to_square).performClick();
		assertEquals(SquareActivity.class.getName(), nextScreen(buy));

		// The 300-gold item is more than this user's gold, so buying it opens the short-of-money
		// popup. Its first button goes to the task screen and its second to the game choice.
		buy.findViewById(R.id.btn_mall_ri).performClick();
		buy.findViewById(R.id.btn_buy).performClick();
		View noMoney = popup();
		noMoney.findViewById(R.id.buy_goldness_btn1).performClick();
		assertEquals(PersonalTaskActivity.class.getName(), nextScreen(buy));
		noMoney.findViewById(R.id.buy_goldness_btn2).performClick();
		assertEquals(ChooseGameActivity.class.getName(), nextScreen(buy));
	}

	@Test
	public void soldOutItemGivesServerError() {
		logIn(true);
		ShoppingMallBuyActivity buy = openItem(false, 5);
		// Up to two buys, each waiting until the error dialog shows or the gold falls below 2100.
		// The test ends with the server's error 6202 in the dialog.
		for (int i = 0; i < 2 && !buy.isErrorDialog(); i++) {
			buy.findViewById(R.id.btn_buy).performClick();
			waitFor(() -> buy.isErrorDialog() || DBManager.getInstance().findUserByUId(uid).getGold() < 2100);
		}
		waitFor(buy::isErrorDialog);
		assertEquals(app.getErrorMessage("6202"), text(((ViewGroup) popup().findViewById(R.id.layout_content)).getChildAt(0)));
	}

	@Test
	public void guestGetsLoginPopup() {
		ShoppingMallBuyActivity buy = openItem(false, 0);
		buy.findViewById(R.id.btn_buy).performClick();
		// A guest pressing buy gets the login dialog.
		assertTrue(buy.isLoginDialogShowing());
	}

	@Test
	public void exchangeForRealGoodsSendsAddressAndTakesTBuddies() throws Exception {
		// Two of TBuddy 1 and one of TBuddy 2 meet the real item's terms, so the dialog shows the
		// terms as reached.
		logIn(true, "1", "1", "2");
		ShoppingMallBuyActivity buy = openItem(true, 0);
		buy.findViewById(R.id.btn_buy).performClick();
		View dialog = popup();
		assertEquals("达到兑换条件!", ((TextView) dialog.findViewById(R.id.show_exchange_info_tv)).getText().toString());
		dialog.findViewById(R.id.show_exchange_info_next_btn).performClick();
		Spinner province = (Spinner) dialog.findViewById(R.id.exchange_add_province);
		Spinner city = (Spinner) dialog.findViewById(R.id.exchange_add_city);
		Spinner area = (Spinner) dialog.findViewById(R.id.exchange_add_area);
		// Choosing index 1 at each level reloads the level below; the waits make sure each list
		// has loaded before the next choice.
		province.setSelection(1);
		waitFor(() -> city.getCount() == 3);
		city.setSelection(1);
		waitFor(() -> "福田区".equals(area.getItemAtPosition(0)));
		area.setSelection(1);
		Device.idleFor(200);
		dialog.findViewById(R.id.input_info_submit_btn).performClick();
		// Submitting with an empty recipient is refused; a mail made only of spaces is refused as
		// well, so blank input counts as empty.
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.exchange_input_name)).setText("王芳");
		((TextView) dialog.findViewById(R.id.exchange_input_phone)).setText("13800000000");
		((TextView) dialog.findViewById(R.id.exchange_input_address)).setText("科技园1号");
		((TextView) dialog.findViewById(R.id.exchange_input_mail)).setText("  ");
		dialog.findViewById(R.id.input_info_submit_btn).performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.exchange_input_mail)).setText("wang@mail.example");
		dialog.findViewById(R.id.input_info_submit_btn).performClick();
		// The first submit shows a read-only confirmation, and its button turns disabled after one
		// click.
		dialog.findViewById(R.id.input_info_read_only_submint_btn).performClick();
		assertFalse(dialog.findViewById(R.id.input_info_read_only_submint_btn).isEnabled());

		// The exchange takes the TBuddies: the user's list becomes empty.
		waitFor(() -> "[]".equals(DBManager.getInstance().findUserByUId(uid).getTbuddyArray()));
		assertEquals("兑换成功!", text(((ViewGroup) popup().findViewById(R.id.layout_normal_content)).getChildAt(0)));
		// The server's orders list is read by reflection; the last entry is this exchange.
		List<JSONObject> orders = ReflectionHelpers.getField(Device.server(), "orders");
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals("广东省 深圳市 南山区 王芳", order.getString("province") + " " + order.getString("city") + " "
				+ order.getString("district") + " " + order.getString("name"));
	}

	@Test
	public void cityWithoutAreasSendsNoAreaOfTheCityBefore() throws Exception {
		logIn(true, "1", "1", "2");
		ShoppingMallBuyActivity buy = openItem(true, 0);
		buy.findViewById(R.id.btn_buy).performClick();
		View dialog = popup();
		dialog.findViewById(R.id.show_exchange_info_next_btn).performClick();
		Spinner city = (Spinner) dialog.findViewById(R.id.exchange_add_city);
		((Spinner) dialog.findViewById(R.id.exchange_add_province)).setSelection(1);
		// Waits until the first province's areas have loaded. The city chosen next has no areas,
		// so the area spinner is hidden.
		waitFor(() -> "天河区".equals(((Spinner) dialog.findViewById(R.id.exchange_add_area)).getSelectedItem()));
		city.setSelection(2);
		Device.idleFor(200);
		assertEquals(View.GONE, dialog.findViewById(R.id.exchange_add_area).getVisibility());
		for (int id : new int[] {R.id.exchange_input_name, R.id.exchange_input_phone, R.id.exchange_input_address, R.id.exchange_input_mail}) {
			((TextView) dialog.findViewById(id)).setText("1");
		}
		dialog.findViewById(R.id.input_info_submit_btn).performClick();
		dialog.findViewById(R.id.input_info_read_only_submint_btn).performClick();
		waitFor(() -> "[]".equals(DBManager.getInstance().findUserByUId(uid).getTbuddyArray()));
		List<JSONObject> orders = ReflectionHelpers.getField(Device.server(), "orders");
		// The order has no district at all (opt gives null), not the area of the city chosen
		// before.
		assertEquals("东莞市 null", orders.get(orders.size() - 1).getString("city") + " " + orders.get(orders.size() - 1).opt("district"));
	}

	@Test
	public void exchangeTermsListTheMissingTBuddies() {
		// Owning a single TBuddy 1, the terms list one more of TBuddy 1 and one of TBuddy 2, and
		// the next button is not shown.
		logIn(false, "1");
		ShoppingMallBuyActivity buy = openItem(true, 0);
		buy.findViewById(R.id.btn_buy).performClick();
		View dialog = popup();
		String terms = ((TextView) dialog.findViewById(R.id.show_exchange_info_tv)).getText().toString();
		assertEquals("还差以下公仔:\n\n" + DBManager.getInstance().findTbuddyByServiceId(1).getName() + ":1\n"
				+ DBManager.getInstance().findTbuddyByServiceId(2).getName() + ":1\n", terms);
		assertFalse(dialog.findViewById(R.id.show_exchange_info_next_btn).isShown());
	}
}
