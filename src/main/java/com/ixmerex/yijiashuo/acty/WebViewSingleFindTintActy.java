/*
 * Shows a web page whose address and layout variant come from the launching intent, with a bridge
 * named "bridge" through which the page sets the title, requests saving or sharing of image sets,
 * and triggers a check call. Bridge calls are posted as messages to MyHandler, which runs them on
 * the activity's thread. A save or share request passes the URL list to DownImagePrensenter, whose
 * completion callback overFinish turns downloaded files into URIs and opens a share dialog whose
 * buttons lead back into onClick. MyViewClient sends some URL schemes to outside apps and arms a
 * 15-second timeout on each page start, which the page's finish cancels.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IDealPic;
import com.ixmerex.yijiashuo.commonInterface.IMzg;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeFind;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 红人一级界面
 */
public class WebViewSingleFindTintActy extends BaseActivity implements IDownFinish, ITitle,IDealPic,IMzg {

	private WebView myWebView;

	private LinearLayout network_error_page;
	
	private String loadUrlFind;
	
	private JavaScriptBridgeFind javaScriptBridge;
	
	private AccelerateProgressView accelerateProgressView;
	
	/**
	 * Shared by onPageStarted, onPageFinished, onDestroy and the timeout task. It is replaced on
	 * every page start.
	 */
	private Timer timer;
	
	/**
	 * The list from the latest save or share message. overFinish reads it, so it must be set
	 * before the download finishes.
	 */
	private ArrayList<String> imageUrls;
	
	private DownImagePrensenter downImagePrensenter;
	
	/**
	 * Rebuilt in overFinish and passed to both share buttons in onClick.
	 */
	private ArrayList<Uri> uris =new ArrayList<Uri>();
	
	MyHandler handler = new MyHandler(this);

	/**
	 * 标题的接口实现
	 */
	public void setPTitle(String title) {
		Message message=new Message();
		message.obj=title;
		handler.sendMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		
		try {
			// With no extras, getExtras() returns null and the call throws. The catch restarts at
			// AppStartActy and returns before any layout is set.
			loadUrlFind=getIntent().getExtras().getString("WEBVIEW_FIND_CENTER_NEXT_URL");
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(context, AppStartActy.class));
			finish();
			return;
		}
		
		// getInt gives 0 when the extra is absent. Only the values 1 and 2 select a layout.
		int tintValue=getIntent().getExtras().getInt("APP_NEW_FIND_CENTER_VALUE");
		switch (tintValue) {
		case 1:
			setContentView(R.layout.yjs_acty_webview);
			break;
		case 2:
			setContentView(R.layout.yjs_acty_mywallert_webview);
			break;
		}
		
		
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		if(btnBack!=null){
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(this);
		}

		accelerateProgressView=findViewById(R.id.page_head_progressbar);
		// The fixed title stays until the page sends its own through setPTitle.
		setPageTitle("美装购");
		
