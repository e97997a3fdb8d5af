/*
 * Gives the recognizer read access to a bundled SQLite fingerprint table. openDatabase copies the
 * raw musicprint resource into the app data path the first time and then opens it. getMusicEntity
 * returns the song and time rows whose freq column equals a key. isDataBaseOpen lets callers skip
 * lookups until opening has succeeded, and closeDatabase needs openDatabase to have been called
 * first.
 */
package com.velrotro.soundRecognizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.velrotro.mizone.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBManager {
	private final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.velrotro.mizone";
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	public static final String DB_NAME = "musicprint.db";
	private Context context;
	private SQLiteDatabase database;
	
	public DBManager(Context context){
		this.context = context;
	}
	/**
	 * If copying or opening fails, database is left null, and isDataBaseOpen then reports it as
	 * closed.
	 */
	public void openDatabase(){
		database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}
	
	public boolean isDataBaseOpen(){
		boolean result = false;
		if(database != null){
			result = database.isOpen();
		}
		return result;
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			// The copy happens only when no file exists, so a changed raw resource does not
			// replace a database that was copied earlier.
			if (!(new File(dbfile).exists())) {
				InputStream is = this.context.getResources()
						.openRawResource(R.raw.musicprint);
				FileOutputStream fos = new FileOutputStream(dbfile);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// Copies in chunks of up to BUFFER_SIZE bytes until read reports the end of
					// the stream.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return database;
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			// A copy cut short is not kept, so the next start copies again.
			new File(dbfile).delete();
		}
		return database;
	}
	

	public void closeDatabase(){
		// This throws if openDatabase was never called, because database is still null.
		if(database.isOpen()){
			database.close();
		}
	}
	
	public ArrayList<MusicEntity> getMusicEntity(String freqKey){
		ArrayList<MusicEntity> musicList = null;
		String sql = "SELECT * FROM MusicPrint WHERE MusicPrint.freq = ?";
		// The key is bound as a parameter, so the spaces in it need no quoting.
		Cursor cur = database.rawQuery(sql, new String[] { freqKey });
		if(cur != null){
			int Num_Music = cur.getCount();
			// A key with no rows returns an empty list rather than null; the result is null only
			// if the cursor itself is null.
			musicList = new ArrayList<MusicEntity>(Num_Music);
			String  name , time ;
			if(cur.moveToFirst()){
				if(Num_Music > 0){
					for(int i = 0; i < Num_Music; i++){
						name  = cur.getString(cur.getColumnIndex("song"));
						time = cur.getString(cur.getColumnIndex("time"));
						MusicEntity music = new MusicEntity();
						music.setSong(name);
						music.setTime(time);
						musicList.add(music);
						cur.moveToNext();
					}
					
				}
			}
			cur.close();
		}
		
		return musicList;
	}

}
