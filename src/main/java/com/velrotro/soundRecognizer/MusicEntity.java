package com.velrotro.soundRecognizer;

/**
 * A MusicPrint match: the song and the time within it.
 */
public class MusicEntity {

	private String song;

	private String time;

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "MusicEntity [song=" + song + ", time=" + time + "]";
	}
}
