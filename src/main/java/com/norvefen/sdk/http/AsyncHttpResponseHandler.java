/*
 * Pins each response handler in a static set from construction until the library delivers its
 * finish message.
 */
package com.norvefen.sdk.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * android-async-http 1.4.4 reaches a handler from its answers only through a weak reference, so an
 * answer whose handler was collected before it arrived was lost. A handler is kept here until its
 * request has finished.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	/**
	 * Shared with JsonHttpResponseHandler and synchronized, since handlers can be created on any
	 * thread.
	 */
	static final Set<Object> inFlight = Collections.synchronizedSet(new HashSet<Object>());

	public AsyncHttpResponseHandler() {
		inFlight.add(this);
	}

	@Override
	protected void handleMessage(Message message) {
		super.handleMessage(message);
		// super runs first, so the finish callback itself still runs while the handler is pinned.
		if (message.what == FINISH_MESSAGE) {
			inFlight.remove(this);
		}
	}
}
