/*
 * Holds one game mode's fixed values: its index, a duration in seconds, a count and an odds label,
 * with no setters and a toString used for logging.
 */
package com.velrotro.mizone.game.drinking.model;

public class Mode {
	
	private int id;
	
	private int sec;
	
	private int num;
	
	private String odds;

	public Mode(int id, int sec, int num, String odds) {
		super();
		this.id = id;
		this.sec = sec;
		this.num = num;
		this.odds = odds;
	}

	public int getSec() {
		return sec;
	}

	public int getNum() {
		return num;
	}

	public String getOdds() {
		return odds;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "Mode [id=" + id + ", sec=" + sec + ", num=" + num + ", odds="
				+ odds + "]";
	}
	
	
	
}
