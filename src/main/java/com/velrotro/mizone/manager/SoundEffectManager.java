/*
 * Plays the app's audio: a looping app-wide background track and a looping game background track,
 * each on its own MediaPlayer, plus short effects from one SoundPool. init must run first, because
 * it stores the context that later calls pass to ShareManager, sets up the app player and queues
 * every effect for loading. The isAppBackGround flag chooses which background track the resume,
 * control and prepare paths start. Each start checks the music or sound setting in ShareManager at
 * call time, and pauseAllMusic and resumeAllMusic bracket whole-app pauses using the
 * isAllMusicPause flag.
 */
package com.velrotro.mizone.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;

import java.util.HashMap;

public class SoundEffectManager {

	public static final int Sound_Back = 101;
	public static final int Sound_Button = 105;
	public static final int Sound_Background = 106;
	
	public static final int Sound_Dialog_Show = 107;
	public static final int Sound_Dialog_Show_Error = 108;
	public static final int Sound_Get_Result = 109;
	public static final int Sound_Get_Coin = 110;//获得金币
	
	public static final int Game_Drink_One = 201;
	public static final int Game_Drink_La_Gan = 202;
	public static final int Game_Drink_Game_Result_Success = 203;
	public static final int Game_Drink_Game_Result_Failed = 204;
	public static final int Game_Drink_Game_Running = 205;
	public static final int Game_Drink_Game_Change_Result = 206;
	public static final int Game_Drink_Game_Tiger_Turn = 207;
	public static final int Game_Drink_Game_Tiger_Result = 208;
	public static final int Game_Drink_Game_Tiger_Exchange = 209;
	
	/**
	 * Upper limit on SoundPool streams playing at once.
	 */
	private static final int MAX_SONG_SIZE = 5;
	
	private int appBackground;
	private int back;
	private int button;
	private int getCoin;
	private int drink;
	private int game_success;
	private int game_fail;
	private int tiger_gan;
	private int tiger_turn;
	private int tiger_result;
	private int tiger_exchange;
	
	/**
	 * Starts true, so pauseAllMusic does nothing until resumeAllMusic has run at least once.
	 */
	private boolean isAllMusicPause = true;
	
	private SoundPool soundPool;
	
	private MediaPlayer backgroundPlayer;
	private MediaPlayer gameBackground;
	
	private static SoundEffectManager instance;
	
	/**
	 * Maps the public sound constants to SoundPool sample IDs. A key appears only after its sample
	 * finishes loading.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/** Stream IDs of the loops that playLoopMusic started, by key; pause and stopSoundEffect stop these. */
	private HashMap<Integer, Integer> loopStreamMap = new HashMap<Integer, Integer>();
	private Context context;
	/**
	 * Remembers that game music was asked for, so the game player's onPrepared callback can start
	 * it.
	 */
	private boolean isPlayGameMusic;
	
