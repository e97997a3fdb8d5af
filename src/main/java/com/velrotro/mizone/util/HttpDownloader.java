package com.velrotro.mizone.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each call overwrites url, so one instance should not be used from several threads at once.
 */
public class HttpDownloader {
	private URL url = null;

	/**
	 * Reads the whole response body of the given URL as text, without line breaks; null on failure.
	 */
	public String download(String urlStr) {
		// readLine drops line breaks, so a body "a\nb" comes back as "ab". On any failure null is
		// returned, not the text read so far.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// No charset is given, so the platform default decodes the body.
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Downloads the URL into path + fileName.
	 * 
	 * @return 1 if the file already exists, 0 on success, -1 on failure
	 */
	public int downFile(String urlStr, String path, String fileName) {
		// Stays -1 unless write2SDFromInput returns a file.
		int result = -1;
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// Plain concatenation, so path must end with a separator: "/sdcard/x/" + "a.png" gives
			// "/sdcard/x/a.png".
			String filePath = path + fileName;
			Log.i("DownFile", filePath);
			if (fileUtils.isFileExist(filePath)) {
				return 1;
			}
			inputStream = getInputStreamFromURL(urlStr);
			File resultFile = fileUtils.write2SDFromInput(path, fileName,
					inputStream);
			if (resultFile != null) {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Opens the given URL; returns null if it cannot be opened.
	 */
	public InputStream getInputStreamFromURL(String urlStr) {

		// May return null. The caller owns the returned stream and must close it.
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
