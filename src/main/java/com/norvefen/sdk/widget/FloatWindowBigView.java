/*
 * Builds the left-edge big window through FloatWindowBig with an empty suffix. It copies the root
 * view and that view's layout width and height into statics, which each new instance overwrites.
 * Removal is handed to TwofloatView.removeBigWindow.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The big floating window opened when the ball sits on the left edge.
 */
public class FloatWindowBigView extends FloatWindowBig {
	public static View view;
	public static int viewWidth;
	public static int viewHeight;

	public FloatWindowBigView(Context context) {
		super(context, "");
		view = root;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		viewWidth = lp.width;
		viewHeight = lp.height;
	}

	@Override
	void remove(Context context) {
		TwofloatView.removeBigWindow(context);
	}
}
