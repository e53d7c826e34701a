package com.talmetra.arena.controller;

import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.net.async.RequestParams;

public class TopController {

	/**
	 * Asks for the ranking of subject subjectID. hander receives the list asynchronously.
	 */
	public void getTop(AsyncHttpResponseHandler hander, int subjectID) {
		RequestParams reParams = new RequestParams();
		reParams.put("subjectID", "" + subjectID);

		BaseHttp.client().get("http://api.quizserver.example:8080/ilesson-lei/servlet/UserTopServlet", reParams, hander);
	}
}
