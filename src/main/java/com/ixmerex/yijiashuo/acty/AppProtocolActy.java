/*
 * Shows the user agreement in a WebView inside a pull-to-refresh layout. Every refresh, including
 * the one started in onCreate, waits briefly, reloads the page if the network is reachable, and
 * then stops the spinner.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.widget.RefreshLayout;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;

public class AppProtocolActy extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private RefreshLayout swipe_container;
	private WebView myWebView;

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		
		setTintBarWhite();
		setContentView(R.layout.yjs_acty_app_protocol);
		setPageTitle("用户协议");
		setPageTitleReturnListener(null);
		
		swipe_container = findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		swipe_container.setOnRefreshListener(this);
		// Posting delays setRefreshing until the layout is attached. The Thread is never started;
		// it only wraps the Runnable, and post calls its run on the main thread.
		swipe_container.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipe_container.setRefreshing(true);
			}
		}));
		// This is called before myWebView is assigned. It works because onRefresh only queues its
		// work, which runs after onCreate has found the WebView.
		onRefresh();
		myWebView = findViewById(R.id.app_protocol_webview);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl(WebView myWebView) {
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.requestFocus();
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		myWebView.setInitialScale(0);
		myWebView.loadUrl("http://www.app.example/img/protocol.html");
	}

	@Override
	public void onRefresh() {
		swipe_container.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.testNetworkStatus(context)) {
					loadWebUrl(myWebView);
				}
				// This runs whether or not the page was loaded, so the spinner always stops.
				swipe_container.setRefreshing(false);
			}
		}, 100);
	}
}
