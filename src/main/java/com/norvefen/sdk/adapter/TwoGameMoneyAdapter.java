/*
 * Shows the amounts set through the inherited setDataSource as grid cells, reusing a recycled cell
 * only when it is already a TextView. setSelectItem does not refresh the grid itself, so the
 * caller must refresh it, for example with notifyDataSetChanged, before the highlight moves.
 */
package com.norvefen.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.List;

/**
 * Amounts of the payment grid, one twogame_money_grid cell (a TextView) each. The amount chosen
 * with setSelectItem (-1 for none) is in the selected state and drawn highlighted.
 */
public class TwoGameMoneyAdapter extends TwoGameSpinnerAdapter {
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public TwoGameMoneyAdapter(Context context) {
		super(context);
	}

	public List<String> getDataSource() {
		return dataSource;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = (TextView) inflater.inflate(
					TwoResourcesUtil.getLayoutId(context, "twogame_money_grid"), parent, false);
		}
		textView.setText(getItem(position));
		// The selected state and colours are set on every call, because a recycled cell may still
		// carry the highlight of another position.
		boolean selected = position == selectItem;
		textView.setSelected(selected);
		textView.setBackgroundColor(selected ? Color.rgb(0xff, 0x99, 0x00) : Color.rgb(0xee,
				0xee, 0xee));
		textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
		return textView;
	}
}
