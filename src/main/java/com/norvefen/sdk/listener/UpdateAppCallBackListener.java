/*
 * Generic callback for the update check, passing a status code and a result of any type.
 */
package com.norvefen.sdk.listener;

/**
 * 更新检查的异步回调，code 为 TwoResultCode 中的状态码
 */
public interface UpdateAppCallBackListener<T> {
	void asynCallBack(int code, T result);
}
