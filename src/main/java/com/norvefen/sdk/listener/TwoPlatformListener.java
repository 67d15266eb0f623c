package com.norvefen.sdk.listener;

import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.services.TwoUser;

/**
 * 游戏接收平台回调，按需覆写
 */
public class TwoPlatformListener {

	/** 离开平台界面 */
	public void leavePlatform() {
	}

	/** 登录结果 1 成功 0 失败 */
	public void loginResult(int code, TwoUser user) {
	}

	/** 注销 */
	public void logout() {
	}

	/** 支付结果 1 成功 0 失败 */
	public void paymentResult(int code, String message) {
	}

	/** Google Play 支付结果 */
	public void googlepaymentResult(int code, String message, Purchase purchase) {
	}
}
