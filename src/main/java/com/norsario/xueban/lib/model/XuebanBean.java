/*
 * A menu entry with an id and a name, listed in XuebanMenu's beans.
 */
package com.norsario.xueban.lib.model;

public class XuebanBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
