/*
 * Shows a modal dialog naming the remembered account, counts down, and then logs that account in
 * unless the user taps to switch accounts. setUserName and setLoginType must be called before
 * show, because onShow reads both. onShow starts a one-second Handler countdown. Types 0 and 6 end
 * in dealAutoLogin with the stored password, and types 1 to 4 end in getUserInfo posting the auth
 * cookie. Both hand the result to a TwoHttpResultCallBack that holds this dialog.
 */
package com.norvefen.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TwoLoginDialog extends Dialog implements View.OnClickListener {

	private TextView currentAccount;
	private TextView accountType;
	private TextView waitTime;
	private Button changeAccountLogin;
	private Context context;
	/**
	 * Seconds left. It is reloaded from TwoUserManager.getDelayTime on each show and decremented
	 * once per tick.
	 */
	private int delayCount = 0;
	/**
	 * onClick clears this, so a countdown tick already queued no longer starts dealAutoLogin or
	 * getUserInfo.
	 */
	private boolean isDelayLogin;
	/**
	 * Set by setLoginType; chooses the account label and the kind of countdown message in onShow.
	 */
	private int type;

	public TwoLoginDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TwoLoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private String userName;
	private TwoHttpResultCallBack callBack;

	/**
	 * Only the switch-account button is wired to this. Ticks keep being posted while delayCount is
	 * above zero, but with isDelayLogin cleared they no longer log in.
	 */
	@Override
	public void onClick(View v) {
		isDelayLogin = false;
		dismiss();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		FWOLog.w("--TWOSDK--TwoLoginDialog.onClick", "startActivity LoginActivity");
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the dialog, which must
	 * have a Looper. Each tick with delayCount above zero updates the label, decrements, and
	 * reposts itself one second later, carrying msg.obj so the user name reaches dealAutoLogin.
	 * With delayCount 3 the label shows 3, 2 and 1, and the fourth message, about three seconds
	 * after show, starts the login.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (delayCount > 0) {
					waitTime.setText("檢測賬號中..." + delayCount + "秒後自動登錄");
					delayCount--;
					Message message = new Message();
					message.what = 1;
					message.obj = msg.obj;
					handler.sendMessageDelayed(message, 1000);
				} else {
					dealAutoLogin(msg);
					// Drops any other pending kind-1 tick so the login runs once.
					handler.removeMessages(1);
				}

			} else if (msg.what == 2) {
				if (delayCount > 0) {
					waitTime.setText("檢測賬號中...");
					delayCount--;
					Message message = new Message();
					message.what = 2;
					message.obj = msg.obj;
					handler.sendMessageDelayed(message, 1000);
				} else {
					// The isDelayLogin check sits here for kind 2 because getUserInfo does not
					// check it itself, unlike dealAutoLogin.
					if (isDelayLogin)
						getUserInfo(msg);
					handler.removeMessages(2);
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TwoResourcesUtil.getLayoutId(context, "two_login_dialog"));
		FWOLog.w("--TWOSDK--TwoLoginDialog.onCreate", "setContentView two_login_dialog");
		currentAccount = (TextView) findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_current_account"));

		accountType = (TextView) findViewById(TwoResourcesUtil.getViewID(context,
				"twogame_account_type"));

		waitTime = (TextView) findViewById(TwoResourcesUtil.getViewID(context,
				"twogame_wait_time"));
		changeAccountLogin = (Button) findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_change_user"));
		changeAccountLogin.setOnClickListener(this);
		// Back presses and outside taps cannot close the dialog; only the switch button or code
		// holding the dialog can.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FWOLog.w("--TWOSDK--TwoLoginDialog.onCreate", "onShow");
				// Reset on every show, so a dialog shown again starts a fresh countdown with login
				// enabled.
				delayCount = TwoUserManager.getDelayTime();
				isDelayLogin = true;
				Message msg = new Message();
				// A type outside the listed cases, such as 5, leaves msg.what at 0. The handler
				// ignores that message, so no login starts.
				switch (type) {
				case 0:
				case 6:
					currentAccount.setText(userName);
					accountType.setText("正常帳號");
					msg.what = 1;
					// Only kind-1 messages carry the user name; kind 2 logs in by auth cookie
					// instead.
					msg.obj = userName;
					break;
				case 1:
					currentAccount.setText(userName);
					accountType.setText("百度");
					msg.what = 2;
					break;
				case 2:
					currentAccount.setText(userName);
					accountType.setText("新浪微博");
					msg.what = 2;
					break;
				case 3:
					currentAccount.setText(userName);
					accountType.setText("人人網");
					msg.what = 2;
					break;
				case 4:
					currentAccount.setText(userName);
					accountType.setText("騰訊");
					msg.what = 2;
					break;
				}
				handler.sendMessage(msg);
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
	}

	/**
	 * Runs on every focus change and starts the loading animation. The image's background must be
	 * an AnimationDrawable, or the cast fails.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView view = (ImageView) findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_loading_image"));
		AnimationDrawable anim = (AnimationDrawable) view.getBackground();
		anim.start();
	}

	/**
	 * Uses the password stored on the device for this user name. Without a network, the dialog
	 * closes, a toast explains why, and the manual LoginActivity opens. Otherwise the switch
	 * button is hidden and LoginService logs in, with callBack receiving the result together with
	 * this dialog and type.
	 */
	private void dealAutoLogin(Message msg) {
		if (isDelayLogin) {
			String userName = (String) msg.obj;
			String password = GeneraryUsing.getPasswordByUsername(context,
					userName);
			if (!GeneraryUsing.isNetworkAvailable(context)) {
				this.dismiss();
				GeneraryUsing.showToast(context, "當前網絡不可用,請檢查網絡設置");
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			} else {
				waitTime.setText("正在自動登錄中...");
				changeAccountLogin.setVisibility(View.GONE);
				callBack = new TwoHttpResultCallBack(context, userName,
						password, this, type);
				FWOLog.w("--TWOSDK--TwoLoginDialog.dealAutoLogin", "autoLogin...");
				LoginService loginService = new LoginService(callBack);
				loginService.login(context, userName, password, true);
			}
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginType(int type) {
		this.type = type;
	}

	/**
	 * Posts the auth cookie. The passport answer goes to callBack, which logs the user in; on
	 * failure, a refusal or a non-JSON reply the game also gets loginResult(0, null).
	 */
	private void getUserInfo(Message msg) {
		waitTime.setText("正在自動登錄中...");
		changeAccountLogin.setVisibility(View.GONE);
		// Unlike the callBack in dealAutoLogin, this one is built with no user name or password.
		callBack = new TwoHttpResultCallBack(context, this, type);
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("authcookie", TwoGameApi.iQiyiAuthCookie);
		params.put("business", "1");
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		client.post(TwoGameApi.iQiyiUserInfo, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error) {
						if (TwoConfigManager.isDebug)
							Log.i("LOGIN", "登錄失敗");
						if (callBack != null)
							callBack.dealRequestError("登錄失敗");
						TwoPlatform.getInstance().getListener()
								.loginResult(TwoResultCode.ERRORLOGIN, null);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject response = new JSONObject(content);
							if (callBack != null)
								callBack.dealRegisterResult(response);
							// dealRegisterResult sees every JSON reply, while the game is told of
							// a failure only when code is not A00000.
							if (!"A00000".equals(response.optString("code")))
								TwoPlatform.getInstance().getListener()
										.loginResult(TwoResultCode.ERRORLOGIN, null);
						} catch (JSONException e) {
							e.printStackTrace();
							if (callBack != null)
								callBack.dealRequestError("登錄請求異常");
							TwoPlatform.getInstance().getListener()
									.loginResult(TwoResultCode.ERRORLOGIN, null);
						}
					}

				});
	}

}
