/*
 * Wraps GifHelper for stream input. getGif returns decoded frames only when read reports status 0,
 * otherwise null, and isGif delegates detection.
 */
package com.velrotro.mizone.util;

import java.io.InputStream;

public class CommonUtil {

	public static GifHelper.GifFrame[] getGif(InputStream in) {
		GifHelper gh = new GifHelper();
		int status = gh.read(in);
		// 0 表示解码成功
		if (status == 0) {
			return gh.getFrames();
		}
		return null;
	}
	
	public static boolean isGif(InputStream in){
		GifHelper gh = new GifHelper();
		return gh.isGif(in);
	}
}
