/*
 * One quiz question with three choices, the answer, an image, and separate audio for question and
 * answer. Only getters exist, so a reflective JSON mapper fills the fields, and names such as
 * question_mp3 must match the keys.
 */
package com.norsario.xueban.entity;

/**
 * 十万个为什么的一道题
 */
public class Why {
	private String question;
	private String itemA;
	private String itemB;
	private String itemC;
	private String answer;
	private String question_mp3;
	private String image;
	private String answer_mp3;

	public String getQuestion() {
		return question;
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

	public String getAnswer() {
		return answer;
	}

	public String getQuestion_mp3() {
		return question_mp3;
	}

	public String getImage() {
		return image;
	}

	public String getAnswer_mp3() {
		return answer_mp3;
	}
}
