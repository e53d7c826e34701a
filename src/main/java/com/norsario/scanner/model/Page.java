/*
 * Filled from the page list; both paths are relative and the reader joins them to the book
 * directory.
 */
package com.norsario.scanner.model;

/**
 * 课本的一页：图片和语音，都是相对课本目录的路径
 */
public class Page {

	private String image;
	private String voice;

	public String getImage() {
		return image;
	}

	public String getVoice() {
		return voice;
	}
}
