// Stand-in for Umeng's MobclickAgent: page sessions are timed and logged on the device, no network.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

	private static long resumedAt;

	public static void onResume(Context context) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", context.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - resumedAt) + "ms");
	}
}
