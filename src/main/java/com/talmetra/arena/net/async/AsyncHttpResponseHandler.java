package com.talmetra.arena.net.async;

import android.os.Message;

/**
 * loopj 1.4.4 handler: callers override onStart, onFinish, onSuccess(int, Header[], String) and
 * onFailure(Throwable).
 */
public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * loopj 1.4.4 posts its messages to a Handler that holds this object only weakly, so a
	 * collected handler lost its callbacks; the posted Runnable holds it until it has run.
	 */
	@Override
	protected void sendMessage(final Message msg) {
		postRunnable(new Runnable() {
			@Override
			public void run() {
				handleMessage(msg);
			}
		});
	}
}
