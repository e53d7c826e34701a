/*
 * Creates one AsyncHttpClient at class load and returns that same instance from every client()
 * call.
 */
package com.talmetra.arena.net;

import com.loopj.android.http.AsyncHttpClient;

public class BaseHttp {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient client() {
		return client;
	}
}
