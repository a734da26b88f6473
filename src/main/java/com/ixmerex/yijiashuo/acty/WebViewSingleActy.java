/*
 * Hosts one web page in a WebView whose address comes from the launching intent, and shows an
 * error panel instead when the network check fails. The page calls back through a bridge
 * registered as "bridge". Title and pay callbacks are posted as messages to MyHandler, so they run
 * on the thread that created the activity, where the pay keyboard is opened or the page title is
 * set. A broadcast with the refresh action rebuilds and reloads the page. File-chooser results
 * from the page return through onActivityResult and go to whichever upload callback WebViewUtil
 * holds.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.ixmerex.yijiashuo.commonInterface.IPay;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeOnediana;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 商家活动界面
 */
public class WebViewSingleActy extends BaseActivity implements ITitle,IPay {

	private WebView myWebView;

	private WebviewSingleBroadcastReceiver receiver;

	private LinearLayout network_error_page;
	
	/**
	 * Read once in onCreate. Every later call to loadWebUrl, from the refresh button or the
	 * refresh broadcast, loads this same address.
	 */
	private String loadUrlForOndiana;
	
	private JavaScriptBridgeOnediana javaScriptBridge;
	
	/**
	 * Set only in loadWebUrl. It supplies the pending upload callbacks and the camera image URI
	 * that onActivityResult reads.
	 */
	private WebViewUtil mWebViewUtil;
	
	private NormalWebviewUtils normalWebviewUtils;
	
	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread's looper
	 * rather than on the bridge's calling thread.
	 */
	MyHandler handler = new MyHandler(this);
	
	private AccelerateProgressView accelerateProgressView;

	/**
	 * 标题的接口实现
	 */
	public void setPTitle(String title) {
		Message message=new Message();
		message.obj=title;
		handler.sendMessage(message);
	}
	
	
	/**
	 * 夺宝详情界面立即一元购
	 */
	public void callPay(){
		Message message=new Message();
		// The fixed string "callPay" is what handleMessage compares against. Any other obj is
		// treated as a page title.
		message.obj="callPay";
		handler.sendMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		
		// The address is passed to loadUrl as is, with no check.
		loadUrlForOndiana=getIntent().getExtras().getString("WEBVIEW_ONEINDIANA_NORMAL");
		setContentView(R.layout.yjs_acty_webview);
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		

		
		network_error_page=findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);
		
		accelerateProgressView=findViewById(R.id.page_head_progressbar);
		
		// When offline at start, the WebView is never configured, so myWebView, mWebViewUtil and
		// normalWebviewUtils stay null until the refresh button succeeds.
		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
		
		receiver = new WebviewSingleBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FRESH_WEBVIEWSINGLE_PAGE");
		filter.addAction("NOTIFY_DUOBAO_DETAIL_PAY");
		// Only senders holding Constants.BROADCAST_PERMISSION can reach this receiver. onReceive
		// acts on the refresh action alone, so the pay action passes the filter but does nothing
		// there.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		
		// Each call builds a new WebViewUtil, bridge and client on the same WebView. Registering
		// under the same name "bridge" replaces the earlier bridge object for the page loaded
		// next.
		myWebView = findViewById(R.id.acty_webview);
		mWebViewUtil = new WebViewUtil(context);
		mWebViewUtil.setWebviewProperty(myWebView,accelerateProgressView);
		javaScriptBridge=new JavaScriptBridgeOnediana(context, myWebView);
		javaScriptBridge.setmITitle(this);
		javaScriptBridge.setPay(this);
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
		normalWebviewUtils = new NormalWebviewUtils(context);
		normalWebviewUtils.setWebViewClient(myWebView, network_error_page);
		
