/*
 * Shares one sound-recognition pipeline. init connects an AudioProcess to the result listener and
 * to a DBManager. startRecognition opens the database and feeds AudioProcess a microphone
 * AudioRecord, and stopRecognition closes the database and stops it, so init must come before
 * both.
 */
package com.velrotro.mizone.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velrotro.soundRecognizer.AudioProcess;
import com.velrotro.soundRecognizer.DBManager;

public class SoundRecognizeUtil {
	
	private static SoundRecognizeUtil instance = null;
	
	private DBManager dbManager;
	
	AudioProcess audioProcess;
	
	int minBufferSize;
	AudioRecord audioRecord;
	/**
	 * Capture format is 22050 Hz, mono, 16-bit PCM, and the minimum buffer size is computed for
	 * exactly this format.
	 */
	static int frequency = 22050;  
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;  
	static final int  audioEncodeing = AudioFormat.ENCODING_PCM_16BIT;  
	
	
	public static SoundRecognizeUtil getInstance (){
		if(instance == null){
			instance = new SoundRecognizeUtil();
		}
		
		return instance;
	}
	
	public void init(Context context,RecognitionResultListener recognitionListener){
		
		audioProcess = new AudioProcess();
		audioProcess.setRecognitionListener(recognitionListener);
		
		dbManager = new DBManager(context);
		audioProcess.setDbManager(dbManager);
		
	}
	
	public void startRecognition(){
		dbManager.openDatabase();
		
		minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncodeing);// 录音组件 
	    // A new AudioRecord is built on every start, sized to the smallest buffer the device
	    // allows for this format.
	    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncodeing, minBufferSize);// 录音组件
	    
	    audioProcess.start(audioRecord, minBufferSize);  
	}
	
	public void stopRecognition(){
		dbManager.closeDatabase();
		
		audioProcess.stop();
	}
	
	public void clearRecognitionTempResult(){
		audioProcess.clearSoundResultList();
	}
	
	/**
	 * Clears the shared instance, so the next getInstance returns a fresh object that needs init
	 * again.
	 */
	public void recycle(){
		if(audioProcess != null){
			audioProcess.release();
		}
		instance = null;
	}
	
	/**
	 * Receives each recognition result from AudioProcess as a string.
	 */
	public interface RecognitionResultListener{
		void onRecognitionResult(String result);
	}
}
