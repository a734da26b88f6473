package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: one row layout (mLayoutId, set by the subclass in setLayoutId()) per
 * list element. The list is kept by reference, so notifyDataSetChanged shows later changes to it.
 * getView returns the recycled row, or a newly inflated one; subclasses fill it in.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context context;
	protected int mLayoutId;
	private List<?> list;

	/**
	 * Does not call setLayoutId(); the subclass constructor calls it after this one.
	 */
	public MyBaseAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	public abstract void setLayoutId();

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
		}
		return convertView;
	}
}
