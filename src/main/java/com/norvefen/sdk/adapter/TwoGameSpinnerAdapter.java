/*
 * Adapts a list of strings, set with setDataSource, to spinner rows. getCount and getItem treat a
 * null list as empty, and TwoGameMoneyAdapter reuses the same fields with its own cell layout.
 */
package com.norvefen.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.List;

/**
 * Strings of a spinner (card types, card amounts), one twogame_spinner_item row each.
 */
public class TwoGameSpinnerAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Held by reference, not copied; null until setDataSource is called.
	 */
	protected List<String> dataSource;

	public TwoGameSpinnerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setDataSource(List<String> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public String getItem(int position) {
		// Out-of-range positions, including -1, give null instead of an exception.
		if (dataSource == null || position < 0 || position >= dataSource.size()) {
			return null;
		}
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is and only a missing one is inflated; the text is set in
		// both cases.
		if (view == null) {
			view = inflater.inflate(TwoResourcesUtil.getLayoutId(context, "twogame_spinner_item"),
					parent, false);
		}
		TextView textView = (TextView) view.findViewById(TwoResourcesUtil.getViewID(context,
				"twogame_spinner_item"));
		textView.setText(getItem(position));
		return view;
	}
}
