package com.talmetra.arena.module;

/**
 * One row of a subject's ranking; userTime is in milliseconds.
 */
public class UserTopModel {

	private int userID;
	private String name;
	private int userScore;
	private int top;
	private long userTime;

	public int getUserID() {
		return userID;
	}

	public String getName() {
		return name;
	}

	public int getUserScore() {
		return userScore;
	}

	public int getTop() {
		return top;
	}

	public long getUserTime() {
		return userTime;
	}
}
