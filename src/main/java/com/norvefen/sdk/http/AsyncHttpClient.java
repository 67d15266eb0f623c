/*
 * Empty subclass of the android-async-http client, used by the SDK's own requests.
 */
package com.norvefen.sdk.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
