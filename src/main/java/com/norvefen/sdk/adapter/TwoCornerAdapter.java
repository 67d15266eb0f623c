/*
 * Feeds a ListView from a list of maps: getView picks a row layout from the row's position and the
 * list size, inflates it fresh, then fills a title text and an optional image from that row's map.
 * Layout and view ids are looked up by name through TwoResourcesUtil on every call.
 */
package com.norvefen.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a rounded list: "title" (String) and an optional "image" (drawable id). The first, middle
 * and last rows, and a lone row, each use their own layout so the corners are drawn right.
 */
public class TwoCornerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; after changing it the caller must call notifyDataSetChanged
	 * for the rows to update.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public TwoCornerAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never see null.
		this.list = list == null ? new ArrayList<HashMap<String, Object>>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String layout;
		// The size check comes first so a lone row gets the single layout rather than top; with
		// three rows, positions 0, 1 and 2 get top, middle and bottom.
		if (list.size() == 1) {
			layout = "two_listview_item_single";
		} else if (position == 0) {
			layout = "two_listview_item_top";
		} else if (position == list.size() - 1) {
			layout = "two_listview_item_bottom";
		} else {
			layout = "two_listview_item_middle";
		}
		// Rows are not recycled: the layout depends on the position, and the lists are short.
		View view = inflater.inflate(TwoResourcesUtil.getLayoutId(context, layout), parent, false);

		HashMap<String, Object> item = list.get(position);
		TextView title = (TextView) view.findViewById(TwoResourcesUtil.getViewID(context,
				"item_title"));
		ImageView image = (ImageView) view.findViewById(TwoResourcesUtil.getViewID(context,
				"item_image"));
		// Either view may be absent from a layout, so each is filled only if found; a missing
		// title value shows as empty text.
		if (title != null) {
			Object text = item.get("title");
			title.setText(text == null ? "" : text.toString());
		}
		if (image != null) {
			Object res = item.get("image");
			// Only a non-zero Integer counts as an image; a missing, zero or non-Integer value
			// hides the icon with INVISIBLE, which keeps its space so titles stay aligned.
			if (res instanceof Integer && ((Integer) res).intValue() != 0) {
				image.setImageResource(((Integer) res).intValue());
				image.setVisibility(View.VISIBLE);
			} else {
				image.setImageDrawable(null);
				image.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
