/*
 * Shows a web page, whose URL comes from the launch extra "PASSWORD_URL", in a WebView that has
 * JavaScript enabled and a JavaScriptBridge exposed to page scripts. While the activity lives, it
 * receives broadcasts for four actions. These set the page title, forward a build through the
 * bridge, or open a share board built from the broadcast's type, URL and build id. The share
 * fields saved by the receiver are read again in getModSecurity, which builds a password text the
 * user can copy and paste. A load error hides the WebView; after the dialog's OK, a refresh layout
 * appears whose button reloads the page.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.DateUtils;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.CustomShareBoard;
import com.talterel.android.widget.NormalCustomShareBoard;
import com.talterel.android.widget.NormalKoulingDialog;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.password.PasswordPresenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.ixmerex.yijiashuo.wxapi.ShareContent;
import com.ixmerex.yijiashuo.wxapi.ShareContentWebpage;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

/**
 * 口令页面打开
 *
 */
public class KoulingActy extends BaseActivity{
	private ShareManager manager;
	private JavaScriptBridge javaScriptBridge;

	/**
	 * Rebuilt on each share broadcast; it stays null when the type is neither "5" nor "1".
	 */
	private ShareContent content;
	private String url;
	private String buildid;
	/**
	 * Share type from the latest share broadcast; getModSecurity calls type.equals, so a share
	 * broadcast must arrive before it runs.
	 */
	private String type;
	
	private AccelerateProgressView accelerateProgressView;
	private WebView myWebView;
	private LinearLayout page_fresh_layout;
	
	private KoulingBroadcastReceiver receiver; 
	
	private NormalCustomShareBoard shareBoard;
	//口令所传递的链接
	private String post_transmit_url;
	
	/**
	 * Value of the fourth query parameter of the shared URL, shown in the share board and in the
	 * password text.
	 */
	private String activity_name;
	//广播事件
	private static final String SHARE_DES_KOULING="SHARE_DES_KOULING_INFO";//分享类型
	
	private static final String POSTBUILD_VIEW_IMGURL_EVENT_KOULING="POSTVIEW_IMAGE_URL_NOTIFY_KOULING";//转发至一家亲的图片链接通知
	
	//口令转到理顾  发布理顾页面
	private static final String KOULING_TRANSFORM_TO_POSTBUILDVIEW="KOULING_TRANSFORM_OK";
	private static final String KOULING_PAGE_TITLE="kouling_Title_Notify";//口令页面标题获取通知

	private String msg ;
	
	private PasswordPresenter passwordPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		// Read before loadWebUrl, which loads this URL.
		post_transmit_url=bundle.getString("PASSWORD_URL");
		setContentView(R.layout.yjs_acty_kouling);
		setPageTitle("口令页面预览");
		setPageTitleReturnListener(null);
		
		accelerateProgressView = findViewById(R.id.page_head_progressbar);
		
		page_fresh_layout = findViewById(R.id.page_error_layout);
		TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
		page_fresh_btn.setTextColor(getResources().getColor(R.color.home_user_background_red));
		//页面刷新
		page_fresh_btn.setOnClickListener(this);
		
		passwordPresenter = new PasswordPresenter(context, KoulingActy.this);
		
		//加载网络界面
		loadWebUrl();
		//注册广播
		receiver=new KoulingBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(SHARE_DES_KOULING);
		filter.addAction(KOULING_PAGE_TITLE);
		filter.addAction(POSTBUILD_VIEW_IMGURL_EVENT_KOULING);
		filter.addAction(KOULING_TRANSFORM_TO_POSTBUILDVIEW);
		// Passing Constants.BROADCAST_PERMISSION means only senders holding that permission reach
		// this receiver; onDestroy unregisters it.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}
	

	/**
	 * 口令模块广播监听
	 *
	 */
	private class KoulingBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取广播的动作
			String action = intent.getAction();
			