		myWebView.loadUrl(loadUrlForOndiana);
	}

	private class WebviewSingleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("FRESH_WEBVIEWSINGLE_PAGE".equals(action)) {
				loadWebUrl();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both checks are needed because the utilities exist only after a successful load, and the
		// receiver exists only after onCreate reaches its end.
		if (normalWebviewUtils != null) {
			normalWebviewUtils.exitWebview();
		}
			
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pagehead_btn_pageback:
			// Back steps through the WebView history first and closes the activity only when there
			// is no history or no WebView yet.
			if(myWebView == null){
				finish();
			}else{
				if(myWebView.canGoBack()){
					myWebView.goBack();
				}else{
					finish();
				}
			}
			break;
		case R.id.page_fresh_btn:
			// When the check fails again, the error panel stays visible and nothing reloads.
			if(NetworkUtils.testNetworkStatus(context)){
				network_error_page.setVisibility(View.GONE);
				loadWebUrl();
			}
			break;
		case R.id.back_to_pre:
			finish();
			break;
		}
	}
	
	
	
	
	private class MyHandler extends Handler { 
        private WeakReference<WebViewSingleActy> weakReference; 
        public MyHandler(WebViewSingleActy activity) { 
            weakReference=new WeakReference<WebViewSingleActy>(activity); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
            super.handleMessage(msg); 
            WebViewSingleActy activity=weakReference.get(); 
            if(activity != null) { 
            	// The activity is still alive at this point, but the code reads the outer fields
            	// directly rather than going through the weak reference.
            	if("callPay".equals(msg.obj.toString())){
            		javaScriptBridge.callPayKeyboard();
            	}else{
            		setPageTitle(msg.obj.toString());
            	}
            }
        } 
    };
	
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//调用的startActivityForResult(）；返回后执行此段代码
		if(requestCode == 1){
			if (mWebViewUtil.getmUploadMessage() == null && mWebViewUtil.getmUploadCallbackAboveL() == null)
				return;
			Uri uri = null;
			// A cancelled pick, or one with no data, leaves uri null, which sends the camera URI
			// below.
			if (data != null && resultCode == RESULT_OK ) {
				uri = data.getData();
			} else {
				uri = null;
			}
			
			// When both callbacks are pending, the array callback takes precedence and the
			// single-URI one is left untouched.
			if (mWebViewUtil.getmUploadCallbackAboveL() != null) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (mWebViewUtil.getmUploadMessage() != null) {  
			    //上传一张图片,无返回数据时回传拍照的图片地址
				if (uri != null) {
					String url = WebViewUtil.getPath(this.getApplicationContext(), uri);
					Uri fileUri=Uri.fromFile(new File(url));
					
					mWebViewUtil.getmUploadMessage().onReceiveValue(fileUri);
				} else {
					mWebViewUtil.getmUploadMessage().onReceiveValue(mWebViewUtil.getmImageUri());
				}
				mWebViewUtil.setmUploadMessage();
			}
		}
	}
	@TargetApi(1)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Repeats the caller's guard because this method can also be reached on its own.
		if (requestCode != 1 || mWebViewUtil.getmUploadCallbackAboveL() == null)
			return;
		Uri[] results = null;
		// Precedence works as follows: with no intent, the camera URI is used; clip data gives one
		// URI per item; a non-null data string then replaces that array. So three clip items plus
		// a data string yield a single URI.
		if (resultCode == RESULT_OK) {
			if (intent == null) {
				results = new Uri[]{mWebViewUtil.getmImageUri()};
			} else {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		
		
		// Both branches deliver a value and then call setmUploadCallbackAboveL. A cancel or an
		// empty result still hands the page the camera URI rather than nothing.
		if (results != null) {
		    mWebViewUtil.getmUploadCallbackAboveL().onReceiveValue(results);
		    mWebViewUtil.setmUploadCallbackAboveL();
		} else {
			results = new Uri[]{mWebViewUtil.getmImageUri()};
			mWebViewUtil.getmUploadCallbackAboveL().onReceiveValue(results);
		    mWebViewUtil.setmUploadCallbackAboveL();
		}
		
	}
	
}
