/*
 * Holds the payment settings as static state and provides the entry points that open the charge
 * center. Both TwoPayment overloads follow the same path: check that the SDK is initialised, store
 * the listener, and send guest users to account binding. Otherwise they validate the role and
 * server ids, write them into TwoUserManager, and start ChargeCenterActivity if a user is logged
 * in. loadingPaymentType builds a built-in channel JSON from the rate and unit strings, so those
 * must be set before it runs. When that JSON's status is open, it sets the limits, saves the
 * channel array to SharedPreferences and notifies the handler, and getPaymentConfig reads that
 * saved array back.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.norvefen.sdk.BindAccountActivity;
import com.norvefen.sdk.ChargeCenterActivity;
import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.PaymentMoneyException;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoPaymetManager {

	/**
	 * 充值功能状态 PAYMENT_STATUS- 0:未初始化充值设置 ; 1:开启充值 ; 2:关闭充值 ; 3:充值维护更新中 ;
	 **/
	public static final int PAYMENT_STATUS_INIT = 0;
	public static final int PAYMENT_STATUS_OPEN = 1;
	public static final int PAYMENT_STATUS_CLOSE = 2;
	public static final int PAYMENT_STATUS_WATTING = 3;
	/**
	 * The message "what" value that loadingPaymentType sends to the handler once the channel
	 * config has been saved.
	 */
	public static final int PAYMENT_CONFIG = 50;

	/** 充值默认配置 **/
	public static int PAYMENT_STATUS = PAYMENT_STATUS_INIT;
	/**
	 * These defaults are overwritten by loadingPaymentType when its JSON status is open, for
	 * example MIN_MONEY "1" turns 0.1 into 1.0.
	 */
	public static double PAYMENT_MIN_MONEY = 0.1;
	public static int PAYMENT_MAX_MONEY = 99999;
	public static int PAYMENT_DEFAULT_MONEY = 0;
	private static String paymentConfig = "";

	/**
	 * The rate and unit strings below are spliced verbatim into the JSON text in
	 * loadingPaymentType, so they must hold their final values before it is called.
	 */
	public static String OUTpay = "";
	public static String USD_BI_PER = "";
	public static String MYCARD_BI_PER = "";
	public static String MOL_BI_PER = "";
	public static String FUN_BI_PER = "";
	public static String OUT_GAMEPOINT_UNIT = "";

	/** 是否隐藏充值 **/
	public static boolean isHiddenPruchase = false;

	/** 充值通道名称 **/
	public static final String ALIPAYSECURE = "ALIPAYSECURE";
	public static final String ALIPAYWAP = "ALIPAYWAP";
	public static final String TENPAYWAP = "TENPAYWAP";
	public static final String BYPAY = "BYPAY";
	public static final String MO9 = "MO9";
	public static final String MYCARDKM = "MYCARDKM"; // MyCard实体卡

	public static final String LTCZKHT = "LTCZKHT";
	public static final String YDCZKHT = "YDCZKHT";

	public static final String TWOZHUANDIAN = "TWOZHUANDIAN"; // 自有转点

	/** 各充值通道的 ID **/
	public static final String ALIPAYSECURE_ID = "5604";
	public static final String ALIPAYWAP_ID = "5603";
	public static final String TENPAYWAP_ID = "5652";
	public static final String LTCZKHT_ID = "5256";
	public static final String YDCZKHT_ID = "5255";
	public static final String BYPAY_ID = "5951";
	public static final String MO9_ID = "5952";
	public static final String MYCARDKM_ID = "mycard_ingame"; // MyCard实体卡
																// ID
	public static final String TWOZHUANDIAN_ID = "fun_point"; // 自有转点
																// ID

	/**
	 * 游戏直调 SDK 自定义金额充值 ; 返回结果码
	 */
	public static int TwoPayment(Context context, int money, String roleId,
			String serverId, String custom, TwoPlatformListener listener) {
		int return_code = 0;
		// When the SDK is not initialised, nothing else runs: the listener is not stored and
		// INITSDKERROR is returned.
		if (TwoConfigManager.isInitSDK()) {
			if (TwoConfigManager.isDebug) {
				Log.i("two-sdk", "twoPayment money");
			}
			// The listener is stored before the guest check, so it is kept on the guest path too.
			TwoConfigManager.setListener(listener);

			// 遊客登入 , 支付前需要進入綁定帳號
			if (TwoGuestSignInService.GUESTISLOGIN) {
				// On the guest path nothing is validated and no ids are stored; the caller gets
				// TWOGUESTLOGIN after the bind screen is started.
				GeneraryUsing.showToast(context, "遊客儲值前需綁定賬號");
				Intent intent = new Intent(context, BindAccountActivity.class);
				context.startActivity(intent);
				return_code = TwoResultCode.TWOGUESTLOGIN;
			} else {
				try {
					// The checks run in this order and the first failure jumps to its catch. A bad
					// server id therefore leaves ROLE_ID already updated while the server id
					// fields keep their old values.
					DataVerification.verifyPayment(money);
					DataVerification.verifyRoleId(roleId);
					TwoUserManager.ROLE_ID = roleId;
					// Exactly one of SERVER_ID and DEV_SERVER_ID receives the verified id, and the
					// other is cleared to "", depending on whether the context is treated as a dev
					// server.
					if (TwoConfigManager.verifyServerIdIsDev(context)) {
						TwoUserManager.SERVER_ID = "";
						TwoUserManager.DEV_SERVER_ID = DataVerification
								.verifyServerId(serverId);
					} else {
						TwoUserManager.DEV_SERVER_ID = "";
						TwoUserManager.SERVER_ID = DataVerification
								.verifyServerId(serverId);
					}

					// SUCCESSCODE is returned whether or not a user is logged in; a logged-out
					// caller only sees the toast.
					if (LoginService.isLogin()) {
						Intent intent = new Intent(context,
								ChargeCenterActivity.class);
						intent.putExtra("isLeavePlatform", true);
						intent.putExtra("uid", LoginService.getUser().uid);
						// The amount travels as a string extra, for example 150 becomes "150", and
						// uid comes from the logged-in user rather than from the caller.
						intent.putExtra("money", String.valueOf(money));
						intent.putExtra("customParameter", custom);
						context.startActivity(intent);
					} else {
						GeneraryUsing.showToast(context, "儲值前請先登錄");
					}
					return_code = TwoResultCode.SUCCESSCODE;// 成功;
				} catch (PaymentMoneyException e) {
					e.printStackTrace();
					return_code = TwoResultCode.PAYMENTMONEYERROR;// 充值金额错误
				} catch (RoleIdException e) {
					e.printStackTrace();
					return_code = TwoResultCode.ROLERIDERROR;// 角色ID错误
				} catch (ServerIdException e) {
					e.printStackTrace();
					return_code = TwoResultCode.SERVERIDERROR;// 游戏区ID错误
				}
			}
		} else {
			return_code = TwoResultCode.INITSDKERROR;// 未初始化
		}
		return return_code;
	}

	/**
	 * 按渠道开关打开充值中心 ; 返回结果码
	 */
	public static int TwoPayment(Context context, String gameName, String uid,
			String serverId, String roleId, Map<String, Integer> map,
			String money, String customParameter, TwoPlatformListener listener) {
		// These channel switches are copied into ChargeCenterActivity before the init check, so
		// they change even when INITSDKERROR is returned. A key missing from the map yields null
		// from map.get.
		ChargeCenterActivity.MCD = map.get("MCD");
		ChargeCenterActivity.MCDCARD = map.get("MCDCARD");
		ChargeCenterActivity.FUN = map.get("FUN");
		ChargeCenterActivity.PALPAY = map.get("PALPAY");
		ChargeCenterActivity.GOOGLEPLAY = map.get("GOOGLEPLAY");
		ChargeCenterActivity.MOL = map.get("MOL");
		ChargeCenterActivity.MOL_WALLET = map.get("MOL_WALLET");

		int returnCode = 0;
		if (TwoConfigManager.isInitSDK()) {
			TwoConfigManager.setListener(listener);

			// 遊客登入 , 支付前需要進入綁定帳號
			if (TwoGuestSignInService.GUESTISLOGIN) {
				GeneraryUsing.showToast(context, "遊客儲值前需綁定賬號");
				Intent intent = new Intent(context, BindAccountActivity.class);
				context.startActivity(intent);
				returnCode = TwoResultCode.TWOGUESTLOGIN;
			} else {
				try {
					// This overload skips the amount check and forwards money as given, and it
					// uses the caller's uid instead of LoginService's user.
					DataVerification.verifyRoleId(roleId);
					TwoUserManager.ROLE_ID = roleId;

					if (TwoConfigManager.verifyServerIdIsDev(context)) {
						TwoUserManager.SERVER_ID = "";
						TwoUserManager.DEV_SERVER_ID = DataVerification
								.verifyServerId(serverId);
					} else {
						TwoUserManager.DEV_SERVER_ID = "";
						TwoUserManager.SERVER_ID = DataVerification
								.verifyServerId(serverId);
					}

					if (LoginService.isLogin()) {
						Intent intent = new Intent(context,
								ChargeCenterActivity.class);
						intent.putExtra("isLeavePlatform", true);
						intent.putExtra("gameName", gameName);
						intent.putExtra("uid", uid);
						intent.putExtra("money", money);
						// Here customParameter travels under "unit", unlike the int-amount overload.
						intent.putExtra("unit", customParameter);
						context.startActivity(intent);
					} else {
						GeneraryUsing.showToast(context, "儲值前請先登錄");
					}
					returnCode = TwoResultCode.SUCCESSCODE;// 成功;
				} catch (RoleIdException e) {
					e.printStackTrace();
					returnCode = TwoResultCode.ROLERIDERROR;// 角色ID错误
				} catch (ServerIdException e) {
					e.printStackTrace();
					returnCode = TwoResultCode.SERVERIDERROR;// 游戏区ID错误
				}
			}
		} else {
			returnCode = TwoResultCode.INITSDKERROR;// 未初始化
		}
		return returnCode;
	}

	/** 获取充值配置 **/
	public static String getPaymentConfig(Context context) {
		// While the status is init or open, each call rereads the saved string. For close or
		// waiting, the last in-memory value is returned unchanged.
		if (PAYMENT_STATUS == PAYMENT_STATUS_INIT
				|| PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
			SharedPreferences paymentConfigSP = context.getSharedPreferences(
					"twogame_payment_config.data", Context.MODE_PRIVATE);
			// Returns "" when nothing has been saved yet.
			paymentConfig = paymentConfigSP.getString("paymentConfig", "");
		}
		return paymentConfig;
	}

	/** 加载内置的充值渠道配置 **/
	public static void loadingPaymentType(Context context, Handler handler) {
		JSONObject data = null;
		try {
			// The channel list is built in code rather than fetched. Its STATUS "1" makes the open
			// branch below run. QUDAO holds five entries, and the second is an object wrapping a
			// "czk" array.
			data = new JSONObject(
					"{\"STATUS\":\"1\",\"MIN_MONEY\":\"1\",\"DEFAULT_MONEY\":\"0\",\"MAX_MONEY\":\"99999\",\"QUDAO\":[{\"QUDAO_ID\":\"mycard_payment\",\"QUDAO_NAME\":\"MyCard會員轉點\",\"PAY_TYPE\":\"mycard_payment\",\"PAY_MONEY\":\"50,100,150,300,500,1000,1500,2000,3000,5000\",\"BI_PER_RMB\":\""
							+ MYCARD_BI_PER
							+ "\",\"QUDAO_PIC\":\"http:\\/\\/pay.game.example\\/style\\/ios\\/img\\/cft.jpg\",\"DLINK\":\"close\",\"BI_NAME\":\""
							+ OUT_GAMEPOINT_UNIT
							+ "\"},{\"czk\":[{\"QUDAO_ID\":\"mycard_ingame\",\"QUDAO_NAME\":\"MyCard實體卡\",\"PAY_TYPE\":\"mycard_ingame\",\"PAY_MONEY\":\"50,150,300,350,400,450,500,1000,1500,2000,3000,5000\",\"BI_PER_RMB\":\""
							+ MYCARD_BI_PER
							+ "\",\"QUDAO_PIC\":\"http:\\/\\/pay.game.example\\/style\\/ios\\/img\\/cft.jpg\",\"DLINK\":\"close\",\"BI_NAME\":\""
							+ OUT_GAMEPOINT_UNIT
							+ "\"}]},{\"QUDAO_ID\":\"fun_point\",\"QUDAO_NAME\":\"Fun點轉儲\",\"PAY_TYPE\":\"fun_point\",\"PAY_MONEY\":\"300,1500,3000,6000,15000,30000\",\"BI_PER_RMB\":\""
							+ FUN_BI_PER
							+ "\",\"QUDAO_PIC\":\"http:\\/\\/pay.game.example\\/style\\/ios\\/img\\/cft.jpg\",\"DLINK\":\"close\",\"BI_NAME\":\""
							+ OUT_GAMEPOINT_UNIT
							+ "\"},{\"QUDAO_ID\":\"banktransfer\",\"QUDAO_NAME\":\"paypal在線支付\",\"PAY_TYPE\":\"banktransfer\",\"PAY_MONEY\":\"0.99,4.99,9.99,19.99,49.99,99.99\",\"BI_PER_RMB\":\""
							+ USD_BI_PER
							+ "\",\"QUDAO_PIC\":\"http:\\/\\/pay.game.example\\/style\\/ios\\/img\\/cft.jpg\",\"DLINK\":\"close\",\"BI_NAME\":\""
							+ OUT_GAMEPOINT_UNIT
							+ "\"},{\"QUDAO_ID\":\"google在线支付\",\"QUDAO_NAME\":\"google play在線支付\",\"PAY_TYPE\":\"mycard_billing\",\"PAY_MONEY\":\"0.99,4.99,9.99,19.99,49.99,99.99\",\"BI_PER_RMB\":\""
							+ USD_BI_PER
							+ "\",\"QUDAO_PIC\":\"http:\\/\\/pay.game.example\\/style\\/ios\\/img\\/cft.jpg\",\"DLINK\":\"close\",\"BI_NAME\":\""
							+ OUT_GAMEPOINT_UNIT + "\"}]}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (TwoConfigManager.isDebug) {
			Log.i("twotwo-sdk", "loadingPaymentType => " + data.toString());
		}

		if (data.has("STATUS")) {
			try {
				// getInt converts the string "1" to the integer 1, which matches
				// PAYMENT_STATUS_OPEN.
				PAYMENT_STATUS = data.getInt("STATUS");
				if (PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
					if (TwoConfigManager.isDebug) {
						Log.i("twotwo-sdk", "loadingPaymentType => 充值开放！");
					}

					// The limits are stored as strings and getInt parses them: "1", "99999" and
					// "0" here.
					PAYMENT_MIN_MONEY = data.getInt("MIN_MONEY");
					PAYMENT_MAX_MONEY = data.getInt("MAX_MONEY");
					PAYMENT_DEFAULT_MONEY = data.getInt("DEFAULT_MONEY");

					// getString on the QUDAO array returns its JSON text. That text is what gets
					// persisted and what getPaymentConfig later returns.
					paymentConfig = data.getString("QUDAO");
					SharedPreferences paymentConfigSP = context
							.getSharedPreferences(
									"twogame_payment_config.data",
									Context.MODE_PRIVATE);
					// commit writes synchronously, so the save is finished before the handler is
					// notified, and a receiver that calls getPaymentConfig reads the new value.
					paymentConfigSP.edit()
							.putString("paymentConfig", paymentConfig).commit();

					// The handler is optional; with null, the config is still saved but no message
					// is sent.
					if (handler != null) {
						handler.sendEmptyMessage(PAYMENT_CONFIG);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
