/*
 * Carries a single errorCode value, read through its getter.
 */
package com.norsario.xueban.lib.model;

public class RegisterInfo {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
