/*
 * Read-only record for one idiom story: id, name, image, explain text and story name, plus voices
 * for the idiom, its story and its explanation. Only getters exist, so a reflective mapper fills
 * it.
 */
package com.norsario.xueban.lib.model;

public class IdomStory {

	private int id;
	private String name;
	private String voice;
	private String storyVoice;
	private String explainVoice;
	private String storyName;
	private String explain;
	private String image;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVoice() {
		return voice;
	}

	public String getStoryVoice() {
		return storyVoice;
	}

	public String getExplainVoice() {
		return explainVoice;
	}

	public String getStoryName() {
		return storyName;
	}

	public String getExplain() {
		return explain;
	}

	public String getImage() {
		return image;
	}
}
