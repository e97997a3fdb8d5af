// Stand-in for the MP3 encoder demo's Mp3EncodeClient: records the microphone to MP3 with the pure-Java jump3r encoder.
package com.example.mp3encodedemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3EncodeClient {

	private static final int SAMPLE_RATE = 44100;

	private volatile boolean recording;
	private Thread thread;

	public void start() {
		recording = true;
		thread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		});
		thread.start();
	}

	public void stop() {
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void record() {
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcm.length));
		try {
			OutputStream out = new FileOutputStream(Settings.filePaht);
			try {
				audioRecord.startRecording();
				while (recording) {
					int read = audioRecord.read(pcm, 0, pcm.length);
					if (read > 0) {
						out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
					}
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
			encoder.close();
		}
	}
}
