/*
 * Empty subclass of the android-async-http request parameters, used by the SDK's own requests.
 */
package com.norvefen.sdk.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
