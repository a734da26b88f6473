package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the pop-up menu: one title per row, with the image of the same position at its left
 * when one was given. The lists are kept by reference, so items added later show up.
 */
public class PopMenuAdapter extends BaseAdapter {
	private Context context;
	private List<String> itemList;
	private List<Integer> imgIdList;

	public PopMenuAdapter(Context context, List<String> itemList, List<Integer> imgIdList) {
		this.context = context;
		this.itemList = itemList;
		this.imgIdList = imgIdList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) convertView;
		if (item == null) {
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			item = new TextView(context);
			item.setPadding(padding, padding, padding, padding);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablePadding(padding);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setTextColor(0xFF333333);
		}
		item.setText(itemList.get(position));
		int imgId = position < imgIdList.size() ? imgIdList.get(position) : 0;
		item.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
		return item;
	}
}
