/*
 * Shows a web page whose URL comes from the WEBVIEW_ONEINDIANA_URL extra, exposing a
 * JavaScriptBridgeOnediana as "bridge" so the page can set the header title. setPTitle puts the
 * title in a Message, and the handler, created on the main thread, applies it. A receiver reloads
 * the page when the address-finished broadcast arrives. loadWebUrl rebuilds the bridge and the
 * helpers on each call from onCreate, the refresh button and that broadcast.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeOnediana;

import java.lang.ref.WeakReference;

public class WebViewOneIndianaActy extends BaseActivity implements ITitle{

	private String loadUrlForOndiana;

	private LinearLayout network_error_page;

	private NormalWebviewUtils normalWebviewUtils;
	private WebView myWebView;
	private JavaScriptBridgeOnediana javaScriptBridge;

	private AccelerateProgressView accelerateProgressView;


	/**
	 * Created with the activity on the main thread, so setPageTitle runs there.
	 */
	MyHandler handler = new MyHandler(this);

	private class MyHandler extends Handler{
		private WeakReference<WebViewOneIndianaActy> weakReference;

		public MyHandler(WebViewOneIndianaActy acty){
			weakReference = new WeakReference<>(acty);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			WebViewOneIndianaActy activity = weakReference.get();
			if(activity != null){
				// Only setPTitle posts here and it stores the title in obj, which must be non-null
				// for toString.
				setPageTitle(msg.obj.toString());
			}
		}
	}

	private OneIndianaBroadCastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTintBarWhite();

		// The launching intent must carry extras, or getExtras() returns null and this throws.
		loadUrlForOndiana = getIntent().getExtras().getString("WEBVIEW_ONEINDIANA_URL");
		setContentView(R.layout.yjs_acty_webview);
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		// Default title, shown until the page sends its own through setPTitle.
		setPageTitle("步步夺房");

		network_error_page = findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);

		receiver = new OneIndianaBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("WEBVIEW_ONEINDIANA");
		filter.addAction("WEBVIEW_ONEINDIANA_FINISH_ADDRESS");
		// Priority matters only for ordered broadcasts, where this receiver runs before receivers
		// at the default priority.
		filter.setPriority(1);

		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

		// Must be found before loadWebUrl, which hands it to setWebviewProperty.
		accelerateProgressView = findViewById(R.id.page_head_progressbar);

		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
	}

	private class OneIndianaBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String activityTag = intent.getAction();
			if("WEBVIEW_ONEINDIANA_FINISH_ADDRESS".equals(activityTag)){//选择地址后重新加载页面
				loadWebUrl();
			}
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		myWebView = findViewById(R.id.acty_webview);
		/**
		 * 暴露对象给html 
		 */
		javaScriptBridge = new JavaScriptBridgeOnediana(context, myWebView);
		javaScriptBridge.setmITitle(this);
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");

		/**
		 * 通用的
		 */
		WebViewUtil webViewUtil = new WebViewUtil(context);
		webViewUtil.setWebviewProperty(myWebView,accelerateProgressView);

		/**
		 * 特有的
		 */
		normalWebviewUtils = new NormalWebviewUtils(context);
		normalWebviewUtils.setWebViewClient(myWebView,network_error_page);

		myWebView.loadUrl(loadUrlForOndiana);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(normalWebviewUtils != null){
			normalWebviewUtils.exitWebview();
		}

		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pagehead_btn_pageback:
			// Back walks the web history first and finishes when there is none or no page was ever
			// loaded.
			if (myWebView == null) {
				finish();
			} else {
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					finish();
				}
			}
			break;
		case R.id.page_fresh_btn:
			if (NetworkUtils.testNetworkStatus(context)) {
				network_error_page.setVisibility(View.GONE);
				loadWebUrl();
			}
			break;
		case R.id.back_to_pre:
			finish();
			break;
		default:
			break;

		}
	}


	@Override
	public void setPTitle(String betTitle) {
		Message message = new Message();
		// The title travels in obj rather than in a Bundle, matching handleMessage here.
		message.obj = betTitle;
		handler.sendMessage(message);
	}

}
