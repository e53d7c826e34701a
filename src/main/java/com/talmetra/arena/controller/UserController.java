/*
 * Wraps two HTTP GET calls for user registration, both sent through the shared BaseHttp client.
 * One sends a registration code to a check endpoint. The other sends a user name with its code to
 * a registration endpoint. Results reach the caller only through the handler it passes in.
 */
package com.talmetra.arena.controller;

import com.talmetra.arena.module.UserModule;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.net.async.RequestParams;

public class UserController {

	public void checkUserReg(String regCode, AsyncHttpResponseHandler hander) {
		RequestParams reParams = new RequestParams();
		reParams.put("regCode", regCode);

		BaseHttp.client().get("http://api.quizserver.example:8080/ilesson-lei/servlet/CheckUserRegServlet", reParams, hander);
	}

	public void UserReg(UserModule mUserModule, AsyncHttpResponseHandler hander) {
		RequestParams reParams = new RequestParams();
		reParams.put("userName", mUserModule.getUserName());
		reParams.put("regCode", mUserModule.getUserRegCode());

		BaseHttp.client().get("http://api.quizserver.example:8080/ilesson-lei/servlet/UserRegServlet", reParams, hander);
	}
}
