package com.velrotro.mizone.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage; every path is relative to its root.
 */
public class FileUtils {

	private String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * Copies input into path + fileName, creating the folders. Returns the file, or null on
	 * failure.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			new File(SDPATH + path).mkdirs();
			file = new File(SDPATH + path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
