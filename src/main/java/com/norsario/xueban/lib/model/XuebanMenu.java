/*
 * A named menu holding a list of XuebanBean entries; menu is the only field with a setter.
 */
package com.norsario.xueban.lib.model;

import java.util.List;

public class XuebanMenu {

	private String menu;
	private List<XuebanBean> beans;

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public List<XuebanBean> getBeans() {
		return beans;
	}
}
