package com.talterel.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout for the list and web pages (pull down to refresh). It also carries the
 * load-more state of the list below it: the page sets it while a further page is being loaded.
 */
public class RefreshLayout extends SwipeRefreshLayout {
	private boolean isLoading = false;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
