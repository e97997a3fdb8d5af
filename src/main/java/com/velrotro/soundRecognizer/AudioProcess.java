/*
 * Listens to an audio stream on a worker thread and names a song once enough consecutive spectral
 * fingerprints match the same track. start launches RecordThread, which reads blocks, trims each
 * to a power of two and runs the in-place fft. It turns the three strongest band peaks between 1
 * and 8 kHz into a text key and looks that key up through the DBManager given to setDbManager.
 * Matches build up in songResultList, and when the run reaches MiContent.Sound_Recognizer_Count
 * the song name goes to the recognition listener. isRecording, startTime and songResultList are
 * shared by the caller's thread and the worker; stop ends the loop and clears the run.
 */
package com.velrotro.soundRecognizer;

import android.media.AudioRecord;
import android.util.Log;

import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.util.SoundRecognizeUtil;

import java.util.ArrayList;

public class AudioProcess {
	
	/**
	 * It is volatile so the worker loop sees stop's write and leaves after its current block.
	 */
	private volatile boolean isRecording = false;
	private AudioRecord audioRecord;
	private DBManager dbManager;

	private SoundRecognizeUtil.RecognitionResultListener recognitionListener;
	/**
	 * Lookups need setDbManager to be called with an opened DBManager beforehand; otherwise each
	 * block's lookup throws, is printed, and matches nothing.
	 */
	public void start(AudioRecord audioRecord, int minBufferSize) {
		this.audioRecord = audioRecord;
		isRecording = true;
		startTime = System.currentTimeMillis();
		RecordThread recordThread = new RecordThread(audioRecord,minBufferSize);
		recordThread.start();
	}

	/**
	 * This only lowers the flag. The worker may still finish the block it is processing, and it is
	 * the worker, not this method, that stops the AudioRecord.
	 */
	public void stop() {
		isRecording = false;
		startTime = 0;
		songResultList.clear();
	}
	
	public void clearSoundResultList(){
		if(songResultList != null){
			songResultList.clear();
		}
	}
	
	/**
	 * Call this only after the worker has left its loop, because run still calls stop on the
	 * recorder.
	 */
	public void release(){
		if(audioRecord != null){
			audioRecord.release();
		}
	}

	
	class RecordThread extends Thread {
		private AudioRecord audioRecord;
		private int minBufferSize;
		public RecordThread(AudioRecord audioRecord,int minBufferSize){
			this.audioRecord = audioRecord;
			this.minBufferSize = minBufferSize;
		}
		
		/**
		 * sampleRate 采样率，depth 参与分析的点数，startFreq~endFreq 分析的频率范围
		 */
		public String getFreqInRange(int[] iBuffer, int depth,
				int sampleRate, int startFreq, int endFreq) {
			// depth is the number of bins scanned, which is half the FFT length, and each bin
			// spans (sampleRate/2)/depth Hz.
			float curMax = 0;
			float sampleResolution = sampleRate / 2;// 最大频率

			float realResolution = sampleResolution / depth;// 每个对等分析点代表的频率值

			// Bin offsets are rounded down to even numbers. For example, depth 512 at 22050 Hz
			// gives about 21.53 Hz per bin, so 1000 Hz maps to bin 46 and 8000 Hz maps to 371,
			// which becomes 370.
			int startOffset = (int) (startFreq / realResolution);
			startOffset = startOffset - (startOffset % 2);
			int endOffset = (int) (endFreq / realResolution);

			endOffset = endOffset - (endOffset % 2);

			int quarterWidth = 0;
			int RefPoint1 = 0, RefPoint2 = 0, RefPoint3 = 0, RefPoint4 = 0;
			int positionOfMax1 = 0, positionOfMax2 = 0, positionOfMax3 = 0, positionOfMax4 = 0;
			/*
			 * 计算四等分时的坐标点
			 */
			quarterWidth = (endOffset - startOffset) / 4;
			// With offsets 46 and 370 the quarter width is 81, so the four bands end at bins 127,
			// 208, 289 and 370.
			RefPoint1 = quarterWidth + startOffset;
			RefPoint2 = (quarterWidth * 2) + startOffset;
			RefPoint3 = (quarterWidth * 3) + startOffset;
			RefPoint4 = (quarterWidth * 4) + startOffset;

			// A band's peak position changes only when a bin beats the running maximum. That
			// maximum is zeroed at each band end so the next band starts fresh. Bins after the
			// fourth band end still raise curMax but record no position.
			for (int j = startOffset; j < depth; j++) {
				if (iBuffer[j] > curMax) {
					curMax = iBuffer[j];
					// 找到四个空间里的最大值的坐标点
					if (j <= RefPoint1) {
						positionOfMax1 = j;
					} else if (j <= RefPoint2) {
						positionOfMax2 = j;
					} else if (j <= RefPoint3) {
						positionOfMax3 = j;
					} else if (j <= RefPoint4) {
						positionOfMax4 = j;
					}
				}
				if (j == RefPoint1 || j == RefPoint2 || j == RefPoint3
						|| j == RefPoint4) {
					// 初始化当前最大值为0，为下一个空间的最大值做比较
					curMax = 0;
				}
			}
			int max1Result = freqIndexToFreq(positionOfMax1, depth, sampleRate);
			int max2Result = freqIndexToFreq(positionOfMax2, depth, sampleRate);
			int max3Result = freqIndexToFreq(positionOfMax3, depth, sampleRate);
			int max4Result = freqIndexToFreq(positionOfMax4, depth, sampleRate);
			// The key is built from only the first three band peaks, each rounded down to 100 Hz
			// and separated by single spaces. It must match the text of the freq column exactly.
			return new String(max1Result + " " + max2Result + " " + max3Result);
		}

