/*
 * Holds an original text and its translation, exposed through getters only.
 */
package com.norsario.xueban.entity;

public class Fanyi {
	private String org;
	private String trans;

	public String getOrg() {
		return org;
	}

	public String getTrans() {
		return trans;
	}
}
