package com.talmetra.arena.module;

/**
 * The user's name and registration code, sent by UserController.UserReg.
 */
public class UserModule {

	private String userName;
	private String userRegCode;

	public UserModule(String userName, String userRegCode) {
		this.userName = userName;
		this.userRegCode = userRegCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserRegCode() {
		return userRegCode;
	}
}
