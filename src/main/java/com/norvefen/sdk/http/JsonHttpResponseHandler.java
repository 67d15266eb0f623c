/*
 * Gives JSON handlers the same pinning, through AsyncHttpResponseHandler's set, so both kinds
 * share one set.
 */
package com.norvefen.sdk.http;

import android.os.Message;

/**
 * Kept until its request has finished, as AsyncHttpResponseHandler is.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	public JsonHttpResponseHandler() {
		AsyncHttpResponseHandler.inFlight.add(this);
	}

	@Override
	protected void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what == FINISH_MESSAGE) {
			AsyncHttpResponseHandler.inFlight.remove(this);
		}
	}
}
