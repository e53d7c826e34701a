/*
 * Wrapper pairing an errorCode with the list of ChengYu entries, read through getters only.
 */
package com.norsario.xueban.entity;

import java.util.ArrayList;

public class ChengYuResponse {
	private int errorCode;
	private ArrayList<ChengYu> datas;

	public int getErrorCode() {
		return errorCode;
	}

	public ArrayList<ChengYu> getDatas() {
		return datas;
	}
}
