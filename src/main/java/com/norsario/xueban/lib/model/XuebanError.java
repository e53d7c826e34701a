/*
 * Generic JSON envelope: an error code plus typed content, which callers unpack through
 * getContent.
 */
package com.norsario.xueban.lib.model;

public class XuebanError<T> {

	private int error;
	private T content;

	public int getError() {
		return error;
	}

	public T getContent() {
		return content;
	}
}
