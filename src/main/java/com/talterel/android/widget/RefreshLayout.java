package com.talterel.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout for the list and web pages (pull down to refresh). The pages tell it when a further
 * page of their list is being loaded; it shows nothing for that.
 */
public class RefreshLayout extends SwipeRefreshLayout {
	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoading(boolean loading) {
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