		network_error_page=findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);
		
		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
		
		downImagePrensenter=new DownImagePrensenter(context, this);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		
		myWebView = findViewById(R.id.acty_webview);
		javaScriptBridge=new JavaScriptBridgeFind(context, myWebView);
		javaScriptBridge.setmITitle(this);
		javaScriptBridge.setmIDealPic(this);
		javaScriptBridge.setMzg(this);
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
		
		
		WebViewUtil mWebViewUtil = new WebViewUtil(context);
		mWebViewUtil.setWebviewProperty(myWebView,accelerateProgressView);
		// Installed after setWebviewProperty, so it replaces any WebViewClient set there.
		myWebView.setWebViewClient(new MyViewClient());
		myWebView.loadUrl(loadUrlFind);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Tear-down order is hide, pause, drop children, destroy. Nulling the field makes a later
		// back press simply finish.
		if (myWebView != null) {
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}
		
		// Stops a pending timeout so the runnable is not run after destruction.
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wechat:
			// Shares whatever uris the last overFinish collected. The target app's package is
			// checked first, and a toast is shown when it is absent.
			if(ApkUtils.isInstallByread("com.tencent.mm")){
				ApkUtils.shareToFriend(context, "", uris);
			}else{
				ToastUitls.toastMessage("未安装微信客户端", context);
			}
			break;
		case R.id.wechat_circle:
			if(ApkUtils.isInstallByread("com.tencent.mm")){
				ApkUtils.shareToTimeLine(context, "套图分享", uris);
			}else{
				ToastUitls.toastMessage("未安装微信客户端", context);
			}
			break;
		case R.id.pagehead_btn_pageback:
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
			if(NetworkUtils.testNetworkStatus(context)){
				network_error_page.setVisibility(View.GONE);
				loadWebUrl();
			}
			break;
		case R.id.pagehead_tv_right:
			//清除筛选条件
			if(javaScriptBridge!=null){
				javaScriptBridge.clearSelectTerm();
			}
			break;
		case R.id.back_to_pre:
			finish();
			break;
		}
	}

	private class MyHandler extends Handler { 
        private WeakReference<WebViewSingleFindTintActy> weakReference; 
        public MyHandler(WebViewSingleFindTintActy activity) { 
            weakReference=new WeakReference<WebViewSingleFindTintActy>(activity); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
            super.handleMessage(msg); 
            WebViewSingleFindTintActy activity=weakReference.get(); 
            if(activity != null) {
            	String title=msg.obj.toString();
            	// The obj string selects the action: "mzg", "save" and "share" are commands, and
            	// anything else becomes the title.
            	if("mzg".equals(title)){
            		javaScriptBridge.checkShow();
            	}else if("save".equals(title)){
        			Bundle bundle=msg.getData();
            		// The "save" branch reads the "sharePic" key, which sharePIc writes, while the
            		// "share" branch reads the "savePic" key, which savePIc writes.
            		imageUrls=bundle.getStringArrayList("sharePic");
            		// An empty list starts no download.
            		if (imageUrls.size() >= 1) {
            			downImagePrensenter.imageSave(imageUrls);
            		}
            	}else if("share".equals(title)){
            		Bundle bundle=msg.getData();
            		imageUrls=bundle.getStringArrayList("savePic");
            		if (imageUrls.size() >= 1) {
            			downImagePrensenter.imageDown(imageUrls);
            		}
            	}else{
            		setPageTitle(title);
            	}
            }
        } 
    };
    
    /**
     * 
     * 套图下载完成处理界面
     */
    @Override
    public void overFinish() {
    	// Cleared first so files from an earlier share don't carry over. Only files that exist are
    	// added, so three URLs with two downloaded give two URIs and the dialog, while none gives
    	// the failure toast.
    	uris.clear();
    	for(String url: imageUrls){
    		File file=ApkUtils.getFileByUrl(context,url);
    		if(file.exists()){
    			uris.add(Uri.fromFile(file));
    		}
    	}
    	
    	if(uris.isEmpty()){
    		ToastUitls.toastMessage("图片下载失败", context);
    	}else{
			SelfDialogBuilder photoDialog = new SelfDialogBuilder(context);
			photoDialog.setLayoutId(R.layout.faxian_custom_board);
			// The dialog's buttons use this activity as their listener, so a tap lands in the
			// matching onClick case.
			photoDialog.setOnClickListener(R.id.wechat, this);
			photoDialog.setOnClickListener(R.id.wechat_circle, this);
			photoDialog.setOnClickListener(R.id.cancle, this);
			photoDialog.show();
			photoDialog.setGravity(Gravity.BOTTOM);
    	}
    }
    
    @Override
    public void mzg() {
		Message message = new Message();
		message.obj = "mzg";
		handler.sendMessage(message);
    }
    
    /**
     * 保存或下载方法
     */
    @Override
    public void savePIc(String title, ArrayList<String> list) {
    	// The title string chosen by the page decides which branch handleMessage takes.
    	Message message = new Message();
    	message.obj=title;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("savePic", list);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    
    /**
     * 分享方法
     */
    @Override
    public void sharePIc(String title, ArrayList<String> list) {
    	Message message = new Message();
    	message.obj=title;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("sharePic", list);
        message.setData(bundle);
        handler.sendMessage(message);
    }
	
    
    /**
     * 
     * 
     * 
     * 网页客户端
     *
     */
	private class MyViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true only when an outside app was started. A tbopen link with that app
			// absent shows a toast and returns false, so the WebView tries to load it. Every other
			// URL also returns false, and the value from super is discarded.
			boolean isReturn = false;
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
					|| url.startsWith("smsto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);

				isReturn = true;
			} else if(url.startsWith("tbopen://")){
				if(ApkUtils.isInstallByread("com.taobao.taobao")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					context.startActivity(intent);
					isReturn = true;
				}else{
					ToastUitls.toastMessage("您没有安装淘宝", context);
				}
			}else {
				super.shouldOverrideUrlLoading(view, url);
			}

			return isReturn;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cancelling the previous timer means only the latest page start can time out.
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			timer=new Timer();
			TimerTask timeoutTask = new TimerTask() {
				public void run() {
					runOnUiThread(runnable);
					timer.cancel();
					timer.purge();					
				}
			};	
			
			// The first run comes 15,000 ms after the start. The task cancels the timer on that
			// run, so the one-second repeat never fires again.
			timer.schedule(timeoutTask, 15*1000,1000);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Cancels the timeout, then tells the page "1" or "0" depending on whether that app's
			// package is installed.
			timer.cancel();
			timer.purge();
			if(javaScriptBridge!=null){
				if(ApkUtils.isInstallByread("com.taobao.taobao")){
					javaScriptBridge.canOpenTb("1");
				}else{
					javaScriptBridge.canOpenTb("0");
				}
			}
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (network_error_page != null) {
				network_error_page.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load rather than proceeding.
			handler.cancel(); 
		}
		
	}
	
	/**
	 * 加载页面超时
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Posted through runOnUiThread by the timer task, it stops the load and shows the
			// error panel.
			if (myWebView != null) {
				myWebView.stopLoading();
			} 

			if (network_error_page != null) {
				network_error_page.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri shemeUri=intent.getData();
		// An intent without a data URI forwards its address and layout extras to
		// WebViewSingleFindTintTwoActy. One with a data URI does nothing further here.
		if(shemeUri==null){
			String loadUrlFind=intent.getExtras().getString("WEBVIEW_FIND_CENTER_NEXT_URL");
			Intent nextIntent=new Intent(context, WebViewSingleFindTintTwoActy.class);
			nextIntent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", loadUrlFind);
			nextIntent.putExtra("APP_NEW_FIND_CENTER_VALUE", intent.getExtras().getInt("APP_NEW_FIND_CENTER_VALUE"));
			
			startActivity(nextIntent);
		}
		
		
	}
	
}
