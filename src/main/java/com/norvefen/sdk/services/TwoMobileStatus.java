/*
 * Reports game events to the stats endpoint, each public method fixing an event name for
 * postEvent. postEvent reads the current user, the shared game, server and role ids and the stored
 * device key at call time. It only logs the server's answer.
 */
package com.norvefen.sdk.services;

import android.content.Context;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

/**
 * 向平台报告游戏事件（激活、进入游戏、打开、游客绑定）
 */
public class TwoMobileStatus {

	/**
	 * Static credentials shared with TwoGameApi, whose order hash ends with soapUser.
	 */
	public static String soapUser = "";
	public static String soapPwd = "";

	private final Context context;

	public TwoMobileStatus(Context context) {
		this.context = context;
	}

	/** 创建角色 */
	public void activateEvent() {
		postEvent("activate", "");
	}

	/** 游客创建角色 */
	public void guestActivateEvent() {
		postEvent("guest_activate", "");
	}

	/** 进入游戏 */
	public void toGameEvent() {
		postEvent("togame", "");
	}

	/** 游客进入游戏 */
	public void guestToGameEvent() {
		postEvent("guest_togame", "");
	}

	/** 打开游戏 */
	public void openWithAppId(String appId) {
		postEvent("open", appId);
	}

	/** 游客绑定账号 */
	public void guestBindEvent() {
		postEvent("guest_bind", "");
	}

	private void postEvent(final String event, String appId) {
		TwoUser user = LoginService.getUser();
		RequestParams params = new RequestParams();
		params.put("event", event);
		params.put("appid", appId);
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("serverid", TwoUserManager.SERVER_ID + TwoUserManager.DEV_SERVER_ID);
		params.put("roleid", TwoUserManager.ROLE_ID);
		// Before login the uid is sent as an empty string rather than left out.
		params.put("uid", user == null ? "" : user.uid);
		params.put("device", GeneraryUsing.getMacId(context));
		// Failures are only logged, never retried or reported to the game.
		new AsyncHttpClient().post(TwoGameApi.EVENTURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				FWOLog.i("--TWOSDK--TwoMobileStatus", event + " => " + content);
			}

			@Override
			public void onFailure(Throwable error) {
				FWOLog.w("--TWOSDK--TwoMobileStatus", event + " failed: " + error);
			}
		});
	}
}
