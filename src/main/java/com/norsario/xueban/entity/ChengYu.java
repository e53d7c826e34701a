/*
 * Data holder for one idiom with only getters, so its fields are set by a reflective JSON mapper
 * and their names must match the JSON keys. Each text part (content, analyze, story, sentence,
 * opposite, similar) has a matching voice field, content's being voice; image has none.
 */
package com.norsario.xueban.entity;

/**
 * 成语：文字和对应的语音文件名
 */
public class ChengYu {
	private String content;
	private String image;
	private String analyze;
	private String story;
	private String sentence;
	private String opposite;
	private String similar;
	private String voice;
	private String analyze_voice;
	private String story_voice;
	private String sentence_voice;
	private String opposite_voice;
	private String similar_voice;

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getAnalyze() {
		return analyze;
	}

	public String getStory() {
		return story;
	}

	public String getSentence() {
		return sentence;
	}

	public String getOpposite() {
		return opposite;
	}

	public String getSimilar() {
		return similar;
	}

	public String getVoice() {
		return voice;
	}

	public String getAnalyze_voice() {
		return analyze_voice;
	}

	public String getStory_voice() {
		return story_voice;
	}

	public String getSentence_voice() {
		return sentence_voice;
	}

	public String getOpposite_voice() {
		return opposite_voice;
	}

	public String getSimilar_voice() {
		return similar_voice;
	}
}
