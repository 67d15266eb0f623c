package com.norvefen.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvefen.sdk.AboutTwoActivity;
import com.norvefen.sdk.CustomerCareActivity;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * The big floating window opened when the ball sits on the right edge. Each button acts, closes
 * this window and puts the ball back.
 */
public class FloatWindowBigViewb extends LinearLayout implements View.OnClickListener {
	public static View view;
	public static int viewWidth;
	public static int viewHeight;
	private Context context;

	public FloatWindowBigViewb(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				TwoResourcesUtil.getLayoutId(context, "twogame_floatwindowb"), this);
		view = findViewById(TwoResourcesUtil.getViewID(context, "bigwindowlayoutb"));
		if (view == null) {
			view = getChildAt(0);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		viewWidth = lp.width;
		viewHeight = lp.height;

		String[] buttons = { "float_biggamecentereb", "float_bigmassgeb", "twogame_floating_helpb",
				"twogame_floating_bbsb", "twogame_floating_backb", "twogame_floating_ffbackb" };
		for (String name : buttons) {
			View button = findViewById(TwoResourcesUtil.getViewID(context, name));
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		TwofloatView.removeBigWindowb(context);
		showBall(context);
		int id = v.getId();
		if (id == TwoResourcesUtil.getViewID(context, "float_biggamecentereb")) {
			TwoPlatform.getInstance().TwoAccountCenter(context, TwoConfigManager.getListener());
		} else if (id == TwoResourcesUtil.getViewID(context, "float_bigmassgeb")) {
			TwofloatView.createEmailWindow(context);
		} else if (id == TwoResourcesUtil.getViewID(context, "twogame_floating_helpb")) {
			startActivity(context, CustomerCareActivity.class);
		} else if (id == TwoResourcesUtil.getViewID(context, "twogame_floating_bbsb")) {
			startActivity(context, AboutTwoActivity.class);
		}
		// The back buttons only close the window.
	}

	/**
	 * Adds the ball that was taken off screen when this window opened back at its place.
	 */
	private static void showBall(Context context) {
		if (TwofloatView.btn_floatView != null && TwofloatView.wm != null
				&& TwofloatView.params != null) {
			try {
				TwofloatView.wm.addView(TwofloatView.btn_floatView, TwofloatView.params);
			} catch (IllegalStateException e) {
				// Already on screen.
			}
		} else {
			TwofloatView.creatFloatView(context);
		}
	}

	private static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
