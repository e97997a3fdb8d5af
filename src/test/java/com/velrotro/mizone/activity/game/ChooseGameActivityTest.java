package com.velrotro.mizone.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.widget.PopupWindow;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.game.balance.StartActivity;
import com.velrotro.mizone.activity.game.drinking.ChooseActivity;
import com.velrotro.mizone.activity.game.drinking.ChooseActivity2;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.soundRecognizer.DBManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ChooseGameActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
		// a fresh install: the fingerprint database is copied from res/raw on the first check
		new File(DBManager.DB_PATH, DBManager.DB_NAME).delete();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** The thread that last read the microphone. */
	private static volatile Thread reader;

	/**
	 * The microphone hears the song's steps in this order, one step per buffer, in real time. As on a
	 * device, a read still waiting when the recorder stops returns with nothing.
	 */
	private static void playToMic(int... steps) {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				reader = Thread.currentThread();
				int step = steps[reads.getAndIncrement() % steps.length];
				// step s: three tones, one in each of the first three quarters of 1000-8000 Hz
				for (int i = 0; i < size; i++) {
					double t = 2 * Math.PI * i / 22050;
					data[offset + i] = (short) (8000 * (Math.sin((950 + 300 * step) * t)
							+ Math.sin((2750 + 300 * step) * t) + Math.sin((4550 + 300 * step) * t)));
				}
				long end = System.currentTimeMillis() + size * 1000L / 22050;
				while (System.currentTimeMillis() < end) {
					if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						return 0;
					}
					LockSupport.parkNanos(10_000_000);
				}
				return size;
			}
		});
	}

	/** Opens the hub as the system does: created, shown and given the window's focus. */
	private static ChooseGameActivity hub(boolean check) {
		return Robolectric.buildActivity(ChooseGameActivity.class,
				new Intent().putExtra("is_check", check)).setup().windowFocusChanged(true).get();
	}

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubOpensEachGame() {
		ChooseGameActivity hub = hub(false);
		hub.findViewById(R.id.ibt_balance).performClick();
		assertEquals(StartActivity.class.getName(), started(hub));
		assertTrue(ShareManager.getInstance(hub).isGameOnCreate());

		hub = hub(false);
		hub.findViewById(R.id.ibt_drink).performClick();
		assertEquals(ChooseActivity.class.getName(), started(hub));
	}

	@Test
	public void heardSongOpensBonusModes() {
		playToMic(1, 2, 3, 4, 5);
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setFirstGetInGame(true);
		ChooseGameActivity hub = hub(true);
		// first visit: the sing popup, whose close button starts the check
		PopupWindow sing = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sing.getContentView().findViewById(R.id.ibt_close).performClick();
		Device.await(() -> Content.isRecognized, 8000);
		assertTrue(Content.isRecognized);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.img_result).getVisibility());
		hub.findViewById(R.id.ibt_drink).performClick();
		assertEquals(ChooseActivity2.class.getName(), started(hub));
		// and the microphone is no longer listened to
		Device.await(() -> !reader.isAlive(), 2000);
		assertFalse(reader.isAlive());
	}

	@Test
	public void songBackwardsIsNotRecognised() {
		playToMic(5, 4, 3, 2, 1);
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setFirstGetInGame(false);
		ChooseGameActivity hub = hub(true);
		View check = hub.findViewById(R.id.ibt_check);
		assertEquals(View.INVISIBLE, check.getVisibility());
		// the check gives up after its 15 s and shows the check button again
		Device.await(() -> check.getVisibility() == View.VISIBLE, 17000);
		assertFalse(Content.isRecognized);
		Device.await(() -> !reader.isAlive(), 2000);
		assertFalse(reader.isAlive());
		hub.findViewById(R.id.ibt_drink).performClick();
		assertEquals(ChooseActivity.class.getName(), started(hub));
	}
}
