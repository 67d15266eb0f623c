/*
 * Account-binding prompt with three choices. Bind opens BindAccountActivity with a callback flag,
 * and change user opens LoginActivity. Skip, or the back key, reports the current LoginService
 * user to the platform listener as a successful login, or calls leavePlatform when there is no
 * user. Every button path finishes this activity, so it does not stay behind the screen it opens.
 * Presses outside the window are consumed.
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

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoResultCode;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwoBindDialog extends TowBaseActivity implements View.OnClickListener {

	private Button bindBtn;

	private Button unBindBtn;
	
	private Button changeUser;

	/**
	 * True when the press lies beyond the decor view by more than the window touch slop on any
	 * side.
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

	@Override
	public void onClick(View v) {
		if (bindBtn.getId() == v.getId()) {
			Intent intent = new Intent(TwoBindDialog.this,
					BindAccountActivity.class);
			// Adds the boolean extra callback=true for BindAccountActivity to read.
			intent.putExtra("callback", true);
			startActivity(intent);
			TwoBindDialog.this.finish();
		}
		if (unBindBtn.getId() == v.getId()) {
			// Skipping the bind reports SUCCESSLOGIN with the LoginService user when one exists,
			// and leavePlatform otherwise, so the listener gets exactly one of the two before this
			// screen closes.
			TwoUser user = LoginService.getUser();
			if (user != null) {
				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.SUCCESSLOGIN, user);
			} else {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
			TwoBindDialog.this.finish();
		}
		if(changeUser.getId() == v.getId()){
			Intent intent = new Intent(TwoBindDialog.this,
					LoginActivity.class);
			startActivity(intent);
			TwoBindDialog.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_bind_dialog"));
		bindBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"twogame_bind_account"));
		bindBtn.setOnClickListener(this);

		unBindBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"twogame_unbind_account"));
		unBindBtn.setOnClickListener(this);
		
		changeUser = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"twogame_change_user"));
		changeUser.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the same outcome as the skip button, so leaving by the back key still notifies the
		// platform listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TwoUser user = LoginService.getUser();
			if (user != null) {
				TwoPlatform.getInstance().getListener().loginResult(TwoResultCode.SUCCESSLOGIN, user);
			} else {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
			TwoBindDialog.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window is consumed here instead of being passed to the default
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