			// Besides setting the title, this rebinds the header back button: it goes back through
			// the bridge while the WebView has history, otherwise it closes the activity.
			if (KOULING_PAGE_TITLE.equals(action)) {   //页面标题显示
				String title=intent.getExtras().getString("Kouling_Title");
				//设置标题
				setPageTitle(title);
				ImageView pagehead_btn_pageback = findViewById(R.id.pagehead_btn_pageback);
				pagehead_btn_pageback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (myWebView.canGoBack()) {
							javaScriptBridge.goBack("a", "b", "c");
						} else {
							KoulingActy.this.finish();
						}
					}
				});
				
			}else if(POSTBUILD_VIEW_IMGURL_EVENT_KOULING.equals(action)){//转发至一家亲  口令模块暂时只转至一家亲
				// Both extras go to the bridge with a fixed "3" and an empty third argument.
				String imageUrl=intent.getExtras().getString("POSTVIEW_IMAGE_URL");
				String buildId=intent.getExtras().getString("POSTVIEW_BUILD_ID");
				
				/*----------------------------转给一家亲模块的内容--------------------------------------*/
				javaScriptBridge.transmitToYJFriend("3", buildId, "", imageUrl);
				
			}else if (KOULING_TRANSFORM_TO_POSTBUILDVIEW.equals(action)) {  //转至至理顾 
				String mtype = intent.getExtras().getString("type");
				String mbuildid = intent.getExtras().getString("buildid");
				javaScriptBridge.zhuanFa(mbuildid, mtype, "");
				
			}else{
				
				// Only SHARE_DES_KOULING is left of the registered actions, so this branch handles
				// share requests.
				type=intent.getExtras().getString("type");
				url=intent.getExtras().getString("transmitContent");
				buildid=intent.getExtras().getString("buildid");
				content=null;
				
				if (type.equals("5")) {		 //活动
					// The URL needs at least four query parameters. For example,
					// "p?a=1&b=2&c=3&n=Y" splits to "a=1&b=2&c=3&n=Y", then "n=Y", then "Y".
					activity_name = url.split("\\?")[1].split("&")[3].split("=")[1];
					content = new ShareContentWebpage("1家说活动分享",DateUtils.getCurrentMonth()+"福利享不停，关注活动赢1家币，赚个盆满钵赢！", 
							url, R.mipmap.yjs_build_logo_icon);
					
				}else if (type.equals("1")) {//楼书
					activity_name = url.split("\\?")[1].split("&")[3].split("=")[1];
					content = new ShareContentWebpage("1家说楼书分享",DateUtils.getCurrentMonth()+"福利享不停，关注楼书赢1家币，赚个盆满钵赢！", 
							url, R.mipmap.yjs_build_logo_icon);
				}
				
				// The previous manager's listener is unset and both objects are dropped before new
				// ones are built for this share.
				if (manager!=null && shareBoard!=null) {
					manager.unsetShareListener();
					manager = null;
					shareBoard  = null;
				}
				
				// The share data is attached to the manager before the board is shown.
				manager=new ShareManager(context,content);
				manager.setShareBackParams(buildid,type);
				manager.setWhichPage("KOULINGPAGE");
				//自定义底部弹框
				shareBoard=new NormalCustomShareBoard(KoulingActy.this);
				shareBoard.setAnotherParams(activity_name,type,buildid,url,javaScriptBridge);
				shareBoard.showAtLocation(KoulingActy.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		// Runs from onCreate and from the refresh button; each call builds a new bridge and new
		// clients and reloads post_transmit_url.
		myWebView = findViewById(R.id.acty_webview);

        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        //JS 交互桥
        javaScriptBridge=new JavaScriptBridge(context,myWebView,"KOULINGPAGE");
		// Page scripts reach the bridge's exposed methods through the name "bridge".
		myWebView.addJavascriptInterface(javaScriptBridge,"bridge");
        //不支持屏幕缩放
        settings.setSupportZoom(false);
        // Each load comes from the network, so a refresh never shows a stale cached page.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
        settings.setDatabaseEnabled(true); 
        
        myWebView.requestFocus();
        //增加监听器
        myWebView.setWebViewClient(new MyViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        //支持应用缓存
        settings.setAppCacheEnabled(true);//设置缓存
        //加载URL
        myWebView.loadUrl(post_transmit_url);
    
		// The back key is handled only on ACTION_DOWN, so the matching ACTION_UP cannot trigger a
		// second back step.
		myWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
			        if(keyCode == KeyEvent.KEYCODE_BACK){
			            if(myWebView.canGoBack()){ 
			            	// Returning true consumes the key, so the system does not also close
			            	// the activity.
			            	javaScriptBridge.goBack("","","");
			                return true;
			            }
			            else{
			            	finish();
			            }
			        }
			    }
				// Any key other than back, and any non-down event, falls through to the default
				// handling.
				return false;
			}
		});
	}
	
	private class MyViewClient extends WebViewClient implements OkCancelDialog.OnOKClickedListener{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of passing it to
			// another app.
			return false;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress bar is hidden once the first page finishes, and nothing shows it again.
			accelerateProgressView.setVisibility(View.GONE);
		}
		/**
		 * Called from the four-argument error callback; it hides the WebView and shows a dialog
		 * with only an OK button, whose click lands in onOKClicked.
		 */
		private void onReceivedError(WebView view){
			view.setVisibility(View.INVISIBLE);
			OkCancelDialog dlg = new OkCancelDialog(context);
			dlg.setTitle("网络异常");
			dlg.setMessage("对不起，由于网络错误，页面将关闭！");
			dlg.setOnOKClickedListener(this);
			dlg.hideCancelButton(true);
			dlg.show();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onReceivedError(view);
		}
		@Override
		public void onOKClicked() {
			// Swaps the broken WebView for the refresh layout and resets the title that a title
			// broadcast may have changed.
			myWebView.setVisibility(View.GONE);
			setPageTitle("口令页面预览");
			page_fresh_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Reverses onOKClicked by showing the WebView and hiding the error layout, then reloads
		// through loadWebUrl.
		if (v.getId() == R.id.page_fresh_btn) {
			myWebView.setVisibility(View.VISIBLE);
			page_fresh_layout.setVisibility(View.GONE);
			loadWebUrl();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is paused, cleared of child views and destroyed before the reference is
		// nulled.
		if(myWebView!=null){
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}
		if(receiver!=null)
			unregisterReceiver(receiver);
		
		// Sent on every destroy, with no permission attached.
		sendBroadcast(new Intent("FRESH_HOME_PAGE"));
	}

	@Override
	public void getModSecurity(String modSecurity) {
		super.getModSecurity(modSecurity);
		// Builds the text in order: a fixed prefix, then for type "5" or "1" a marked segment
		// holding activity_name, then modSecurity between "￥" signs. For example, type "1", name
		// "X" and code "abc" end as "…|楼书--X|￥abc￥密码口令".
		msg = "复制这条信息，打开手机一家说即可看到";
		if (type.equals("5")) {
			msg += "|活动--"+activity_name+"|";
		}else if (type.equals("1")) {
			msg += "|楼书--"+activity_name+"|";
		}
		msg += "￥"+modSecurity+"￥密码口令";
		
		NormalKoulingDialog pastDialog = new NormalKoulingDialog(context);
		pastDialog.setMessage(msg);
		pastDialog.setCancelButtonText("不分享了");
		pastDialog.setOkButtonText("去粘贴");
		pastDialog.show();
		
		// The listener is attached after show(); its OK handler reads the msg field, copies it to
		// the clipboard and then opens a share board at the bottom of the window.
		pastDialog.setOnOKClickedListener(new NormalKoulingDialog.OnOKClickedListener() {
			
			@Override
			public void onOKClicked() {
				ClipBoardUtil.copy(msg, context);
				CustomShareBoard shareBoard = new CustomShareBoard((Activity)context);
				shareBoard.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
	}
}
