/*
 * Runs SoundEffectManager through WelcomeActivity's lifecycle under Robolectric's media shadows,
 * checking which MediaPlayers play and which SoundPool samples fire. setUp clears the manager's
 * singleton by reflection, turns music and sound on, and registers a listener that records every
 * MediaPlayer created. player() finds a player by its source resource. The test plays each game's
 * music over the app music, fires every effect key, flips the settings switches, and finally sends
 * the app to the background and brings it back.
 */
package com.velrotro.mizone.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.WelcomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectManagerTest {

	/** The raw files in the order init loads them, and the keys loadMusic maps them to. */
	private static final int[] RAWS = { R.raw.app_background, R.raw.back, R.raw.sound_button, R.raw.getcoin,
			R.raw.game_drink_one, R.raw.game_success, R.raw.game_fail, R.raw.tiger_gan, R.raw.tiger_turn,
			R.raw.tiger_result, R.raw.tiger_exchange };
	/**
	 * KEYS[i] belongs to RAWS[i], so playing KEYS[i] must give one playback of RAWS[i].
	 */
	private static final int[] KEYS = { 106, 101, 105, 110, 201, 203, 204, 202, 207, 208, 209 };

	/**
	 * Filled in creation order by the create listener set in setUp.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A fresh process: the manager starts anew, with music and sound on.
		Field instance = SoundEffectManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes getInstance build a new manager, so no state from an
		// earlier test carries over.
		instance.set(null, null);
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setMusic(true);
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setSound(true);
	}

	@Test
	public void musicAndEffectsFollowScreensSwitchesAndLeaving() throws Exception {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity screen = controller.get();
		SoundEffectManager sound = SoundEffectManager.getInstance();
		MediaPlayer app = player(R.raw.app_background);
		assertTrue(app.isPlaying() && app.isLooping());

		// Entering the drinking game (0), then the balance game (1), and leaving each.
		int[] gameMusic = { R.raw.game_drink_bg, R.raw.balance_game_bg_music };
		for (int game = 0; game < gameMusic.length; game++) {
			sound.initGameBackgroundPlayer(screen, game);
			// Switching to the game music pauses the app music. Switching back resumes it and
			// stops the game player.
			screen.changeBackgroundMusic(true);
			MediaPlayer music = player(gameMusic[game]);
			assertTrue(music.isPlaying() && music.isLooping() && !app.isPlaying());
			screen.changeBackgroundMusic(false);
			assertTrue(app.isPlaying() && !music.isPlaying());
		}

		// The pool is private, so it is read by reflection to reach its shadow.
		Field field = SoundEffectManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(sound));
		// The device finishes loading the samples; each key then plays its own.
		for (int raw : RAWS) {
			// Reports every file as loaded, keyed by its raw id, before any key is played.
			pool.notifyResourceLoaded(raw, true);
		}
		for (int i = 0; i < KEYS.length; i++) {
			sound.play(KEYS[i]);
			assertEquals(1, pool.getResourcePlaybacks(RAWS[i]).size());
		}
		// Neither 107 nor 108 is in KEYS. The total staying at KEYS.length shows they play
		// nothing.
		sound.play(107);
		sound.play(108);
		assertEquals(KEYS.length, played(pool));

		// The personal centre's switches, driven as that screen does.
		ShareManager share = ShareManager.getInstance(screen);
		share.setMusic(false);
		// With music off, pausing and musicControl leave the app player stopped. Turning music on
		// and resuming restarts it.
		sound.pauseAllMusic();
		sound.musicControl();
		assertFalse(app.isPlaying());
		share.setMusic(true);
		sound.resumeAllMusic();
		sound.musicControl();
		assertTrue(app.isPlaying());
		share.setSound(false);
		// With sound off, key 105 adds no playback. Once sound is back on, the same key adds one.
		sound.musicControl();
		sound.play(105);
		assertEquals(KEYS.length, played(pool));
		share.setSound(true);
		sound.musicControl();
		sound.play(105);
		assertEquals(KEYS.length + 1, played(pool));

		// The user leaves the app and comes back.
		ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
		// With an empty process list reported, stopping the screen must pause the app music, and
		// restarting it must play the music again.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		controller.pause().stop();
		assertFalse(app.isPlaying());
		controller.restart().resume();
		assertTrue(app.isPlaying());
	}

	private MediaPlayer player(int raw) {
		for (MediaPlayer p : players) {
			if (shadowOf(p).getSourceResId() == raw) {
				return p;
			}
		}
		// Fails with the missing raw id named instead of returning null.
		throw new AssertionError("no player for " + raw);
	}

	/**
	 * Counts playbacks across every file in RAWS, so a play of any of them changes the total.
	 */
	private static int played(ShadowSoundPool pool) {
		int n = 0;
		for (int raw : RAWS) {
			n += pool.getResourcePlaybacks(raw).size();
		}
		return n;
	}
}
