/*
 * Hosts a WebView that shows a remote discover page, with a JavaScriptBridgeFind object exposed to
 * scripts as "bridge". onActivityCreated sets the header and loads the page, then wires up the
 * error layout, the progress bar and a receiver for WEBVIEW_FIND_CENTER. A load error hides the
 * WebView and shows the error layout, whose refresh button reloads through loadWebUrl. The
 * header's right text clears the bridge's selected term, and the back key steps back through the
 * page history. onDestroy tears down the WebView and unregisters the receiver.
 */
package com.ixmerex.yijiashuo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeFind;

public class WalletFragment extends BaseBackFragment {

	private WebView myWebView;
	private JavaScriptBridgeFind javaScriptBridge;
	private FindCenterBroadcastReceiver receiver;
	private AccelerateProgressView accelerateProgressView;
	private LinearLayout page_fresh_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.yjs_fragment_mywallet, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setPageTitle("发现");
		findViewById(R.id.pagehead_tv_right).setOnClickListener(this);
		// loadWebUrl reads getView(), so it must run after onCreateView has returned the inflated
		// layout.
		loadWebUrl();
		page_fresh_layout = findViewById(R.id.page_error_layout);
		TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
		page_fresh_btn.setTextColor(getActivity().getResources().getColor(R.color.home_user_background_red));
		page_fresh_btn.setOnClickListener(this);
		accelerateProgressView = findViewById(R.id.page_head_progressbar);
		receiver = new FindCenterBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("WEBVIEW_FIND_CENTER");
		// Priority 1 orders this receiver for ordered broadcasts; with the permission argument,
		// only senders holding Constants.BROADCAST_PERMISSION reach it.
		filter.setPriority(1);
		getActivity().registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

    /**
     * Each call, including every refresh, builds a new bridge and new clients on the same WebView
     * and starts a fresh load.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl(){
    	myWebView = getView().findViewById(R.id.acty_webview);
    	WebSettings settings = myWebView.getSettings();
    	settings.setJavaScriptEnabled(true);//启用JS脚本
    	javaScriptBridge = new JavaScriptBridgeFind(getActivity(),myWebView);
    	myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
    	settings.setSupportZoom(false);//不支持放大功能
    	// LOAD_NO_CACHE fetches from the network on every load, so a load with no connection goes
    	// to the error path in MyViewClient.
    	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	settings.setDatabaseEnabled(true); 
    	myWebView.requestFocus();//保持页面的焦点
    	myWebView.setWebViewClient(new MyViewClient());
    	myWebView.setWebChromeClient(new MyWebChromeClient());
    	settings.setAppCacheEnabled(true) ;
    	// When the account equals this fixed value, the page is loaded with the query parameter
    	// check=1; every other account gets the plain page.
    	if("10000000000".equals(HttpProxy.get_account())){
    		myWebView.loadUrl("https://www.app.example/img/YJPersonal/findIndex.html?check=1");
    	}else{
    		myWebView.loadUrl("https://www.app.example/img/YJPersonal/findIndex.html"); 
    	}
    	// Consumes the back key only when the WebView has history to step back through; otherwise
    	// it returns false so the activity handles the key.
    	myWebView.setOnKeyListener(new View.OnKeyListener() {
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			boolean blnResult = false;
    			// 检查屏幕事件是否为按下，并且是否是回退键
    			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
    				if (myWebView.canGoBack()) {
    					myWebView.goBack();
    					blnResult = true;
    				}
    			}
    			return blnResult;
    		}
    	});
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.page_fresh_btn:
			// Shows the WebView and hides the error layout before reloading, which reverses what
			// the error handler did.
			myWebView.setVisibility(View.VISIBLE);
			page_fresh_layout.setVisibility(View.GONE);
			loadWebUrl();
			break;
		case R.id.pagehead_tv_right:
			if(javaScriptBridge!=null){
				javaScriptBridge.clearSelectTerm();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is paused and stripped of child views before destroy, then nulled so that
		// later code sees that it is gone.
		if(myWebView!=null){
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}
		if (receiver!=null) {
			// Balances the registration in onActivityCreated; it is skipped only if that method
			// never ran.
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	private class MyViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("onPageFinished");
		}
		
		/**
		 * Shared error handling: hides the WebView, restores the fixed page title and shows the
		 * error layout with its refresh button.
		 */
		private void onReceivedError(WebView view){
			view.setVisibility(View.INVISIBLE);
			myWebView.setVisibility(View.GONE);
			setPageTitle("发现");
			page_fresh_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onReceivedError(view);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Every SSL certificate error cancels the request rather than proceeding with the
			// page.
			handler.cancel();
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{

		@Override
		 public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		/**
		 * The dialog cannot be cancelled, and its key listener consumes every key, so only the OK
		 * button closes it. result.confirm() is called right away, so the page's script continues
		 * without waiting for the user.
		 */
		@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	        //在WebView中回调Javascript的这个函数，显示信息，提供一个确定按钮  
	        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());  
	        builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);  
	        //屏蔽按键
	        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
	        {  
	  
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
	                Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);  
	                return true;  
	            }  
	        });  
	        builder.setCancelable(false);  
	        AlertDialog dialog = builder.create();  
	        dialog.show();  
	
	        result.confirm();  
	        return true;  
	  
	    }  
	
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			System.out.println(newProgress+"");
			// At 100 the progress bar is hidden; any lower value is passed to getMove to advance
			// it.
			if (newProgress == 100) {
				accelerateProgressView.setVisibility(View.GONE);
			} else {
				accelerateProgressView.getMove(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	private class FindCenterBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	}
}
