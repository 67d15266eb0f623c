/*
 * Grid view that measures itself at its full content height instead of scrolling, so every row
 * shows when it sits inside a scrolling parent.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class TwoGameGridView extends GridView {
	public TwoGameGridView(Context context) {
		super(context);
	}

	public TwoGameGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoGameGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the largest size is Integer.MAX_VALUE
		// >> 2; AT_MOST with that bound lets the grid take the height of all its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
