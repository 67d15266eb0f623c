/*
 * Lets the current user attach an email and password to their account. onCreate reads the callback
 * extra and the logged-in user, prefills a suggested email from the uid, and prepares a
 * non-cancellable progress dialog. A bind click validates both fields locally, shows the dialog
 * and sends the request. On success, the response handler updates the user, clears the guest
 * state, stores the credentials, records a bind event and finishes. Closing by the back button or
 * back key reports loginResult with SUCCESSLOGIN when launched with the callback flag and a user
 * exists, and leavePlatform otherwise.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;

import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends TowBaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private Button bindAccount;
	private EditText userNameText;
	private EditText passwordText;
	private TwoUser user = null;

	/**
	 * Read from the "callback" intent extra, default false; on the back paths and after a
	 * successful bind, it picks loginResult over leavePlatform.
	 */
	private boolean isCallBack = false;
	/**
	 * This field, declared here, is the progress dialog the bind flow shows and dismisses.
	 */
	private TwoProgressDialog dialog;

	/**
	 * True when the touch lies farther outside the window's decor view than the scaled window
	 * touch slop. Example: with a 16 px slop, x = −10 still counts as inside, while x = −20 is
	 * out.
	 */
	private boolean isOutOfBounds(Activity aty, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(aty).getScaledWindowTouchSlop();
		final View decorView = aty.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Consuming an outside ACTION_DOWN keeps the default Activity touch handling from running,
	 * since that handling can finish a window set to close on outside touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event))
			return true;
		return super.onTouchEvent(event);
	}

	/**
	 * 验证用户名和密码是否填写正确
	 */
	private boolean verificationUserInfo(String account, String pwd) {
		boolean flag = false;
		if (account == null || !account.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
			GeneraryUsing.showToast(BindAccountActivity.this,
					"親，郵箱是不是寫錯啦?");
		} else if (pwd == null || !pwd.matches("^[0-9a-zA-Z]{6,16}$")) {
			// Passwords must be 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12"
			// and "abc_123" fail.
			GeneraryUsing.showToast(BindAccountActivity.this,
					"親，密碼必須爲6-16位數字/字母哦");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		if (backBtn.getId() == v.getId()) {
			if (isCallBack && user != null) {
				TwoPlatform.getInstance().getListener()
						.loginResult(TwoResultCode.SUCCESSLOGIN, user);

			} else {
				TwoPlatform.getInstance().getListener()
						.leavePlatform();
			}

			finish();
		}

		if (bindAccount.getId() == v.getId()) {
			final String username = userNameText.getEditableText().toString();
			final String password = passwordText.getEditableText().toString();
			if (verificationUserInfo(username, password)) {
				// The dialog is shown only after validation passes, and both callbacks dismiss it
				// before anything else.
				dialog.show();
				new TwoGuestSignInService().setEmailAndPassword(TwoGameApi.iQiyiAuthCookie,
						username, password, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								if (BindAccountActivity.this.dialog != null
								&& BindAccountActivity.this.dialog.isShowing()) {
							    BindAccountActivity.this.dialog.dismiss();
						        }
								GeneraryUsing.showToast(BindAccountActivity.this, "綁定失敗");
							}
							@Override
							public void onSuccess(int code, String content) {
								super.onSuccess(code, content);
								if (BindAccountActivity.this.dialog != null
								&& BindAccountActivity.this.dialog.isShowing()) {
							    BindAccountActivity.this.dialog.dismiss();
						        }
								try {
									JSONObject jsonObject = new JSONObject(content);
									// Any other code leaves the screen open and toasts the
									// server's msg field. A body that is not JSON, or that lacks
									// these fields, lands in the catch and is only logged.
									if("A00000".equals(jsonObject.getString("code"))){
										// The user read at creation takes the email as both name
										// and email before the platform listener is told.
										if(user != null){
                                           user.name = username;
                                           user.email = username;
                                           if(isCallBack){
                                        	   TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.SUCCESSLOGIN, user);
                                           } else {
                                        	   TwoPlatform.getInstance().getListener().leavePlatform();
                                           }
										}
										// Guest state is cleared in both the stored flag and the
										// static GUESTISLOGIN, and the credentials are saved, even
										// when no user was loaded.
										GeneraryUsing.setGuestFlag(BindAccountActivity.this, false);
										TwoGuestSignInService.GUESTISLOGIN = false;
										GeneraryUsing.saveLoginUser(BindAccountActivity.this, username, password);
										TwoMobileStatus twoMobileStatus = new TwoMobileStatus(getApplicationContext());
										twoMobileStatus.guestBindEvent();
										BindAccountActivity.this.finish();
									} else {
										GeneraryUsing.showToast(BindAccountActivity.this, jsonObject.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_bind"));

		isCallBack = this.getIntent().getBooleanExtra("callback", false);
		user = LoginService.getUser();

		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"bind_back"));
		backBtn.setOnClickListener(this);
		
		bindAccount = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"two_bind_btn"));
		bindAccount.setOnClickListener(this);
		userNameText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"bind_username"));
		passwordText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"bind_password"));
		if (user != null) {
			userNameText.setText("s" + user.uid + "@mail.example");
		}
		
		dialog = TwoProgressDialog.createDialog(this, "two_payment_progress_dialog");
	    dialog.setMessage("正在綁定");
	    dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	/**
	 * Reports to the platform listener and finishes before passing the key on, making the same
	 * choice as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if (isCallBack && user != null) {
				TwoPlatform.getInstance().getListener()
						.loginResult(TwoResultCode.SUCCESSLOGIN, user);

			} else {
				TwoPlatform.getInstance().getListener()
						.leavePlatform();
			}
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
