/*
 * Sends info and error messages to Android Log only while MiContent.isShowLog is true, so one flag
 * silences all of them.
 */
package com.velrotro.mizone.util;

import android.util.Log;

import com.velrotro.mizone.content.MiContent;

/**
 * Debug工具类
 */
public class  MLog {
	
	public static void i(String tag,String info){
		if(MiContent.isShowLog){
			Log.i(tag, info);
		}
	}
	
	public static void e(String tag,String e){
		if(MiContent.isShowLog){
			Log.e(tag, e);
		}
	}
	
}
