/*
 * Loads one fixed H5 page into a WebView with a JavaScriptBridge exposed as "bridge", and reloads
 * it through pull-to-refresh, the error page's refresh button or a broadcast. A receiver
 * registered in onCreate and unregistered in onDestroy handles three actions: a title change that
 * reconfigures the header, a full reload, and a lighter refresh passed to the bridge. The right
 * header text opens a four-item drop-down menu whose items start other screens unless the
 * passenger-login flag is set. loadWebUrl replaces the bridge on each call, and the receiver
 * always uses the current one.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.PopMenuUtil;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.RefreshLayout;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.publicData.IPublicSecurity;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

public class WebViewMakeItActy extends BaseActivity implements IPublicSecurity, SwipeRefreshLayout.OnRefreshListener {

	private NormalWebviewUtils normalWebviewUtils;
	private WebView myWebView;
	private JavaScriptBridge javaScriptBridge;
	private AccelerateProgressView accelerateProgressView;
	/**
	 * Pull-to-refresh container; onRefresh reloads the page and clears the spinner straight away.
	 */
	private RefreshLayout swipe_container;

	private LinearLayout network_error_page;

	private LoginPrensenter loginPrensenter;
	private WalletFragmentBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTintBarWhite();
		setContentView(R.layout.yjs_fragment_make_it);

		setPageTitle("楼盘推广");
		TextView pagehead_tv_right = findViewById(R.id.pagehead_tv_right);
		pagehead_tv_right.setVisibility(View.VISIBLE);
		pagehead_tv_right.setOnClickListener(this);

		network_error_page = findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);

		accelerateProgressView = findViewById(R.id.page_head_progressbar);

		swipe_container = findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		swipe_container.setOnRefreshListener(this);

		receiver = new WalletFragmentBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("WalletFragment_Title_Notify");
		filter.addAction("fresh_home_wallet_page");
		filter.addAction("FRESH_MOBILE_RECHANGE_PAGE");
		// Registered through context with BROADCAST_PERMISSION, and onDestroy unregisters through
		// the same context.
		context.registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

		loginPrensenter = new LoginPrensenter(context);

		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
	}

	private class WalletFragmentBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionTag = intent.getAction();
			if("WalletFragment_Title_Notify".equals(actionTag)){
				// The title extra must be present, because equals is called on it below.
				String title = intent.getExtras().getString("WalletFragment_Title");
				setPageTitle(title);

				LinearLayout pagehead_btn_pageback = findViewById(R.id.pagehead_btn_pageback);
				TextView pagehead_tv_right = findViewById(R.id.pagehead_tv_right);
				// For this one title the menu text stays visible and the return listener is
				// cleared; any other title hides the menu and makes back call the bridge's goBack.
				if(title.equals("赚吧")){
					pagehead_btn_pageback.setVisibility(View.VISIBLE);
					pagehead_tv_right.setVisibility(View.VISIBLE);
					setPageTitleReturnListener(null);
				}else{
					pagehead_btn_pageback.setVisibility(View.VISIBLE);
					pagehead_tv_right.setVisibility(View.GONE);

					pagehead_btn_pageback.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The field is read at click time, so this uses the bridge from the
							// latest loadWebUrl; the three arguments are fixed literals.
							javaScriptBridge.goBack("a","b","c");
						}
					});
				}

			}else if("fresh_home_wallet_page".equals(actionTag)){
				loadWebUrl();
			}else if("FRESH_MOBILE_RECHANGE_PAGE".equals(actionTag)){
				// The null check covers a broadcast that arrives while offline, before any bridge
				// exists; WebViewGoldSingleCoinActy sends this action when it is destroyed.
				if (javaScriptBridge != null) javaScriptBridge.freshWalletPageSomething();
			}
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		myWebView = findViewById(R.id.acty_webview);

		javaScriptBridge = new JavaScriptBridge(context, myWebView,"WalletFragment");

		// The bridge is registered before the first load, so the page sees it as soon as it loads.
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");

		/**
		 * 通用的
		 */
		WebViewUtil webViewUtil = new WebViewUtil(context);
		webViewUtil.setWebviewProperty(myWebView,accelerateProgressView);
		webViewUtil.setJavaScriptBridge(javaScriptBridge);

		/**
		 * 特有的
		 */
		normalWebviewUtils = new NormalWebviewUtils(context);
		normalWebviewUtils.setWebViewClient(myWebView,network_error_page);
		// Same URL as in onRefresh; the two must change together.
		myWebView.loadUrl("https://www.h5-portal.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ");
	}

	@Override
	public void onRefresh() {
		// myWebView is null if the page never loaded; the spinner is cleared either way, without
		// waiting for the load to end.
		if (myWebView != null) myWebView.loadUrl("https://www.h5-portal.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ");
		swipe_container.setRefreshing(false);
	}

	@Override
	public void getSecurity(String securityKey) {

	}

	@Override
	public void refreshAttentionBuild(String name, String type) {

	}

	@Override
	public void hongbaoInfo(String content) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.page_fresh_btn:
				if (NetworkUtils.testNetworkStatus(context)) {
					// Also shows the swipe container again, alongside hiding the error page.
					swipe_container.setVisibility(View.VISIBLE);
					network_error_page.setVisibility(View.GONE);
					loadWebUrl();
				}
				break;
            case R.id.back_to_pre:
			finish();
				break;
            case R.id.pagehead_tv_right:
                TextView pagehead_tv_pagetitle = findViewById(R.id.pagehead_tv_pagetitle);
                PopMenuUtil pMenu = new PopMenuUtil(context);
                pMenu.addItem("我参与的");
                pMenu.addItem("我的收入");
                pMenu.addItem("消息中心");
                pMenu.addItem("团队");
                pMenu.setOnItemClickListener(new MyOnItemClick());
                // The horizontal offset is 15/24 of the title's width in integer math, so a 240 px
                // title gives 150 px.
                pMenu.showAsDropDown(pagehead_tv_pagetitle, pagehead_tv_pagetitle.getWidth() * 15 / 24);
				break;
			default:
				break;
		}
	}

    private class MyOnItemClick implements PopMenuUtil.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // While the passenger flag is set, every item leads to passengerLogin instead of its
            // screen.
            if (Constants.IF_PASSENGER_LOGIN) {
                ApkUtils.passengerLogin(context);
            } else {
				// Positions follow the addItem order above; position 3 opens only when the network
				// is up.
				switch (position) {
					case 0:
						Intent intent = new Intent(context, WebViewActy.class);
						intent.putExtra("NORMAL_WEBVIEW_COSTANT", 6);
						startActivity(intent);
						break;
					case 1:
						startActivity(new Intent(context, MyWallertWebViewActy.class));
						break;
					case 2:
						startActivity(new Intent(context, MsgCenterActy.class));
						break;
					case 3:
						if (NetworkUtils.testNetworkStatus(context)) {
							startActivity(new Intent(context, ThreeDistributionActy.class));
						}
						break;
				}
            }
        }
    }


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is hidden, paused, stripped of child views and destroyed, and the field is
		// nulled so onRefresh skips it afterwards.
		if (myWebView != null) {
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}

		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
	}
}
