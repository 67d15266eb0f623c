/*
 * Turns login and registration answers into a logged-in user. SOAP answers are scanned with
 * soapValue, passport JSON is read through TwoGuestSignInService.passportUser, and every success
 * goes through loginSuccess. One instance serves one request: it holds the dialog to close and the
 * type that decides whether third-party login data is saved. Every failure closes the dialog and
 * shows a toast.
 */
package com.norvefen.sdk.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.norvefen.sdk.TowBaseActivity;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理平台服务器的登录、注册结果
 * type: 0 账号登录, 6 快速登录(其他游戏缓存的账号), 5 注册, 1..4 第三方(百度, 新浪微博, 人人, 腾讯)
 */
public class TwoHttpResultCallBack {

	private static final String TAG = "--TWOSDK--TwoHttpResultCallBack";

	private final Context context;
	private final Dialog dialog;
	private final int type;
	private String userName;
	/**
	 * Both are null when the three-argument constructor is used, unless twotwo_reg_result fills
	 * them; loginSuccess saves whatever is here.
	 */
	private String password;

	public TwoHttpResultCallBack(Context context, String userName, String password, Dialog dialog, int type) {
		this(context, dialog, type);
		this.userName = userName;
		this.password = password;
	}

	public TwoHttpResultCallBack(Context context, Dialog dialog, int type) {
		this.context = context;
		this.dialog = dialog;
		this.type = type;
	}

	/** 第一个 &lt;name ...&gt;内容&lt;/name&gt; 的内容，没有时为 null */
	private static String soapValue(String xml, String name) {
		// The tag may carry attributes after a space and must hold plain text: an email element
		// with attributes and the text x gives x, while an element whose content holds another tag
		// does not match.
		Matcher matcher = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		return matcher.find() ? matcher.group(2) : null;
	}

	/** SDK 登录的 SOAP 结果 */
	public void dealLoginResult(String soapResponse, boolean autoLogin) {
		FWOLog.i(TAG, "dealLoginResult type: " + type);
		String fault = soapValue(soapResponse, "faultstring");
		String uid = soapValue(soapResponse, "customer_id");
		// A SOAP fault or a missing customer_id both count as failure; the fault text, when
		// present, is what the user sees.
		if (fault != null || uid == null) {
			dealRequestError(fault != null ? fault : "登錄失敗");
			// Only an automatic login reports the failure to the game; a manual one only shows the
			// toast.
			if (autoLogin) {
				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.ERRORLOGIN, null);
			}
			return;
		}
		TwoUser user = new TwoUser();
		user.uid = uid;
		user.email = soapValue(soapResponse, "email");
		user.name = user.email;
		user.nickName = soapValue(soapResponse, "firstname");
		user.face = soapValue(soapResponse, "face");
		loginSuccess(user);
	}

	/** SOAP 注册结果，成功即以新账号登录 */
	public void twotwo_reg_result(String user, String pwd, String soapResponse) {
		String fault = soapValue(soapResponse, "faultstring");
		String uid = soapValue(soapResponse, "result");
		if (fault != null || uid == null) {
			dealRequestError(fault != null ? fault : "注冊失敗");
			return;
		}
		// Storing the credentials first makes loginSuccess save the new account for later logins.
		userName = user;
		password = pwd;
		TwoUser twoUser = new TwoUser();
		twoUser.uid = uid;
		twoUser.name = user;
		twoUser.email = user;
		twoUser.nickName = user;
		loginSuccess(twoUser);
	}

	/** 通行证注册结果 {"code":"A00000","data":{"authcookie":..,"userinfo":{..}}} */
	public void dealRegisterResult(JSONObject json) {
		try {
			// Any code other than A00000 fails, showing the server's msg when present; a missing
			// code or data throws JSONException and ends in the generic message.
			if (!"A00000".equals(json.getString("code"))) {
				dealRequestError(json.optString("msg", "注冊失敗"));
				return;
			}
			loginSuccess(TwoGuestSignInService.passportUser(json.getJSONObject("data")));
		} catch (JSONException e) {
			e.printStackTrace();
			dealRequestError("注冊請求異常");
		}
	}

	/** 请求失败：关闭对话框并提示 */
	public void dealRequestError(String message) {
		FWOLog.w(TAG, "dealRequestError: " + message);
		dismissDialog();
		GeneraryUsing.showToast(context, message);
	}

	private void loginSuccess(TwoUser user) {
		// The user and credentials are stored and the guest state is cleared, both the saved flag
		// and the static, before the dialog closes, the SDK activity finishes and the listener
		// hears of success.
		LoginService.setLoginUserInfo(user);
		GeneraryUsing.saveLoginUser(context, userName, password);
		// Only types 1 to 4 save the auth cookie with the nickname; the cookie is the one
		// passportUser last stored in TwoGameApi.
		if (type >= 1 && type <= 4) {
			GeneraryUsing.saveThirdLoginUser(context, String.valueOf(type), TwoGameApi.iQiyiAuthCookie, user.nickName);
		}
		GeneraryUsing.setGuestFlag(context, false);
		TwoGuestSignInService.GUESTISLOGIN = false;
		dismissDialog();
		if (context instanceof TowBaseActivity) {
			((Activity) context).finish();
		}
		TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.SUCCESSLOGIN, user);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
