/*
 * Builds a centered, styled progress dialog from a named layout and drives its loading animation
 * and message text. Build it through createDialog, because the focus and message methods act on
 * the last dialog createDialog made, held in a static field, rather than on this instance.
 */
package com.norvefen.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwoProgressDialog extends Dialog {

	private Context context = null;

	/**
	 * Replaced on each createDialog call, so only the newest dialog is reached by setMessage and
	 * onWindowFocusChanged.
	 */
	private static TwoProgressDialog customProgressDialog = null;

	public TwoProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TwoProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static TwoProgressDialog createDialog(Context context,
			String layoutName) {
		customProgressDialog = new TwoProgressDialog(context,
				TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
		customProgressDialog.setContentView(TwoResourcesUtil.getLayoutId(
				context, layoutName));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * Starts the loading animation; the image's background must be an AnimationDrawable.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(TwoResourcesUtil.getViewID(context,
						"two_loadingImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public TwoProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * A layout without the message TextView is accepted, and the text is then dropped.
	 */
	public TwoProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(TwoResourcesUtil.getViewID(context,
						"two_id_tv_loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
