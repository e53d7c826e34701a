/*
 * Holds a question string and its integer answer, with a plain getter and setter for each.
 */
package com.talmetra.game.caculator;

public class CaculatorModel {
	
	private String mSubject;
	private int mAnswer;

	public String getmSubject() {
		return mSubject;
	}

	public void setmSubject(String mSubject) {
		this.mSubject = mSubject;
	}

	public int getmAnswer() {
		return mAnswer;
	}

	public void setmAnswer(int mAnswer) {
		this.mAnswer = mAnswer;
	}

}
