/*
 * Holds app-wide static switches, the drawable tables used to draw numbers and square backgrounds,
 * fixed TBuddy size values, and the screen width that MiApplication sets at startup.
 */
package com.velrotro.mizone.content;

import com.velrotro.mizone.R;

/**
 * App-wide switches and resource tables.
 */
public class MiContent {

	/**
	 * These switches are not final, so any code can change them for the whole process at run time.
	 */
	public static boolean isShowLog = true;

	public static boolean Debug_Model = false;

	public static boolean is_Out_Of_Wifi = false;

	public static int Sound_Recognizer_Count = 4;

	public static final int Follow_Sina = 1;

	public static final int Follow_WeiXin = 1;

	public static final String Follow_TYPE_WeiBo = "1";

	public static final String Follow_TYPE_WeiXin = "2";

	/**
	 * Index n holds the image for digit n, from 0 to 9; index 10 holds the minus sign.
	 */
	public static final int[] NUMBER = { R.drawable.scan_number_0, R.drawable.scan_number_1,
			R.drawable.scan_number_2, R.drawable.scan_number_3, R.drawable.scan_number_4,
			R.drawable.scan_number_5, R.drawable.scan_number_6, R.drawable.scan_number_7,
			R.drawable.scan_number_8, R.drawable.scan_number_9, R.drawable.scan_number_minus };

	/**
	 * Digit images only, indexed by the digit itself.
	 */
	public static final int[] RESID_YELLOW_NUM = { R.drawable.game_number0, R.drawable.game_number1,
			R.drawable.game_number2, R.drawable.game_number3, R.drawable.game_number4,
			R.drawable.game_number5, R.drawable.game_number6, R.drawable.game_number7,
			R.drawable.game_number8, R.drawable.game_number9 };

	public static final int[] SQUARE_BG = { R.drawable.square_bg_01, R.drawable.square_bg_02,
			R.drawable.square_bg_03, R.drawable.square_bg_04, R.drawable.square_bg_05,
			R.drawable.square_bg_06 };

	public static final float TBUDDY_WIDTH = 400f;

	public static final float TBUDDY_HEIGHT = 500f;

	/**
	 * 0 until MiApplication.onCreate sets it from the display metrics.
	 */
	private static int SCREEN_WIDTH;

	public static int getSCREEN_WIDTH() {
		return SCREEN_WIDTH;
	}

	public static void setSCREEN_WIDTH(int width) {
		SCREEN_WIDTH = width;
	}

	/**
	 * Puts the gift code, unencoded and as it is, at the end of a fixed link as the gift_code
	 * query value.
	 */
	public static String getShareQRCodeStr(String giftCode) {
		return "http://app.example/tbuddy/gift/?gift_code=" + giftCode;
	}
}
