package com.daldavel.caligo;

/**
 * One queued game event: a touch with its x and y, or a key with the game's key code and -1.
 */
public class EventItem {
	private int type;
	private int param1;
	private int param2;
	
	public EventItem(int type, int param1, int param2) {
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
	}
	
	public int getType() {
		return type;
	}
	
	public int getParam1() {
		return param1;
	}
	
	public int getParam2() {
		return param2;
	}
}
