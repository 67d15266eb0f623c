/*
 * Inflates the e-mail layout into this LinearLayout and records the layout's declared width and
 * height in static fields. It puts the logged-in user's e-mail into the text view, and routes both
 * buttons to one click handler that asks TwofloatView to remove the window. Every view is looked
 * up by resource name at run time, so each lookup can miss and is checked before use.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * The e-mail window opened from the big floating window. It shows the account's e-mail when there
 * is one; both buttons close it.
 */
public class FloatWindowEmailView extends LinearLayout implements View.OnClickListener {
	public static int viewWidthe;
	public static int viewHeighte;
	private Context context;

	public FloatWindowEmailView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				TwoResourcesUtil.getLayoutId(context, "twogame_activity_emil"), this);
		View view = findViewById(TwoResourcesUtil.getViewID(context, "twogame_email"));
		// When the named root view is absent, the first inflated child supplies the recorded size
		// instead.
		if (view == null) {
			view = getChildAt(0);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		viewWidthe = lp.width;
		viewHeighte = lp.height;

		TextView emailText = (TextView) findViewById(TwoResourcesUtil.getViewID(context,
				"email_text"));
		TwoUser user = LoginService.getUser();
		// The text keeps whatever the layout holds unless a user is logged in with a non-blank
		// e-mail; an e-mail of only spaces counts as none.
		if (emailText != null && LoginService.isLogin() && user != null && user.email != null
				&& user.email.trim().length() > 0) {
			emailText.setText(user.email);
		}
		View okBtn = findViewById(TwoResourcesUtil.getViewID(context, "email_ok"));
		if (okBtn != null) {
			okBtn.setOnClickListener(this);
		}
		View closeBtn = findViewById(TwoResourcesUtil.getViewID(context, "email_close"));
		if (closeBtn != null) {
			closeBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		TwofloatView.removeEmailWindow(context);
	}
}