	/**
	 * True means the app-wide track is the current background; false means the game track.
	 */
	private boolean isAppBackGround = true;
	/**
	 * Lazily creates a shared instance. The constructor is also public, so a separately built
	 * instance would have its own SoundPool and players.
	 */
	public static SoundEffectManager getInstance() {
		if (instance == null) {
			instance = new SoundEffectManager();
		}
		return instance;
	}
	public SoundEffectManager() {
		soundPool = new SoundPool(MAX_SONG_SIZE,AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
	}
	
	/**
	 * 初始化
	 */
	public void init(Context context){
		this.context = context;
		// On a first login, music and sound are both switched on before any player reads those
		// settings.
		boolean firstLogin = ShareManager.getInstance(context).getFirstLogin();
		if(firstLogin){
			ShareManager.getInstance(context).setMusic(true);
			ShareManager.getInstance(context).setSound(true);
		}
		initBackgroundPlayer(context);
		loadMusic();
	}
	
	public void initBackgroundPlayer(Context context){
		
		// The player is created only once, so calling this again leaves the existing player in
		// place.
		if(backgroundPlayer == null){
			backgroundPlayer = MediaPlayer.create(context, R.raw.app_background);
			backgroundPlayer.setLooping(true);
			backgroundPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i("SoundEffect", "app back on prepared");
					if(isAppBackGround){
						playAppBackgroundMusic();
					}
				}
			});
		}
	}
	
	/**
	 * Releases any previous game player before making a new one, so switching games does not leave
	 * two looping tracks. A gameType of 0 selects the drink-game track; any other value selects
	 * the balance-game track.
	 */
	public void initGameBackgroundPlayer(Context context, int gameType) {

		if (gameBackground != null) {
			gameBackground.pause();
			gameBackground.release();
			gameBackground = null;
		}
		
		gameBackground = gameType == 0 ? MediaPlayer.create(context, R.raw.game_drink_bg) : MediaPlayer.create(context, R.raw.balance_game_bg_music);
		gameBackground.setLooping(true);
		gameBackground.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("SoundEffect", "game on prepared: isAppBackGround: "+isAppBackGround);
				// Starts only when the app track is not active and playDrinkGameMusic has been
				// requested since the last stop.
				if(!isAppBackGround && isPlayGameMusic){
					playDrinkGameMusic();
				}
			}
		});
	}
	
	private void loadMusic() {
		OnLoadCompleteListener onLoadCompleteListener = new OnLoadCompleteListener() {
	        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	        	
	            if (status == 0) {
	                // Matches loaded samples by their numeric ID. This depends on a fresh pool
	                // giving IDs 1 through 11 in the order of the load calls below. Adding or
	                // reordering a load call means updating these cases.
	                switch (sampleId) {
	                case 1: //Sound_Background
	                	soundPoolMap.put(Sound_Background,appBackground);
	                	break;
	                case 2: //Sound_Back
	                	soundPoolMap.put(Sound_Back,back);
	                	break;
	                case 3: //Sound_Button
	                	soundPoolMap.put(Sound_Button,button);
	                	break;
	                case 4: //Sound_Get_Coin
	                	soundPoolMap.put(Sound_Get_Coin,getCoin);
	                	break;
	                case 5: //Game_Drink_One
	                	soundPoolMap.put(Game_Drink_One,drink);
	                	break;
	                case 6: //Game_Drink_Game_Result_Success
	                	soundPoolMap.put(Game_Drink_Game_Result_Success,game_success);
	                	break;
	                case 7: //Game_Drink_Game_Result_Failed
	                	soundPoolMap.put(Game_Drink_Game_Result_Failed,game_fail);
	                	break;
	                case 8: //Game_Drink_La_Gan
	                	soundPoolMap.put(Game_Drink_La_Gan,tiger_gan);
	                	break;
	                case 9: //Game_Drink_Game_Tiger_Turn
	                	soundPoolMap.put(Game_Drink_Game_Tiger_Turn,tiger_turn);
	                	break;
	                case 10: //Game_Drink_Game_Tiger_Result
	                	soundPoolMap.put(Game_Drink_Game_Tiger_Result,tiger_result);
	                	break;
	                case 11: //Game_Drink_Game_Tiger_Exchange
	                	soundPoolMap.put(Game_Drink_Game_Tiger_Exchange,tiger_exchange);
	                	break;
	                // Constants without a case here, such as Sound_Dialog_Show, never get an
	                // entry, so play ignores them.
	                default:
	                	break;
	                }
	            }
	        }
	    };
	    // The listener is set before the loads start so that no completion can be missed.
	    soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
		appBackground = soundPool.load(context, R.raw.app_background, 1); //bg music
		back = soundPool.load(context, R.raw.back, 1);
		button = soundPool.load(context, R.raw.sound_button, 1);
		getCoin = soundPool.load(context, R.raw.getcoin, 1);
		drink = soundPool.load(context, R.raw.game_drink_one, 1);
		game_success = soundPool.load(context, R.raw.game_success, 1);
		game_fail = soundPool.load(context, R.raw.game_fail, 1);
		tiger_gan = soundPool.load(context, R.raw.tiger_gan, 1);
		tiger_turn = soundPool.load(context, R.raw.tiger_turn, 1);
		tiger_result = soundPool.load(context, R.raw.tiger_result, 1);
		tiger_exchange = soundPool.load(context, R.raw.tiger_exchange, 1);
	}
	
	public void playLoopMusic(int soundEffect) {
		Integer sampleId = soundPoolMap.get(soundEffect);
		
		// Loops forever (loop -1) at priority 1 and records the stream ID so pause and
		// stopSoundEffect can find it. Unlike play, it does not check the sound setting.
		if (sampleId != null && sampleId != -1) {
			loopStreamMap.put(soundEffect, soundPool.play(sampleId, 1,1,1,-1, 1.0f));
		}
	}
	
	public void play(int soundEffect) {
		Integer sampleId = soundPoolMap.get(soundEffect);
		boolean soundStatus = ShareManager.getInstance(context).getSoundStatus();
		if (sampleId != null && sampleId != -1 && soundStatus) {
			// Plays once (loop 0) at priority 0, full volume, normal rate. A sound whose sample is
			// still loading is skipped, not queued.
			soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0f);
		}
	}
	
	public void pause(int soundEffect) {
		Integer streamId = loopStreamMap.get(soundEffect);
		if (streamId != null && streamId != -1) {
			soundPool.pause(streamId);
		}
	}

	
	public void playAppBackgroundMusic(){
		Log.i("SoundEffect", "app playing: isAppBackGround: "+isAppBackGround);
	    boolean musicStatus = ShareManager.getInstance(context).getMusicStatus();
	    if(backgroundPlayer != null && !backgroundPlayer.isPlaying() && musicStatus){
	    	backgroundPlayer.start();
	    }
	}

	public void stopAppBackgroundMusic(){
		if(backgroundPlayer != null && backgroundPlayer.isPlaying()){
			backgroundPlayer.pause();
		}
	}
	
	public void playDrinkGameMusic(){
		// The flag is set even if the player is null or music is off, so a later onPrepared or
		// resume can still start the track.
		isPlayGameMusic = true;
		Log.i("SoundEffect", "game playing: isAppBackGround: "+isAppBackGround);
		boolean musicStatus = ShareManager.getInstance(context).getMusicStatus();
		if(gameBackground != null && !gameBackground.isPlaying() && musicStatus){
			gameBackground.start();
		}
	}
	
	public void stopDrinkGameMusic(){
		// Clearing the flag keeps the game player's onPrepared callback from restarting the track.
		isPlayGameMusic = false;
		if(gameBackground != null && gameBackground.isPlaying()){
			gameBackground.pause();
		}
	}
	
	/**
	 * @param soundEffect
	 */
	public void stopSoundEffect(int soundEffect){
		Integer targetSound = loopStreamMap.get(soundEffect);
		if(targetSound != null){
			soundPool.pause(targetSound);
		}
	}
	
	
	/**
	 * 暂停所有背景音乐和音效
	 */
	public void pauseAllMusic(){
		// The guard makes repeated calls harmless; only the first call after a resume pauses
		// anything.
		if(!isAllMusicPause){
			isAllMusicPause = true;
			boolean musicStatus = ShareManager.getInstance(context).getMusicStatus();
			boolean soundStatus = ShareManager.getInstance(context).getSoundStatus();
			stopAppBackgroundMusic();
			stopDrinkGameMusic();
			// Pauses every active SoundPool stream, loops included.
			soundPool.autoPause();
		}
	}
	
	/**
	 * 按设置恢复背景音乐和音效
	 */
	public void resumeAllMusic(){
		boolean musicStatus = ShareManager.getInstance(context).getMusicStatus();
		boolean soundStatus = ShareManager.getInstance(context).getSoundStatus();
		// Runs only after a pause, or on the first call because the flag starts true. The flag is
		// cleared even when both settings are off.
		if(isAllMusicPause){
			resumeBackground(musicStatus);
			if(soundStatus){
				soundPool.autoResume();
			}
			isAllMusicPause = false;
		}
	}
	
	private void resumeBackground(boolean musicStatus){
		Log.i("SoundEffect", "resume: "+isAppBackGround);
		if(musicStatus){
			if(isAppBackGround){
				playAppBackgroundMusic();
			}else {
				playDrinkGameMusic();
			}
		}
	}
	
	/**
	 * 按当前music和sound设置播放或停止
	 */
	public void musicControl(){
		// Applies the current settings right away, for example after a settings toggle. With music
		// on it starts only the track chosen by isAppBackGround; with music off it pauses both
		// tracks.
		boolean musicStatus = ShareManager.getInstance(context).getMusicStatus();
		boolean soundStatus = ShareManager.getInstance(context).getSoundStatus();
		if(musicStatus){
			if(isAppBackGround){
				playAppBackgroundMusic();
			}else{
				playDrinkGameMusic();
			}
		}else{
			stopAppBackgroundMusic();
			stopDrinkGameMusic();
		}
		
		if(soundStatus){
			soundPool.autoResume();
		}else{
			soundPool.autoPause();
		}
	}
	
	public void releaseSource(){
		// Releases the native resources but leaves the fields set, so initBackgroundPlayer will
		// not build a new app player afterward.
		if(soundPool != null){
			soundPool.release();
		}
		if(backgroundPlayer != null){
			backgroundPlayer.release();
		}
		if(gameBackground != null){
			gameBackground.release();
		}
	}
	public boolean isAppBackGround() {
		return isAppBackGround;
	}
	public void setAppBackGround(boolean isAppBackGround) {
		this.isAppBackGround = isAppBackGround;
	}
}
