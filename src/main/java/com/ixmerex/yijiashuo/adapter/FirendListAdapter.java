/*
 * Renders feed rows, each showing an avatar, a name, a creation time, a cover image and a short
 * "转发了" line built from the mod name. Images load through ImageCache with default mipmap
 * placeholders. An extra page-header cover image appears only on the first row. Each bind attaches
 * a click listener that holds the row position.
 */
package com.ixmerex.yijiashuo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.AdapterUtils;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.model.FriendBuildModel;

import java.util.List;

public class FirendListAdapter extends MyBaseAdapter {

	public FirendListAdapter(Context context, List<FriendBuildModel> list) {
		super(context, list);
		setLayoutId();
	}

	@Override
	public void setLayoutId() {
		mLayoutId = R.layout.yjs_acty_firends_circle_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		FriendBuildModel model = (FriendBuildModel) getItem(position);
		TextView name = (TextView) AdapterUtils.getHolerItem(view, R.id.my_nickname);
		ImageView head_icon = (ImageView) AdapterUtils.getHolerItem(view, R.id.home_user_icon);
		// R.mipmap.yjs_user_default_icon is passed to ImageCache as the fallback image for a
		// missing or failed avatar URL.
		ImageCache.displayImage(model.getImageUrl(), head_icon, R.mipmap.yjs_user_default_icon);
		TextView time = (TextView) AdapterUtils.getHolerItem(view, R.id.time);
		TextView content = (TextView) AdapterUtils.getHolerItem(view, R.id.content);
		ImageView cover = (ImageView) AdapterUtils.getHolerItem(view, R.id.cover);

		ImageView page_head_cover = (ImageView) AdapterUtils
				.getHolerItem(view, R.id.build_jifen_detail_cover);
		// The else branch is needed because a view first used for row 0 may later be recycled for
		// another row.
		if (position == 0) {
			page_head_cover.setVisibility(View.VISIBLE);
		} else {
			page_head_cover.setVisibility(View.GONE);
		}

		// The text below keeps at most five characters of the mod name, so "abcdefg" gives
		// "转发了abcde" and "abc" gives "转发了abc". getModName must not return null.
		name.setText(model.getName());
		time.setText(model.getCREATE_DATE());
		// 仅仅显示前5个字符
		content.setText("转发了"
				+ (model.getModName().length() > 5 ? (model.getModName().substring(0, 5))
						: (model.getModName())));
		ImageCache.displayImage(model.getCover(), cover, R.mipmap.yjs_attention_build_cover);
		// Each bind sets a new listener, so a recycled row carries its current position.
		view.setOnClickListener(new OnMyClickListener(position));
		return view;
	}

	private class OnMyClickListener implements View.OnClickListener {

		private int pos;

		public OnMyClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
		}
	}

}
