/*
 * Filled from the word list; Word matches on word and passes the whole record to WordImageView.
 */
package com.norsario.scanner.model;

/**
 * 生字：字、笔画图片目录（以/开头和结尾）、笔画数
 */
public class ZhWord {

	private String word;
	private String dir;
	private int bihua;

	public String getWord() {
		return word;
	}

	public String getDir() {
		return dir;
	}

	public int getBihua() {
		return bihua;
	}
}
