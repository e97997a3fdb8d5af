/*
 * Keeps one shared recorder and player for a voice clip. init must run first to store the Context
 * and create the MP3 encoder; after that, startRecording and stopRecording toggle the encoder, and
 * playRecording plays the file at recordFilePath. The recording flag makes a repeated start or
 * stop call do nothing.
 */
package com.velrotro.mizone.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.example.mp3encodedemo.Mp3EncodeClient;
import com.example.mp3encodedemo.Settings;

import java.io.File;

/**
 * 录音功能
 */
public class RecordUtil {
	
	private static RecordUtil instance = null;
	
	private Context context;
	private String dataPath;
	
	private MediaPlayer mediaPlayer;
	private String recordFilePath;
	
	private Mp3EncodeClient mp3EncodeClient;
	
	private boolean recording = false;
	private boolean isPrepared = false;

	public static RecordUtil getInstance(){
		if(instance == null){
			instance = new RecordUtil();
		}
		return instance;
	}
	
	public void init(Context context){
		this.context = context; 
		mp3EncodeClient = new Mp3EncodeClient();
		initRecordFile();
	}
	
	public void initRecordFile(){
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String rootPath = root + "/";

		// The data directory is named after this class's package under external storage; mkdir
		// creates only that last level.
		dataPath = rootPath + getClass().getPackage().getName() + "/";
		File dataDir = new File(dataPath);
		if (dataDir.exists() == false) {
			dataDir.mkdir();
		}

		// Playback and upload use the encoder's configured path, not dataPath.
		recordFilePath = Settings.filePaht;
	}
	
	public void  startRecording(float pitch){
		if(!recording){
			mp3EncodeClient.start();
			recording = true;
		}
	}
	
	public void stopRecording(){
		if(recording){
			mp3EncodeClient.stop();
			recording = false;
		}
	}
	
	public void playRecording(){
		File file = new File(recordFilePath);
		Uri uri = Uri.fromFile(file);
		if (uri != null) {
			isPrepared = false;
			// MediaPlayer.create returns an already prepared player or null, so isPrepared is true
			// exactly when creation worked, and playback then starts at once.
			mediaPlayer = MediaPlayer.create(context, uri);
			isPrepared = mediaPlayer != null;
			try {
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								isPrepared = true;
								mediaPlayer.start();
							}
						});
				if (isPrepared) {
					mediaPlayer.start();
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Reads the player made by playRecording, so it needs that call first.
	 */
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * Returns the clip length in milliseconds from the current player, or 0 before any player
	 * exists.
	 */
	public int getFileTime(){
		int duration = 0;
		if(mediaPlayer != null){
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}
	
	public void stopPlayRecord(){
		try {
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();  
				isPrepared = false;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public File getUploadRecordFile(){
		return new File(recordFilePath);
	}

}
