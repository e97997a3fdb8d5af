/*
 * Plays the balance game end to end against the server. Players are registered through
 * HttpRequestManager, optionally given an earlier stage-1 record, and logged in by writing token
 * and uid into ShareManager. They are then driven through StartActivity, the stage chooser popup,
 * BalanceGame, the result screen and the ranking. The engine's side is played by calling
 * reCallJavaActivity with a JSON result, and BalanceGame.getConfiguration exposes the
 * configuration StartActivity handed over. ShareManager is a singleton kept across tests, so setUp
 * makes a guest with the first-entry rules off, and tearDown clears it.
 */
package com.velrotro.mizone.activity.game.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.activity.login.Accounts;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.square.ShareActivity;
import com.velrotro.mizone.activity.square.ShareBalanceActivity;
import com.velrotro.mizone.http.GameRankResponseHandler.GameRankVo;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BalanceGameTest {

	private ShareManager share;

	@Before
	public void setUp() {
		Device.setUp();
		share = ShareManager.getInstance(RuntimeEnvironment.getApplication());
		// An empty uid makes each test start as a guest; tests that need a user log in through
		// logIn.
		share.setCurrentUid("");
		// With this off, StartActivity does not open the rules screen by itself; only the rules
		// test turns it back on.
		share.setFirstGetInBalanceGame(false);
		// as the game hub leaves it when it opens StartActivity
		share.setGameOnCreate(true);
	}

	/** ShareManager outlives the test: leave it as a fresh install has it. */
	@After
	public void tearDown() {
		share.clearShare();
	}

	/** Registers a fresh player; with a score, the player has already sent a stage-1 game. Returns token and uid. */
	private static String[] player(String name, String score, String coin) {
		User user = new User();
		// The nanoTime suffix keeps every account unique, so repeated runs and the ranking's many
		// players never clash on the server.
		user.setAccount(name + System.nanoTime() + "@balance.test");
		user.setUserName(name);
		user.setPassword("secret1");
		// Device.call blocks until the listener replies and returns the reply map, from which
		// token and uid are read as strings.
		Map<String, Object> reply = Device.call(l -> HttpRequestManager.getInstanse().register(user, l));
		String[] login = {(String) reply.get("token"), (String) reply.get("uid")};
		// A null score leaves the player with no game history, which the coin arithmetic of the
		// played-stage test relies on.
		if (score != null) {
			Device.call(l -> HttpRequestManager.getInstanse().gamePlayRecrodForBalance(login[0], score, coin, "0", "1", l));
		}
		return login;
	}

	/** Stores the login as LoginableActivity does, then the screen refreshes the User row. */
	private void logIn(String[] login, MiBaseActivity screen) {
		share.setCurrentToken(login[0]);
		share.setCurrentUid(login[1]);
		// The profile is fetched asynchronously, so this waits up to 5 s for the User row; later
		// gold and diamond checks read that row.
		screen.refreashUserInfo();
		Device.await(() -> DBManager.getInstance().findUserByUId(login[1]) != null, 5000);
	}

	private static View popup() {
		return Accounts.latestPopup();
	}

	private static String text(View root, int id) {
		// The layouts these ids name hold their text in child 1; that TextView's text is returned
		// trimmed.
		return ((TextView) ((ViewGroup) root.findViewById(id)).getChildAt(1)).getText().toString().trim();
	}

	/** Picks a stage in the chooser; the engine's stand-in starts with the configuration StartActivity built. */
	private static BalanceGame play(StartActivity start, int stageButton) {
		// Clicks start, then the stage button in the chooser popup, and returns the BalanceGame
		// that StartActivity started.
		start.findViewById(R.id.ibt_start).performClick();
		popup().findViewById(stageButton).performClick();
		return (BalanceGame) Device.next(start);
	}

	/** The engine's part at game end: no revival, 3 diamonds, 3 fruits. */
	private static Activity end(BalanceGame game, String miles) {
		// The miles value is spliced into a JSON result in the shape reCallJavaActivity parses.
		game.reCallJavaActivity("{\"miles\":\"" + miles
				+ "\",\"reviveTimes\":\"0\",\"diamonds\":\"3\",\"obstacles\":\"4\",\"fruits\":[\"1\",\"2\"]}");
		Activity result = Device.next(game);
		// Idles 500 ms so the result screen's posted work runs before the caller looks for its
		// popup.
		Device.idleFor(500);
		return result;
	}

	@Test
	public void lockedStageIsBoughtWithTheServersPriceAndStarted() throws Exception {
		// Ann has a stage-1 record with score 100 and coin 400; the configuration below is
		// expected to report 400 as userCoin.
		String[] login = player("Ann", "100", "400");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		logIn(login, start);

		start.findViewById(R.id.ibt_start).performClick();
		View stages = popup();
		// Stage 1 shows no price badge and stage 2 shows one, which marks stage 2 as locked.
		assertEquals(View.GONE, stages.findViewById(R.id.game_balance_stage_coin_show_1).getVisibility());
		assertEquals(View.VISIBLE, stages.findViewById(R.id.game_balance_stage_coin_show_2).getVisibility());
		stages.findViewById(R.id.game_balance_statge_btn2).performClick();

		// Clicking the locked stage starts BalanceGame at once; its extras carry stage 2 and the
		// 100 coins paid.
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals(BalanceGame.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra("stage", 0));
		assertEquals(100, game.getIntExtra("BuyStageCoin", 0));
		JSONObject conf = new JSONObject(BalanceGame.getConfiguration());
		// The engine configuration counts stages from 0, so stage 2 appears as "1", while the
		// intent and MiApplication hold 2.
		assertEquals("1", conf.getString("stage"));
		assertEquals("400", conf.getString("userCoin"));
		assertEquals(2, ((MiApplication) start.getApplication()).getBalance_stage());
	}

	@Test
	public void rulesOpenOnFirstEntryAndFromTheTipButton() {
		// With first entry on, StartActivity opens the rules screen by itself when it is created.
		share.setFirstGetInBalanceGame(true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity rules = Device.next(start);
		assertEquals(GameExplainActivity.class, rules.getClass());
		ArrayList<View> found = new ArrayList<View>();
		// Exactly one view carries the game_tip5 text, which shows that page of the rules is on
		// screen.
		rules.getWindow().getDecorView().findViewsWithText(found, rules.getString(R.string.game_tip5), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		rules.onBackPressed();
		assertTrue(rules.isFinishing());

		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A second StartActivity starts nothing by itself, so the rules appear only on the first
		// entry; the tip button opens them on demand.
		assertNull(shadowOf(start).getNextStartedActivity());
		start.findViewById(R.id.ibt_tip).performClick();
		assertEquals(GameExplainActivity.class, Device.next(start).getClass());
	}

	@Test
	public void playedStageIsScoredSavedSentAndShared() throws Exception {
		// Bob has no earlier games, so only the 100 coins of the first login come before this
		// game's coins.
		String[] login = player("Bob", null, null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		logIn(login, start);
		BalanceGame game = play(start, R.id.game_balance_statge_btn1);
		// Stage button 1 maps to configuration stage "0".
		assertEquals("0", new JSONObject(BalanceGame.getConfiguration()).getString("stage"));

		Activity result = end(game, "150");
		// The win popup is recognised by its diamond layout, so the wait skips any other popup
		// shown first.
		Device.await(() -> popup() != null && popup().findViewById(R.id.layout_diamond) != null, 5000);
		View win = popup();
		// The distance is shown with one decimal and a km suffix.
		assertEquals("150.0km", text(win, R.id.mtxt_kilometer_result));
		// 150 km at 0.5 coin plus 3 fruits at 50 coins: 225 coins, on top of the 100 of the first login
		User user = DBManager.getInstance().findUserByUId(login[1]);
		assertEquals(325, user.getGold());
		// 203 diamonds are expected after a result that reports 3.
		assertEquals(203, user.getDiamond());
		// Reads the local Game table directly: a row with gameType 1, mode 1, coin 225 and
		// submited 1 must exist.
		try (Cursor c = result.openOrCreateDatabase("mizone.db", 0, null)
				.rawQuery("SELECT gameType, mode, coin, submited FROM Game", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("1 1 225 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3));
		}

		// On the win popup the ibt_revive button opens ShareBalanceActivity, passing miles, coin
		// and diamonds as float extras.
		win.findViewById(R.id.ibt_revive).performClick();
		Intent shared = shadowOf(result).getNextStartedActivity();
		assertEquals(ShareBalanceActivity.class.getName(), shared.getComponent().getClassName());
		assertEquals(150f, shared.getFloatExtra("Balance_Result_Miles", 0), 0);
		assertEquals(225f, shared.getFloatExtra("Balance_Result_Coin", 0), 0);
		assertEquals(3f, shared.getFloatExtra("Balance_Result_Diamond", 0), 0);
	}

	@Test
	public void guestResultAsksForLogin() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		BalanceGame game = play(start, R.id.game_balance_statge_btn1);
		// A guest's configuration carries no difficulty key.
		assertFalse(new JSONObject(BalanceGame.getConfiguration()).has("difficulty"));

		Activity result = end(game, "20");
		// For a guest the result popup is the login prompt, and cancelling it finishes the result
		// screen.
		View login = popup();
		assertNotNull(login.findViewById(R.id.img_login_tip));
		login.findViewById(R.id.ibt_cancel).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void rankingShowsOwnDistanceAndPagesOfTen() throws Exception {
		// Ten low scorers plus Top make at least eleven ranked players, enough for a second page
		// that starts at rank 11.
		for (int i = 0; i < 10; i++) {
			player("Runner" + i, "1", "0");
		}
		String[] login = player("Top", "100000", "0");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		logIn(login, start);
		start.findViewById(R.id.ibt_bang).performClick();
		Activity bang = Device.next(start);
		ListView list = bang.findViewById(R.id.list_bang);
		Device.await(() -> list.getAdapter().getCount() > 0, 5000);
		View screen = bang.getWindow().getDecorView();
		// Top's own distance, 100000, is shown above the list.
		assertEquals("100000", text(screen, R.id.mtxt_kilometer));
		assertEquals("1", text(screen, R.id.mtxt_bang_page));
		// The percentage is only checked for its shape: digits followed by %.
		assertTrue(text(screen, R.id.mtxt_percent).matches("\\d+%"));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("1", ((GameRankVo) list.getAdapter().getItem(0)).getIndex());

		bang.findViewById(R.id.ibt_next).performClick();
		// The next page loads asynchronously; the wait ends when the first row's index becomes
		// "11".
		Device.await(() -> "11".equals(((GameRankVo) list.getAdapter().getItem(0)).getIndex()), 5000);
		assertEquals("2", text(screen, R.id.mtxt_bang_page));

		// Sharing writes a picture to external storage, so storage is reported mounted first; the
		// intent then names that file, which must exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bang.findViewById(R.id.ibt_share).performClick();
		Intent shared = shadowOf(bang).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shared.getComponent().getClassName());
		assertEquals("balanceGame", shared.getStringExtra("SHARE_GAME_TYPE"));
		assertTrue(new File(shared.getStringExtra("share_picpath")).isFile());
	}

	@Test
	public void resultPopupIsShownAgainAfterThePlayerComesBack() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		logIn(player("Eve", null, null), start);
		BalanceGame game = play(start, R.id.game_balance_statge_btn1);
		// A plain result with zero diamonds and an empty fruits array.
		game.reCallJavaActivity("{\"miles\":\"40\",\"reviveTimes\":\"0\",\"diamonds\":\"0\",\"obstacles\":\"0\",\"fruits\":[]}");
		// The result screen is built from the intent BalanceGame started, through a controller so
		// that the test can drive its lifecycle.
		ActivityController<?> result = Robolectric.buildActivity(BalanceResultActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		Device.idleFor(500);
		Device.await(() -> popup() != null && popup().findViewById(R.id.layout_diamond) != null, 5000);
		// A full pause, stop, restart, start and resume must bring back a popup that still shows
		// 40.0km.
		result.pause().stop().restart().start().resume();
		assertEquals("40.0km", text(popup(), R.id.mtxt_kilometer_result));
	}

	@Test
	public void refusedRankingClosesItsLoadingDialog() {
		MiBaseActivity bang = Robolectric.buildActivity(BalanceBangActivity.class).setup().get();
		// As a guest the ranking request is refused. waitFor polls until the screen reports its
		// error dialog, and by then the loading dialog must be closed.
		Accounts.waitFor(bang::isErrorDialog, 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankingRepliesWithoutRankOrTotalOrWithAnotherCode() throws Exception {
		// A guest's own request is refused, so the replies fed here are the first the screen takes.
		Activity bang = Robolectric.buildActivity(BalanceBangActivity.class).setup().get();
		// A reply with code 201 must still close the loading dialog.
		Device.rankReply(201, "{\"game_rank\":[[1,30,\"Amy\"]]}");
		Device.idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A 200 reply that has a rank list but no total or own rank still fills the list; a row
		// shows its index followed by a dot.
		Device.rankReply(200, "{\"game_rank\":[[1,30,\"Amy\"]]}");
		Device.idleFor(300);
		ListView list = bang.findViewById(R.id.list_bang);
		assertEquals("1.", text(list.getAdapter().getView(0, null, list), R.id.mtxt_bang_index));
		// Without a total there is no next page.
		bang.findViewById(R.id.ibt_next).performClick();
		// With no total, next must not open a loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
