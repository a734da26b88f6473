/*
 * Shows a gold-coin web page in a WebView, taking the URL from the launching intent's
 * WEBVIEW_GOLDCOIN_URL extra and exposing a JavaScriptBridgeGoldCoin to the page as "bridge". The
 * bridge reaches back through the ITitle, IPay, IShowBtn, IPageFinish and IShare methods. Each of
 * these packs its request into a Message and posts it to the handler, where handleMessage picks an
 * action by the Bundle's "title" key. loadWebUrl rebuilds the bridge and the WebView helpers on
 * every call, from onCreate, the refresh button, onNewIntent and a refresh broadcast. Destroying
 * the screen broadcasts a refresh for the recharge page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.ShareBoardFactory;
import com.talterel.android.util.ShareUtil;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IPageFinish;
import com.ixmerex.yijiashuo.commonInterface.IPay;
import com.ixmerex.yijiashuo.commonInterface.IShare;
import com.ixmerex.yijiashuo.commonInterface.IShowBtn;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeGoldCoin;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebViewGoldSingleCoinActy extends BaseActivity implements ITitle,IPay,IShowBtn,IPageFinish,IShare{

	/**
	 * Read in onCreate and replaced in onNewIntent; the refresh receiver checks its text to decide
	 * whether to reload.
	 */
	private String loadUrlForGoldCoin;

	private ImageView pagehead_btn_right;

	private LinearLayout network_error_page;

	private NormalWebviewUtils normalWebviewUtils;
	private WebView myWebView;
	private JavaScriptBridgeGoldCoin javaScriptBridge;

	private AccelerateProgressView accelerateProgressView;
	private TextView pagehead_tv_right;
	/**
	 * Name of a page JavaScript function supplied through setBtnContent; clicking either right
	 * header view evaluates "javascript:<name>();", so the name foo runs foo(); in the page.
	 */
	private String pagehead_tv_right_content;


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * whatever thread the bridge calls from.
	 */
	MyHandler handler = new MyHandler(this);

	private class MyHandler extends Handler{
		private WeakReference<WebViewGoldSingleCoinActy> weakReference;

		public MyHandler(WebViewGoldSingleCoinActy acty){
			weakReference = new WeakReference<>(acty);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages still queued after the activity has been collected are dropped here.
			WebViewGoldSingleCoinActy activity = weakReference.get();
			if(activity != null){
				Bundle bundle = msg.getData();
				// Any value other than the four reserved keys, including null when no title was
				// put, is shown as the page title.
				String title = bundle.getString("title");
				if("callPay".equals(title)){
					javaScriptBridge.callPayKeyboard();
				}else if("rightBtn".equals(title)){
					String rightTitle = bundle.getString("STEP_PAGE_RIGHT_TITLE");
					pagehead_tv_right_content = bundle.getString("STEP_PAGE_RIGHT_CONTENT");
					String type = bundle.getString("STEP_PAGE_RIGHT_TYPE");
					String imageUrl = bundle.getString("STEP_PAGE_RIGHT_IMAGEURL");

					// Only the exact type "picture" shows the image button; any other type,
					// including null, shows the text view with rightTitle.
					if("picture".equals(type)){
						ImageCache.displayImage(imageUrl, pagehead_btn_right);
						pagehead_btn_right.setVisibility(View.VISIBLE);
					}else{
						pagehead_tv_right.setVisibility(View.VISIBLE);
						pagehead_tv_right.setText(rightTitle);
					}
				}else if("IPFinish".equals(title)){
					WebViewGoldSingleCoinActy.this.finish();
				}else if("share".equals(title)){
					// share() puts the JSON payload in obj rather than in the Bundle.
					JSONObject shareObject = (JSONObject)msg.obj;

					ShareUtil shareUtil = ShareBoardFactory.getShareUtil("goldcoin");
					shareUtil.setShareContent(shareObject, context, shareUtil);
				}
				else{
					setPageTitle(title);
				}
			}
		}
	}

	private GoldCoinBroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTintBarWhite();

		// The activity must be started with extras, or getExtras() returns null and this throws; a
		// missing key only leaves the URL null.
		loadUrlForGoldCoin = getIntent().getExtras().getString("WEBVIEW_GOLDCOIN_URL");
		setContentView(R.layout.yjs_acty_webview);
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		accelerateProgressView = findViewById(R.id.page_head_progressbar);

		pagehead_tv_right = findViewById(R.id.pagehead_tv_right);//设置右边文字和监听
		pagehead_tv_right.setOnClickListener(this);

		pagehead_btn_right = findViewById(R.id.pagehead_btn_right);//设置右边图片和监听
		pagehead_btn_right.setOnClickListener(this);


		network_error_page = findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);


		receiver = new GoldCoinBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FRESH_GOLDCOIN_ORDERLIST_NOTIFY");
		// Only senders holding BROADCAST_PERMISSION reach this receiver; onDestroy unregisters it.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

		// When offline, loadWebUrl is skipped and myWebView stays null until a successful refresh,
		// which the back button handles.
		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
	}


	private class GoldCoinBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String activityTag = intent.getAction();
			if("FRESH_GOLDCOIN_ORDERLIST_NOTIFY".equals(activityTag)){
				// Only order-list or goods-detail URLs reload on this broadcast; other gold-coin
				// pages ignore it.
				if(loadUrlForGoldCoin.contains("orderList") || loadUrlForGoldCoin.contains("goodsDetail")){
					loadWebUrl();
				}
			}
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		// Every call makes a new bridge and new helpers and registers the bridge again under the
		// same name, replacing the objects held in the fields.
		myWebView = findViewById(R.id.acty_webview);
		WebViewUtil webViewUtil = new WebViewUtil(context);
		webViewUtil.setiTitle(this);
		webViewUtil.setWebviewProperty(myWebView,accelerateProgressView);


		/**
		 * 暴露对象给html 
		 */
		javaScriptBridge = new JavaScriptBridgeGoldCoin(context, myWebView);
		javaScriptBridge.setmITitle(this);
		javaScriptBridge.setPay(this);
		javaScriptBridge.setShowBtn(this);
		javaScriptBridge.setPageFinish(this);
		javaScriptBridge.setmIShare(this);
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");

		normalWebviewUtils = new NormalWebviewUtils(context);
		normalWebviewUtils.setWebViewClient(myWebView,network_error_page);

		// The WebView setup and the bridge registration come before the load, so the first page
		// load already sees "bridge".
		myWebView.loadUrl(loadUrlForGoldCoin);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance takes the new intent's URL and reloads; otherwise the previous page
		// would stay on screen.
		loadUrlForGoldCoin = intent.getExtras().getString("WEBVIEW_GOLDCOIN_URL");
		loadWebUrl();//重新加载网页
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

		// Sent on every destroy; WebViewMakeItActy's receiver handles this action by asking its
		// bridge to refresh.
		sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));//fresh 话费页面
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pagehead_btn_pageback:
			// Back walks the web history first and finishes only when there is no history or the
			// WebView was never loaded.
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
			// While still offline the error page stays and nothing reloads.
			if (NetworkUtils.testNetworkStatus(context)) {
				network_error_page.setVisibility(View.GONE);
				loadWebUrl();
			}
			break;
		case R.id.pagehead_tv_right:
			// The page must have set the function name through setBtnContent first, or this
			// evaluates "null();".
			myWebView.loadUrl("javascript:" + pagehead_tv_right_content  + "();");
			break;
		case R.id.pagehead_btn_right:
			myWebView.loadUrl("javascript:" + pagehead_tv_right_content  + "();");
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
		// Title updates from the page go through the handler so the header is changed on the main
		// thread.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("title", betTitle);
		message.setData(data);
		handler.sendMessage(message);
	}


	@Override
	public void callPay() {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("title", "callPay");// 打开支付密码页面
		message.setData(data);
		handler.sendMessage(message);
	}

	
	@Override
	public void setBtnContent(String btnTitle, String jsMethodName,String type,String imageUrl) {
		// All four button values travel in the Bundle under the dispatch key rightBtn.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("STEP_PAGE_RIGHT_TITLE", btnTitle);
		data.putString("STEP_PAGE_RIGHT_CONTENT", jsMethodName);
		data.putString("STEP_PAGE_RIGHT_TYPE", type);
		data.putString("STEP_PAGE_RIGHT_IMAGEURL", imageUrl);
		data.putString("title","rightBtn");
		message.setData(data);
		handler.sendMessage(message);
	}
	
	@Override
	public void IPFinish() {
		Message message = new Message();
		Bundle data = new Bundle();
		
		data.putString("title", "IPFinish");// 同上
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * 打开分享面板
	 */
	@Override
	public void share(JSONObject shareContent) {
		Message message = new Message();
		message.obj = shareContent;
		Bundle data = new Bundle();
		data.putString("title", "share");// 同上
		message.setData(data);
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			if(resultCode == 1){
				String addressName =data.getExtras().getString("ADDRESS_INFO_NAME");
				String addressTel =data.getExtras().getString("ADDRESS_INFO_TEl");
				String addressDetail =data.getExtras().getString("ADDRESS_INFO_DETAIL");

				javaScriptBridge.transferAddress(addressName,addressTel,addressDetail);
			}

			break;
		default:
			break;
		}
	}
}
