package com.velrotro.mizone.share.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Util {

	/** The bitmap as PNG bytes; recycles it if asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/** len bytes of the file from offset, or null when they cannot be read. */
	public static byte[] readFromFile(String fileName, int offset, int len) {
		byte[] bytes = new byte[len];
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try {
				file.seek(offset);
				file.readFully(bytes);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bytes;
	}
}
