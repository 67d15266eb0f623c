/*
 * Builds and sends payment orders. orderParams makes a fresh order id and the signed parameter
 * map; post sends that map to the order endpoint, or getPaymentUrl turns it into a payment page
 * query. The parameters read shared static login state from TwoUserManager, TwoPlatform and
 * TwoMobileStatus, so that state must be set before any payment call. The order id and the auth
 * cookie are mutable statics shared across the SDK.
 */
package com.norvefen.sdk.services;

import android.content.Context;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.SimpleCrypto;
import com.norvefen.sdk.util.TwoHttpClient;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台服务器的地址和请求
 */
public class TwoGameApi {

	/** SOAP 登录获取 sessionid */
	public static final String SOAPURL = "http://www.sdkvendor.example/api/soap/";
	/** SOAP sdk 登录、注册 */
	public static final String SOAPLOGINURL = "http://www.sdkvendor.example/api/soap/";
	/** 快速注册 */
	public static final String qRegisterUrl = "http://www.sdkvendor.example/customer/account/quickregister/";
	/** 支付下单 */
	public static final String PAYMENTURL = "http://www.sdkvendor.example/onlinepay/payment/pay/";
	/** 支付页面 */
	public static final String PAYMENTPAGEURL = "http://pay.acme-play.example/payment/page";
	/**
	 * Sent as return_url and also part of the order hash.
	 */
	public static final String RETURN_URL = "http://pay.acme-play.example/payment/api/return_url";

	public static final String iQiyiRegister = "http://passport.acme-play.example/apis/register";
	public static final String iQiyiUserInfo = "http://passport.acme-play.example/apis/userinfo";
	public static final String iQiyiThirdLogin = "http://passport.acme-play.example/apis/thirdlogin";
	public static final String GUESTSIGNINURL = "http://passport.acme-play.example/apis/guest/signin";
	public static final String GUESTBINDURL = "http://passport.acme-play.example/apis/guest/bind";
	/**
	 * Sent as agenttype with the guest sign-in and bind requests.
	 */
	public static final String iQiyiAgentType = "21";
	/**
	 * Set by TwoGuestSignInService.passportUser from each passport answer; empty until then.
	 */
	public static String iQiyiAuthCookie = "";

	/** 游戏事件统计 */
	public static final String EVENTURL = "http://stats.acme-play.example/event";

	public static final String FindPwdURL = "http://www.acme-play.example/findpwd";
	public static final String AboutUrl = "http://www.acme-play.example/about";
	public static final String kServiceURL = "http://www.acme-play.example/service";
	public static final String kIPhoneAgreementURL = "http://www.acme-play.example/agreement";
	public static final String googleplay = "http://www.acme-play.example/googleplay";

	/** 当前订单号，每次下单重新生成 */
	public static String ORDERID = newOrderId();

	private static String newOrderId() {
		// The id is the game id followed by the current milliseconds, so game id "12" at 1234 ms
		// gives "121234".
		return TwoUserManager.GAME_ID + System.currentTimeMillis();
	}

	/** 下单参数，hash 为各参数与 soapUser 拼接后的 MD5 */
	private static Map<String, String> orderParams(String qudaoId, String uid, double money,
			String customParameter) {
		// A new id is made even for getPaymentUrl, so after any payment call ORDERID holds that
		// call's order.
		ORDERID = newOrderId();
		// At most two decimals and no trailing zeros: 10.0 becomes "10" and 9.5 becomes "9.5".
		String amount = new DecimalFormat("#.##").format(money);
		// LinkedHashMap keeps insertion order, which fixes the order of the query string in
		// getPaymentUrl.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("amount", amount);
		params.put("email", uid);
		params.put("payment_method", qudaoId);
		params.put("outer_order_id", ORDERID);
		params.put("platform_type", "mobile");
		params.put("return_url", RETURN_URL);
		params.put("allow_new_account", "0");
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("serverid", TwoUserManager.SERVER_ID + TwoUserManager.DEV_SERVER_ID);
		params.put("roleid", TwoUserManager.ROLE_ID);
		params.put("custom", customParameter == null ? "" : customParameter);
		params.put("sessionId", TwoPlatform.two_sessionid);
		// The hash covers the amount, uid, channel, order id, platform, return url, new-account
		// flag and game id in this order, then soapUser; changing any of these values needs the
		// same change here.
		params.put("hash", SimpleCrypto.toMd5(amount + uid + qudaoId + ORDERID + "mobile" + RETURN_URL + "0"
				+ TwoUserManager.GAME_ID + TwoMobileStatus.soapUser));
		params.put("version", "sdk_v1.0");
		return params;
	}

	private static void post(Context context, Map<String, String> params, JsonHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		// Every order goes to PAYMENTURL, card orders included, and the handler gets the answer.
		new AsyncHttpClient().post(context, PAYMENTURL, requestParams, handler);
	}

	/** 提交订单，网页渠道返回支付页面地址 */
	public static void payment(Context context, String qudaoId, String uid, double money,
			String customParameter, JsonHttpResponseHandler handler) {
		post(context, orderParams(qudaoId, uid, money, customParameter), handler);
	}

	/** 点卡支付 */
	public static void paymentWithCard(Context context, String qudaoId, String uid, String cardNo,
			String cardPwd, double money, String customParameter, JsonHttpResponseHandler handler) {
		Map<String, String> params = orderParams(qudaoId, uid, money, customParameter);
		// The card fields are added after the hash is made, so the hash does not cover them.
		params.put("card_no", cardNo);
		params.put("card_pwd", cardPwd);
		post(context, params, handler);
	}

	/** 直接打开的支付页面地址 */
	public static String getPaymentUrl(Context context, String qudaoId, String uid, double money,
			String customParameter) {
		return PAYMENTPAGEURL + "?" + TwoHttpClient.buildParam(orderParams(qudaoId, uid, money, customParameter));
	}
}
