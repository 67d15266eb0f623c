/*
 * Registration screen that checks an email-style username, an alphanumeric password and the
 * agreement box, then passes the credentials to RegisterService with a TwoHttpResultCallBack that
 * handles the rest of the flow. A guest sign-in path gets a user through TwoGuestSignInService. It
 * keeps that user and its auth cookie in static fields shared by every instance, and fills the
 * username box from the returned uid. The static fields are written into the saved-state bundle
 * and rebuilt from it, so the prefilled username survives the activity being recreated. Back, by
 * button or key, always opens LoginActivity and finishes this screen.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.services.RegisterService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TowBaseActivity implements
		android.view.View.OnClickListener {

	private TextView agreementBtn;

	private Button backBtn;
	private Button registerBtn;
	private EditText usernameText;
	private EditText passwordText;
	private CheckBox agreeCheckBox;
	/**
	 * Created in onCreate, so generateUserName can only run after onCreate.
	 */
	private TwoGuestSignInService guestSignInService;
	/**
	 * Static, so the guest user and cookie outlive this instance and are seen by any later
	 * RegisterActivity; they are set together, either by a successful guest sign-in or by
	 * restoring saved state.
	 */
	private static TwoUser user = null;
	private static String cookie = null;

	public RegisterActivity() {
	}

	/**
	 * Signs in with a fresh random key and, on code A00000, stores the cookie and user from the
	 * response and sets the username to "s" plus the uid plus a fixed domain. The dialog is hidden
	 * on both success and failure. A missing key stops parsing at that point, and the
	 * JSONException is only printed.
	 */
	private void generateUserName() {
		showDialog("正在加載");
		UUID uuid = UUID.randomUUID();
		// A random UUID with its four dashes removed gives a 32-character hex key.
		String uuidKey = uuid.toString().replace("-", "");
		guestSignInService.postSignIn(uuidKey, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hiddenDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				hiddenDialog();
				try {
					JSONObject response = new JSONObject(content);
					if ("A00000".equals(response.getString("code"))) {
						JSONObject data = response.getJSONObject("data");

						cookie = data.getString("authcookie");
						user = new TwoUser();

						JSONObject userinfoJson = data.getJSONObject("userinfo");
						user.uid = userinfoJson.getString("uid");
						user.face = userinfoJson.getString("icon");
						user.name = userinfoJson.getString("user_name");
						user.email = userinfoJson.getString("email");
						user.nickName = userinfoJson.getString("nickname");
						
						usernameText.setText("s"+user.uid+"@acme-play.example");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * True when the press lies beyond the decor view by more than the window touch slop on any
	 * side; for example, with a slop of 16 and a width of 800, x = 820 is outside and x = 810 is
	 * not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Checks email, then password, then agreement, and toasts only the first failure, so each tap
	 * shows one message. The email pattern accepts word runs joined by - or . around one @, so
	 * a.b@c-d.com passes and ab@cd fails. The password must be 6 to 16 ASCII letters or digits, so
	 * abc12 (5 characters) and abc_123 fail.
	 */
	private boolean verificationUserInfo(String username, String password) {
		boolean flag = false;
		if ("".equals(username) || username == null || !username.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
			GeneraryUsing.showToast(RegisterActivity.this, "親，郵箱是不是寫錯啦?" );
		} else if ("".equals(password) || password == null || !password.matches("^[0-9a-zA-Z]{6,16}$")) {
			GeneraryUsing.showToast(RegisterActivity.this, "親，密碼必須為6-16位數字/字母哦"  );
		} else if (!agreeCheckBox.isChecked()) {
			GeneraryUsing.showToast(RegisterActivity.this, "請同意用戶服務協議");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		if (agreementBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					AgreementActivity.class);
			startActivity(intent);
		} else if (registerBtn.getId() == v.getId()) {
			// The network check comes first, so an offline tap shows one toast and never validates
			// or posts anything.
			if (!GeneraryUsing.isNetworkAvailable(this)) {
				GeneraryUsing.showToast(RegisterActivity.this, "當前網絡不可用,請檢查網絡設置");
				return;
			}

			String username = usernameText.getEditableText().toString();
			String password = passwordText.getEditableText().toString();
			if (verificationUserInfo(username, password)) {
				// The dialog is shown before the callback is built because the callback receives
				// the shared dialog field, which showDialog creates on first use.
				showDialog("正在注冊");
				TwoHttpResultCallBack callBack = new TwoHttpResultCallBack(
						RegisterActivity.this, username, password, dialog,
						5);
				// Stored in the inherited registerService field, replacing any earlier one on each
				// valid tap.
				registerService = new RegisterService(callBack);
				registerService.register(username, password);
			}
		} else if (backBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			RegisterActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_register"));
		guestSignInService = new TwoGuestSignInService();
		agreementBtn = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"register_agreement"));
		agreementBtn.setOnClickListener(this);

		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"register_back"));
		backBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"two_register_register"));
		registerBtn.setOnClickListener(this);

		usernameText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"register_username"));
		passwordText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"register_password"));

		agreeCheckBox = (CheckBox) findViewById(TwoResourcesUtil.getViewID(this,
				"register_agree"));
		
		if (savedInstanceState == null) {
			if (user != null) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens LoginActivity and finishes this screen before the event
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			RegisterActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("cookie") != null) {
			cookie = savedInstanceState.getString("cookie");
			user = new TwoUser();
			user.uid = savedInstanceState.getString("uid");
			user.face = savedInstanceState.getString("face");
			user.name = savedInstanceState.getString("name");
			user.email = savedInstanceState.getString("email");
			user.nickName = savedInstanceState.getString("nickName");
			
			usernameText.setText("s"+user.uid+"@acme-play.example");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null or blank cookie writes nothing, and a later restore then leaves the static fields
		// as they are.
		if (cookie != null && cookie.trim().length() > 0) {
			outState.putString("cookie", cookie);
			outState.putString("uid", user.uid);
			outState.putString("face", user.face);
			outState.putString("name", user.name);
			outState.putString("email", user.email);
			outState.putString("nickName", user.nickName);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an ACTION_DOWN outside the window plus slop is consumed; every other event keeps
		// the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
