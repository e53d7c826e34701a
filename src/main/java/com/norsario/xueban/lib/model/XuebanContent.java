/*
 * An id and a name with a voice string and an image string, all read through getters only.
 */
package com.norsario.xueban.lib.model;

public class XuebanContent {

	private int id;
	private String name;
	private String voice;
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

	public String getImage() {
		return image;
	}
}
