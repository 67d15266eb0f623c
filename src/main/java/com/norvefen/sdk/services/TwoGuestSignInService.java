/*
 * Logs in a guest account tied to a per-device key, then opens the bind dialog. passportUser reads
 * a passport answer into a TwoUser and is also used for registration in TwoHttpResultCallBack. The
 * guest state lives both in the static GUESTISLOGIN and in a saved flag, and the two are set
 * together. SignIn needs the Context constructor, because the no-argument one leaves context null;
 * that one suits only postSignIn and setEmailAndPassword.
 */
package com.norvefen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvefen.sdk.TowBaseActivity;
import com.norvefen.sdk.TwoBindDialog;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.GeneraryUsing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 游客登录：以本机设备标识登录游客账号，之后可绑定邮箱
 */
public class TwoGuestSignInService {

	/** 当前是否为游客登录 */
	public static boolean GUESTISLOGIN = false;

	private Context context;

	public TwoGuestSignInService() {
	}

	public TwoGuestSignInService(Context context) {
		this.context = context;
	}

	/** 以本机登录游客账号，成功后提示绑定 */
	public void SignIn() {
		String deviceKey = GeneraryUsing.getMacId(context);
		// With no stored key, a random UUID without dashes (32 hex characters) is made and saved,
		// so later sign-ins on this device reach the same guest account.
		if ("".equals(deviceKey)) {
			deviceKey = UUID.randomUUID().toString().replace("-", "");
			GeneraryUsing.setMacId(context, deviceKey);
		}
		postSignIn(deviceKey, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				GeneraryUsing.showToast(context, "登錄失敗");
				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject response = new JSONObject(content);
					// A code other than A00000 goes through onFailure, so the user gets the same
					// toast and ERRORLOGIN as on a network error.
					if (!"A00000".equals(response.getString("code"))) {
						onFailure(null, content);
						return;
					}
					// The user and guest state are stored before the bind dialog opens and the SDK
					// activity closes.
					LoginService.setLoginUserInfo(passportUser(response.getJSONObject("data")));
					GUESTISLOGIN = true;
					GeneraryUsing.setGuestFlag(context, true);
					GeneraryUsing.setFisrtBoot(context, false);
					context.startActivity(new Intent(context, TwoBindDialog.class));
					if (context instanceof TowBaseActivity) {
						((Activity) context).finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON also ends as a failed login.
					onFailure(e, content);
				}
			}
		});
	}

	/** 通行证答复的 data {"authcookie":..,"userinfo":{"uid","icon","user_name","email","nickname"}}：记下 cookie，返回用户 */
	public static TwoUser passportUser(JSONObject data) throws JSONException {
		// getString throws on any missing field, so no partial user is returned; the cookie is
		// written last and stays unchanged when a field is missing.
		JSONObject userinfo = data.getJSONObject("userinfo");
		TwoUser user = new TwoUser();
		user.uid = userinfo.getString("uid");
		user.face = userinfo.getString("icon");
		user.name = userinfo.getString("user_name");
		user.email = userinfo.getString("email");
		user.nickName = userinfo.getString("nickname");
		TwoGameApi.iQiyiAuthCookie = data.getString("authcookie");
		return user;
	}

	/** 以设备标识登录游客账号 */
	public void postSignIn(String deviceKey, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("device", deviceKey);
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		new AsyncHttpClient().post(TwoGameApi.GUESTSIGNINURL, params, handler);
	}

	/** 游客账号绑定邮箱和密码 */
	public void setEmailAndPassword(String cookie, String email, String password,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("authcookie", cookie);
		params.put("email", email);
		params.put("passwd", password);
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		new AsyncHttpClient().post(TwoGameApi.GUESTBINDURL, params, handler);
	}
}
