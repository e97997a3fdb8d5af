package com.velrotro.mizone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.example.mp3encodedemo.Settings;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.model.User;
import com.velrotro.soundRecognizer.DBManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestHttpActivityTest {

	private TestHttpActivity screen;

	@Test
	public void eachButtonLogsTheServerReply() throws Exception {
		Device.setUp();
		// The account that the login button uses.
		User tester = new User();
		tester.setAccount("tester@mail.example");
		tester.setPassword("password_placeholder");
		tester.setUserName("tester");
		final boolean[] answered = { false };
		HttpRequestManager.getInstanse().register(tester, new BaseDataResponseListener() {
			public void dataResponseListener(int status, String message, Object... result) {
				answered[0] = true;
			}

			public void errorResponse(MiException e) {
				answered[0] = true;
			}
		});
		Device.await(() -> answered[0], 5000);

		screen = Robolectric.buildActivity(TestHttpActivity.class).setup().get();
		// Two new players and the tester record a game, so the rank has a page before 4.
		for (int id : new int[] { 1, 4, 1, 4, 2, 4 }) {
			tap(id, id == 4 ? "totScore" : "token");
		}
		tap(21, "statusStr:sent");
		tap(3, "taste:1");
		tap(22, "GameRankVo [index=3");
		// The share pays the coin for the TBuddy bought next, which is given away later.
		tap(12, "link: http");
		tap(8, "coin: -100");
		tap(5, "pic http");
		tap(6, ".gif");
		tap(7, "coin Store [");
		tap(9, "errorCode=6205");
		tap(10, "tbuddy null");
		assertFalse(tap(11, "userTBuddyList").contains("uid: null"));
		tap(13, "GameConfig [");

		tap(14, null);
		Thread.sleep(300);
		tap(15, null);
		assertTrue(new File(Settings.filePaht).length() > 0);
		tap(16, null);
		tap(17, null);
		tap(18, "voiceLink: http");
		tap(19, "tbuddy: 1");
		tap(20, "errorCode=6301");

		File db = new File(DBManager.DB_PATH, DBManager.DB_NAME);
		boolean made = !db.exists();
		if (made) {
			// The fingerprints the device copied on an earlier run.
			SQLiteDatabase copy = SQLiteDatabase.openOrCreateDatabase(db, null);
			copy.execSQL("CREATE TABLE MusicPrint (freq TEXT, song TEXT, time TEXT)");
			copy.close();
		}
		tap(24, null);
		tap(25, null);
		tap(26, null);
		if (made) {
			db.delete();
		}

		tap(30, "inviteCode:");
		tap(31, "errorCode=6104");
	}

	@Test
	public void emptyGameRankIsLogged() throws Exception {
		Device.setUp();
		screen = Robolectric.buildActivity(TestHttpActivity.class).setup().get();
		int before = ShadowLog.getLogsForTag("ReceiveData").size();
		// A game that nobody has played yet: the server's rank page has no rows.
		new GameRankResponseHandler(screen.new GameRankListener()).onSuccess(200, new JSONObject("{\"game_rank\": [], \"total\": 0}"));
		assertTrue(replies(before), replies(before).contains("GameConfig:null"));
	}

	/** Taps a button and returns the new "ReceiveData" lines, which must come to contain the text. */
	private String tap(int id, String text) {
		int before = ShadowLog.getLogsForTag("ReceiveData").size();
		screen.findViewById(id).performClick();
		if (text != null) {
			Device.await(() -> replies(before).contains(text), 5000);
			assertTrue(replies(before), replies(before).contains(text));
		}
		return replies(before);
	}

	private static String replies(int from) {
		StringBuilder sb = new StringBuilder();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReceiveData");
		for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}
}
