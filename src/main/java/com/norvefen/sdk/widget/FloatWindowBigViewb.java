/*
 * Mirrors the left-edge window, except that FloatWindowBig gets the suffix "b" and removal goes to
 * TwofloatView.removeBigWindowb. Its statics are separate fields, so the two windows never
 * overwrite each other's view or size.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The big floating window opened when the ball sits on the right edge.
 */
public class FloatWindowBigViewb extends FloatWindowBig {
	public static View view;
	public static int viewWidth;
	public static int viewHeight;

	public FloatWindowBigViewb(Context context) {
		super(context, "b");
		view = root;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		viewWidth = lp.width;
		viewHeight = lp.height;
	}

	@Override
	void remove(Context context) {
		TwofloatView.removeBigWindowb(context);
	}
}
