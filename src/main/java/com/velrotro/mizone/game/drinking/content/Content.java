/*
 * Holds the drinking game's shared settings: refill and drain speeds, a coin count, a recognition
 * flag, intent extra keys and the seven Mode entries. initMode overrides the speeds and rebuilds
 * modeArray from text. The other static fields are read and written directly.
 */
package com.velrotro.mizone.game.drinking.content;

import android.util.Log;

import com.velrotro.mizone.game.drinking.model.Mode;

/**
 * Index i refers to the same mode in the MODE_* constants, odds and modeArray. For example, MODE_P
 * is 6, so it pairs with "-1" and MODE7.
 */
public class Content {
	
	public static final int MODE_2 = 0;
	
	public static final int MODE_3 = 1;
	
	public static final int MODE_N = 2;
	
	public static final int MODE_4 = 3;
	
	public static final int MODE_6 = 4;
	
	public static final int MODE_NN = 5;
	
	public static final int MODE_P = 6;
	
	public static final String[] odds = {
		"2","3","n","4","6","n+","-1"
	};
	
	/**
	 * initMode replaces this value, and falls back to 0.1 when the given text is not a number.
	 */
	public static float Water_Reload_Speed = 0.1f;
	
	/**
	 * Defaults to 35 * 0.001 = 0.035, which initMode restores on text that cannot be parsed.
	 */
	public static float speed_water_out = 35 * 0.001f;
	
	public static int coin;
	
	public static Mode MODE1 = new Mode(0, 30, 6, odds[0]);
	
	public static Mode MODE2 = new Mode(1, 25, 7, odds[1]);
	
	public static Mode MODE3 = new Mode(2, 30, 8, odds[2]);
	
	public static Mode MODE4 = new Mode(3, 30, 6, odds[3]);
	
	public static Mode MODE5 = new Mode(4, 25, 7, odds[4]);
	
	public static Mode MODE6 = new Mode(5, 30, 8, odds[5]);
	
	public static Mode MODE7 = new Mode(6, 30, 6, odds[6]);	
	
	/**
	 * initMode overwrites these slots. After that, MODE1 to MODE7 still hold their startup
	 * objects, not the array's.
	 */
	public static Mode[] modeArray = new Mode[] { MODE1, MODE2, MODE3, MODE4,
			MODE5, MODE6,MODE7};
	
	
	public static boolean isRecognized = false;
	
	public static final String EXTRA_BOTTLE = "extra_bottle";
	
	public static final String EXTRA_WIN = "extra_win";
	
	public static final String EXTRA_MODE = "extra_mode";
	
	public static Mode currentMode;

	public static void initMode(String speed_Water_Reload, String speed_water_out, String modeSec, String modenNum) {
		// A null or empty argument keeps the current value.
		if (speed_Water_Reload != null && !"".equals(speed_Water_Reload)) {
			try {
				Water_Reload_Speed = Float.parseFloat(speed_Water_Reload);
			} catch (NumberFormatException e) {
				Water_Reload_Speed = 0.1f;
			}
		}
		if (speed_water_out != null && !"".equals(speed_water_out)) {
			try {
				Content.speed_water_out = Float.parseFloat(speed_water_out);
			} catch (NumberFormatException e) {
				Content.speed_water_out = 35 * 0.001f;
			}
		
		}
		// 参数格式如 "[30, 25, 30, 30, 25, 30, 30]"
		String[] second = new String[] { "30", "25", "30", "30", "25", "30", "30" };
		String[] num = new String[] { "6", "7", "8", "6", "7", "8", "7"};
		// Brackets are stripped and the text is split on commas, so "[30, 25]" gives "30" and "
		// 25". The trim below removes the spaces.
		if (modeSec != null && !"".equals(modeSec)) {
			try {
				second = modeSec.replace("[", "").replace("]", "").split(",");
			} catch (Exception e) {
			}
		}
		if (modenNum != null && !"".equals(modenNum)) {
			try {
				num = modenNum.replace("[", "").replace("]", "").split(",");
			} catch (Exception e) {
			}
		}
		if (num == null || second == null) return ;
		int sec, nums;
		// Only the first seven entries of each list are read, so each list needs at least seven
		// integers. Parse failures here are not caught, and any slots before the failing one are
		// already replaced.
		for (int i = 0; i < 7; i++) {
			sec = Integer.parseInt(second[i].trim());
			nums = Integer.parseInt(num[i].trim());
			modeArray[i] = new Mode(i, sec, nums, odds[i]);
			Log.i("GameSetting", "modeArray: " + modeArray[i].toString());
		}
	}
}
