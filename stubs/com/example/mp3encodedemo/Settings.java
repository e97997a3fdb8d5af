// Stand-in for the MP3 encoder demo's Settings: where the recording is written.
package com.example.mp3encodedemo;

import java.io.File;

public class Settings {

	// java.io.tmpdir is the app's cache folder on a device.
	public static String filePaht = new File(System.getProperty("java.io.tmpdir"), "record.mp3").getPath();
}
