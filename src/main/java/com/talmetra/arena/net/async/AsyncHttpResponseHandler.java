package com.talmetra.arena.net.async;

/**
 * loopj 1.4.4 handler: callers override onStart, onFinish, onSuccess(int, Header[], String) and
 * onFailure(Throwable).
 */
public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {
}
