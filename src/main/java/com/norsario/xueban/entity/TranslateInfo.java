/*
 * Outer object holding one Fanyi, so a nested JSON object maps onto it.
 */
package com.norsario.xueban.entity;

public class TranslateInfo {
	private Fanyi fanyi;

	public Fanyi getFanyi() {
		return fanyi;
	}
}