		/**
		 * Converts a bin index back to Hz and truncates it to a multiple of 100. For example, bin
		 * 100 at depth 512 and 22050 Hz gives 2153, which is returned as 2100.
		 */
		public int freqIndexToFreq(int freqIndex, int depth, int sampleRate) {
			float sampleResolution = sampleRate / 2;// 最大频率
			float realResolution = sampleResolution / depth;// 每个对等分析点代表的频率值
			int freq = (int) (freqIndex * realResolution);
			freq = freq - (freq % 100);
			return freq;
		}
		
		@Override
		public void run() {
			try {
				short[] buffer = new short[minBufferSize];
				audioRecord.startRecording();
				while (isRecording) {
					int res = audioRecord.read(buffer, 0, minBufferSize);
					// A read of fewer than two samples, including negative error codes, ends the
					// loop, so fft never receives a length of 1.
					if (res < 2) break;
					// Only the largest power-of-two prefix of the block is used; for example,
					// reading 1500 samples gives 1024.
					length = up2int(res);
					short[] tmpBuf = new short[length];
					System.arraycopy(buffer, 0, tmpBuf, 0, length);

					Complex[] complexs = new Complex[length];
					int[] outInt = new int[length];

					int maxFreq = 0;
					for (int i = 0; i < length; i++) {
						complexs[i] = new Complex(tmpBuf[i]);
					}
					fft(complexs, length);
					
					
					for (int i = 0; i < length; i++) {
						outInt[i] = complexs[i].getIntValue();
						if (outInt[i] > maxFreq) {
							maxFreq = outInt[i];
						}
					}
					// Only the lower half of the spectrum is scanned, and 22050 is passed as the
					// rate whatever the AudioRecord was configured with.
					String freqKey = getFreqInRange(outInt, length / 2, 22050, 1000, 8000);
					
					try {
						// Errors in the lookup or in matching, such as a time that does not parse,
						// are printed, and then the next block is read.
						if (dbManager.isDataBaseOpen()) {
							ArrayList<MusicEntity> musicList = dbManager.getMusicEntity(freqKey);
							if (musicList != null && musicList.size() > 0) {
								
								doGetTargetSong(musicList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				audioRecord.stop();
				
			} catch (Exception e) {
				Log.i("Rec E", e.toString());
			}
		}
		
		/**
		 * Keeps a run of hits for one song whose time values rise. For example, A at 1.0 followed
		 * by A at 2.0 grows the run to two. A following B at 3.0 is then ignored, though it would
		 * replace a run of length one.
		 */
		private void doGetTargetSong(ArrayList<MusicEntity> musicList){
			for(MusicEntity music : musicList){
				String songName = music.getSong().trim();
				if(songResultList.size() == 0){
					songResultList.add(music);
				}else{
					MusicEntity lastMusic = songResultList.get(songResultList.size() - 1);
					String listResult = lastMusic.getSong();
					if(listResult.equals(songName) && checkTimeAfter(lastMusic,music)){
						songResultList.add(music);
					}else{
						if(songResultList.size() == 1){
							songResultList.clear();
							songResultList.add(music);
						}
					}
				}
				// 对Song处理,如果超过一定数量，抛出结果
				Log.i("ResultProcess", "size: " + songResultList.size() + " content: "  + songResultList.toString());
				// A full run is reported once. The run is then cleared and startTime reset, so the
				// next resultTime is measured from this report.
				if(songResultList.size() >= MiContent.Sound_Recognizer_Count){
					long getResultTime = System.currentTimeMillis();
					long resultTime = getResultTime - startTime;
					songResultList.clear();
					startTime = getResultTime;
					Log.i("ResultSong", "resultTime: " + resultTime + " song name: " + songName);
					if(recognitionListener != null){
						recognitionListener.onRecognitionResult(songName);
					}
				}
			}
		}
	
		/**
		 * Both time strings are parsed as doubles. Equal times do not count as later, so a
		 * repeated row cannot extend the run.
		 */
		private boolean checkTimeAfter(MusicEntity lastMusic,MusicEntity currentMusic){
			boolean isAfter = false;
			String  lastTime      = lastMusic.getTime();
			String  currentTime   = currentMusic.getTime();
			double lastTimeDou =  Double.valueOf(lastTime);
			double currentTimeDou =  Double.valueOf(currentTime);
			if(currentTimeDou > lastTimeDou){
				isAfter = true;
			}
			return isAfter;
		}
	}

	
	

	/**
	 * Holds the power-of-two length of the current block, written by the worker on each read.
	 */
	private int length = 256;
	public final static float pi = 3.1415926f;
	
	private static final String Song_1 = "15 OFFICE CANT MIX";
	private static final String Song_2 = "15 OFFICE MAND MIX";
	private static final String Song_3 = "30 CANT FULLMIX";
	private static final String Song_4 = "30 MAND FULLMIX"; 

	private long startTime;
	private ArrayList<MusicEntity> songResultList = new ArrayList<MusicEntity>();
	
	
	
	
	
	
	/* 不大于 iint 的最大的2的幂 */
	private int up2int(int iint) {
		// Returns the largest power of two not above iint; for example, 1500 gives 1024, 1024
		// stays 1024, and 0 gives 0.
		int ret = 1;
		while (ret <= iint)
			ret <<= 1;
		return ret >> 1;
	}

	/* 快速傅里叶变换 */
	public void fft(Complex[] xin, int N) {
		// N must be a power of two of at least 2, since the loop below counts m = log2 N stages
		// and would not end for N = 1. The transform overwrites xin in place.
		int f = N;
		int m = 1;
		Complex w = new Complex();
		Complex t = new Complex();

		int N2 = N / 2;

		while (true) {
			f = f / 2;
			if (f == 1)
				break;
			m += 1;
		}

		int i1;
		int j = N2;
		int nm = N - 2;

		// Moves the elements into bit-reversed index order, with j tracking the reversed
		// counterpart of i, so the butterflies below can work in place.
		for (int i = 1; i <= nm; i++)
			if (i < j) {
				t = xin[j];
				xin[j] = xin[i];
				xin[i] = t;
				int k = N2;
				while (j >= k) {
					j = j - k;
					k = k / 2;
				}
				j = j + k;
			} else {
				int k = N2;
				while (j >= k) {
					j = j - k;
					k = k / 2;
				}
				j = j + k;
			}

		// Stage L combines pairs le2 apart within blocks of e2 = 2^L, using the factor cos(2πj/e2)
		// − i·sin(2πj/e2).
		for (int L = 1; L <= m; L++) {
			int e2 = (int) Math.pow(2, L);
			i1 = e2 + 1;
			int le2 = e2 / 2;
			for (j = 0; j < le2; j++) {
				float p = 2 * pi / e2;
				w.real = Math.cos(j * p);
				w.image = -1 * Math.sin(j * p);
				for (int i = j; i < N; i += e2) {
					int ip = i + le2;
					t = xin[ip].product(w);
					xin[ip] = xin[i].difference(t);
					xin[i] = xin[i].sum(t);
				}
			}
		}
	}
	
	public DBManager getDbManager() {
		return dbManager;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public SoundRecognizeUtil.RecognitionResultListener getRecognitionListener() {
		return recognitionListener;
	}

	public void setRecognitionListener(
			SoundRecognizeUtil.RecognitionResultListener recognitionListener) {
		this.recognitionListener = recognitionListener;
	}


}
