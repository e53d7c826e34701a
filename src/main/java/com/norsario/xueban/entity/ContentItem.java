package com.norsario.xueban.entity;

/**
 * One row of MixAdapter: type 0 shows imgUrl, type 1 shows text.
 */
public class ContentItem {
	private int type;
	private String text;
	private String imgUrl;

	public ContentItem(int type, String text, String imgUrl) {
		this.type = type;
		this.text = text;
		this.imgUrl = imgUrl;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
