package com.talmetra.arena.module;

/**
 * One quiz question with four choices; itemAnswer is "A" to "D".
 */
public class Question {

	private String questionDetail;
	private String itemA;
	private String itemB;
	private String itemC;
	private String itemD;
	private String itemAnswer;

	public String getQuestionDetail() {
		return questionDetail;
	}

	public String getItemA() {
		return itemA;
	}

	public String getItemB() {
		return itemB;
	}

	public String getItemC() {
		return itemC;
	}

	public String getItemD() {
		return itemD;
	}

	public String getItemAnswer() {
		return itemAnswer;
	}
}
