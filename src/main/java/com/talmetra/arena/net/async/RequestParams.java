/*
 * Subclasses the library's RequestParams and adds nothing of its own.
 */
package com.talmetra.arena.net.async;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
