/*
 * Requests one poem by ID from the poem service with an HTTP GET, sending a fixed operator value
 * with the ID, and hands the response to the caller's handler.
 */
package com.talmetra.arena.controller;

import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.net.async.RequestParams;

public class PoemController {

	public void getTodayPoem(AsyncHttpResponseHandler hander, int id) {
		RequestParams reParams = new RequestParams();
		reParams.put("oprator", "5");
		reParams.put("id", "" + id);
		BaseHttp.client().get("http://api.quizserver.example:8080/ilesson-service/PoemServlet", reParams, hander);
	}
}
