/*
 * Base view for the expanded floating menu. The constructor inflates the side's layout into this
 * view and makes it the click listener of every menu entry. onClick closes the window, brings back
 * the floating ball kept in TwofloatView's static fields, then runs the chosen action. Subclasses
 * pass the side suffix and supply remove.
 */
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
 * What the left and right big floating windows share: the layout twogame_floatwindow + side, whose
 * root is bigwindowlayout + side. Each button acts, closes the window and puts the ball back.
 */
abstract class FloatWindowBig extends LinearLayout implements View.OnClickListener {
	protected final View root;
	private final Context context;
	private final String side;

	FloatWindowBig(Context context, String side) {
		super(context);
		this.context = context;
		this.side = side;
		// With a side s, the layout name is "twogame_floatwindow" + s, and every view id looked up
		// here carries the same suffix.
		LayoutInflater.from(context).inflate(
				TwoResourcesUtil.getLayoutId(context, "twogame_floatwindow" + side), this);
		root = findViewById(TwoResourcesUtil.getViewID(context, "bigwindowlayout" + side));
		// root must be a ViewGroup, and only its direct children get the listener, so a new menu
		// entry must be a direct child and needs a branch in onClick.
		for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			((ViewGroup) root).getChildAt(i).setOnClickListener(this);
		}
	}

	/** Takes this window off screen. */
	abstract void remove(Context context);

	@Override
	public void onClick(View v) {
		// The window is removed and the ball restored before any action, so the ball comes back
		// whichever entry was tapped.
		remove(context);
		showBall(context);
		int id = v.getId();
		// The ids are looked up again with the side suffix on every click; an id that matches none
		// of them gets no further action.
		if (id == TwoResourcesUtil.getViewID(context, "float_biggamecentere" + side)) {
			TwoPlatform.getInstance().TwoAccountCenter(context, TwoConfigManager.getListener());
		} else if (id == TwoResourcesUtil.getViewID(context, "float_bigmassge" + side)) {
			TwofloatView.createEmailWindow(context);
		} else if (id == TwoResourcesUtil.getViewID(context, "twogame_floating_help" + side)) {
			startActivity(context, CustomerCareActivity.class);
		} else if (id == TwoResourcesUtil.getViewID(context, "twogame_floating_bbs" + side)) {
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
			// When no ball has been saved, a new one is created instead.
			TwofloatView.creatFloatView(context);
		}
	}

	private static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
