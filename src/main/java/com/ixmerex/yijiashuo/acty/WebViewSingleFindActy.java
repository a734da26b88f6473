/*
 * Shows a discovery-center web page whose URL arrives in an intent extra, and connects it to
 * native code through a JavaScript bridge registered as "bridge". Title broadcasts reach an
 * ordered receiver whose priority depends on the URL. The bridge's save and share requests go to
 * savePIc and sharePIc, which post messages to a handler; the handler starts image downloads
 * through the presenter. overFinish, the presenter's IDownFinish callback, turns the downloaded
 * files into uris and opens a WeChat share sheet whose buttons come back to onClick. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.BottomDialogBuilder;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseTintActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IDealPic;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeFind;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发现中心的网页页面
 */
public class WebViewSingleFindActy extends BaseTintActivity implements
		IDownFinish,IDealPic {
	
	private WebView myWebView;
	private AccelerateProgressView accelerateProgressView;
	private TitleBroadCastReceiver receiver;
	private JavaScriptBridgeFind javaScriptBridge;
	/**
	 * Read from the intent in onCreate; it picks the receiver priority and is the first page
	 * loaded.
	 */
	private String loadUrlFind;
	private DownImagePrensenter downImagePrensenter;
	/**
	 * Last list handed over by the handler; overFinish walks it, so it must be set before a
	 * download finishes.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Rebuilt on each overFinish from files that exist on disk, then passed to the WeChat share
	 * calls in onClick.
	 */
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	/**
	 * Built during construction on the main thread, so its messages run on the main looper.
	 */
	MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with this extra, because the contains() checks below call
		// methods on the returned string.
		loadUrlFind = getIntent().getExtras().getString("WEBVIEW_FIND_CENTER_NEXT_URL");
		setContentView(R.layout.yjs_acty_webview);
		View headBackButton = findViewById(R.id.pagehead_btn_pageback);
		headBackButton.setVisibility(View.VISIBLE);
		headBackButton.setOnClickListener(this);
		//设置广播
		receiver = new TitleBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		// The order of these checks matters: a URL containing both FX_DEWORKS and FX_HOME gets
		// priority 3, because the first match wins. Ordered broadcasts reach higher priorities
		// first, and onReceive aborts the title broadcast. If an image page (4) and a home page
		// (1) are both registered, the image page takes the title and the home page never sees it.
		if (loadUrlFind.contains("FX_DEWORKS")) {
			filter.setPriority(3);
		} else if (loadUrlFind.contains("FX_IMGLOOK")) {
			filter.setPriority(4);
		} else if(loadUrlFind.contains("FX_HOME")){
			filter.setPriority(1);
			// Only the home page shows the right-hand text button; tapping it clears the page's
			// selection through the bridge in onClick.
			setPageTvRight("清除");
			findViewById(R.id.pagehead_tv_right).setOnClickListener(this);
		} else if(loadUrlFind.contains("img/act/FaXian/home_index.html")){
			setPageTitle("美装购");
			filter.setPriority(2);
		} else {
			filter.setPriority(2);
		}
		
		filter.addAction("WEBVIEW_FIND_CENTER");
		filter.addAction("APP_FAXIAN_SHARE_PIC_NOTIFY");
		filter.addAction("APP_FAXIAN_SAVE_PIC_NOTIFY");
	 	// Delivery is limited to senders that hold Constants.BROADCAST_PERMISSION.
	 	registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
		
	    loadWebUrl();
		accelerateProgressView=findViewById(R.id.page_head_progressbar);
		// Registers this activity as the IDownFinish listener, so finished downloads arrive in
		// overFinish.
		downImagePrensenter = new DownImagePrensenter(context, this);
	}

	// 配置并加载网页
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		myWebView = findViewById(R.id.acty_webview);
		WebSettings browerSettings = myWebView.getSettings();
		//设置支持 javascript 才能执行 js  
		browerSettings.setJavaScriptEnabled(true);
		javaScriptBridge = new JavaScriptBridgeFind(context, myWebView);
		// Page script reaches the bridge object under the name "bridge".
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
		// Lets the bridge hand save and share requests back to savePIc and sharePIc.
		javaScriptBridge.setmIDealPic(this);
		myWebView.getSettings().setBlockNetworkImage(false);// 允许加载网络图片
		
		myWebView.setWebChromeClient(new MyWebChromeClient());
		browerSettings.setDomStorageEnabled(true);//设置适应Html5的一些方法  
		  
		browerSettings.setSupportZoom(false);  //不支持页面缩放
		// Each load fetches from the network and bypasses the HTTP cache.
		browerSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加缓存
		browerSettings.setDatabaseEnabled(true);//打开数据库
		browerSettings.setAppCacheEnabled(true);//应用缓存  
		
		browerSettings.setBuiltInZoomControls(false);//是否显示缩放控制
		
		browerSettings.setAllowFileAccess(true);  
		browerSettings.setAllowContentAccess(true);  
		  
		myWebView.requestFocus();
		myWebView.setWebViewClient(new MyViewClient());
		// Both clients are set before this call, so the first load already reports progress and
		// errors through them.
		myWebView.loadUrl(loadUrlFind);
		
		// 按返回键时网页后退
		myWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press of back steps back exactly one page.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (myWebView.canGoBack()) {
						myWebView.goBack();
						return true;
					}
				}
				// Returning false when there is no history lets the activity handle back and
				// close.
				return false;
			}
		});

		//屏蔽长按
		myWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
			    // Consuming the long press keeps the WebView's default long-press handling from
			    // running.
			    return true;
			}

		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myWebView != null) {
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();// 暂停网页中正在播放的视频
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wechat:
			// Both WeChat buttons check that the package is installed, then share the uris
			// gathered by overFinish.
			if(ApkUtils.isInstallByread("com.tencent.mm")){
				ApkUtils.shareToFriend(context, "", uris);
			}else {
				Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wechat_circle:
			if(ApkUtils.isInstallByread("com.tencent.mm")){
				ApkUtils.shareToTimeLine(context, "套图分享", uris);
			}else {
				Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancle:
			break;
		case R.id.pagehead_btn_pageback:
			// Mirrors the hardware back key: go back in history, and finish only from the first
			// page.
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.pagehead_tv_right:
			if (javaScriptBridge!=null) {
				javaScriptBridge.clearSelectTerm();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * webview的设置 chrome
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The key listener consumes every key and the dialog is not cancelable, so only the OK
			// button closes it. result.confirm() runs right away, so page script continues without
			// waiting for the user.
			AlertDialog.Builder mDialog = new AlertDialog.Builder(
					view.getContext());
			mDialog.setTitle("提示");
			mDialog.setMessage(message);
			mDialog.setPositiveButton("确定", null);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event="
							+ event);
					return true;
				}
			});
			mDialog.setCancelable(false);
			final AlertDialog alertDialog = mDialog.create();
			alertDialog.show();
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			 System.out.println(""+newProgress);

			// At 100 the bar is hidden, and nothing here shows it again for later loads.
			if(newProgress==100){
				accelerateProgressView.setVisibility(View.GONE);
            }else{
                accelerateProgressView.getMove(newProgress);
            }
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * 接收页面标题广播
	 * 
	 */
	private   class TitleBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two picture actions also match the filter but have no branch here, so they fall
			// through with no effect.
			String action = intent.getAction();
			if ("WEBVIEW_FIND_CENTER".equals(action)) {
				String title = intent.getExtras().getString("WEBVIEW_FIND_CENTER_TITLE");
				setPageTitle(title);
				// Stops the ordered broadcast, so receivers registered at a lower priority never
				// get the title.
				abortBroadcast();
			}
		}
	}

	/**
	 * 浏览器方面
	 * 
	 */
	private class MyViewClient extends WebViewClient implements
			OkCancelDialog.OnOKClickedListener {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println(url);
			boolean isOverrideurl = false;
			if (url.startsWith("tbopen://")) {
				if (!ApkUtils.isInstallByread("com.taobao.taobao")) {
					ToastUitls.toastMessage("您没有安装淘宝", context);
				} else {
					Intent ixmerexIntent = new Intent(
							"android.intent.action.VIEW");
					Uri uri = Uri.parse(url);
					ixmerexIntent.setData(uri);
					startActivity(ixmerexIntent);
					isOverrideurl = true;
				}
			}else {
				super.shouldOverrideUrlLoading(view, url);
			}
			return isOverrideurl;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After every finished page, the page is told "1" or "0" for whether Taobao is
			// installed.
			if (ApkUtils.isInstallByread("com.taobao.taobao")) {
				javaScriptBridge.canOpenTb("1");
			} else {
				javaScriptBridge.canOpenTb("0");
			}
		}

		/**
		 * Hides the page and shows a single-button dialog; pressing OK calls onOKClicked, which
		 * finishes the activity.
		 */
		private void onReceivedError(WebView view) {
			view.setVisibility(View.INVISIBLE);
			OkCancelDialog dlg = new OkCancelDialog(context);
			dlg.setTitle("网络异常");
			dlg.setMessage("对不起，由于网络错误，页面将关闭！");
			dlg.setOnOKClickedListener(this);
			dlg.hideCancelButton(true);
			dlg.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onReceivedError(view);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// An SSL error stops the load without a prompt and does not go through the
			// network-error dialog.
			handler.cancel();
		}

		@Override
		public void onOKClicked() {
			finish();
		}
	}
	
	@Override
	public void overFinish() {
		// Example: three URLs with two files present give two uris and open the share sheet; if no
		// file exists, only the failure toast is shown.
		uris.clear();
		for (String pic : imageUrls) {
			File file = ApkUtils.getFileByUrl(context, pic);
			//文件存在才加入uris
			if(file.exists()){
				uris.add(Uri.fromFile(file));
			}
		}
		
		if (uris.isEmpty()) {
			Toast.makeText(context, "图片下载失败！", Toast.LENGTH_SHORT).show();
		}else {
			new BottomDialogBuilder(context)
			.setLayoutId(R.layout.faxian_custom_board) 
			.setOnClickListener(R.id.wechat, this)
			.setOnClickListener(R.id.wechat_circle, this)
			.setOnClickListener(R.id.cancle, this)
			.show();
		}
	}
	
	@Override
	public void savePIc(final String title,ArrayList<String> imageUrls) {
		// The title travels in obj and acts as the handler's command. Posting the message moves
		// the work onto the main thread whatever thread the bridge calls from.
		Message message=new Message();
		message.obj=title;
		Bundle bundle= new Bundle();  
		bundle.putStringArrayList("savePic", imageUrls);  
		message.setData(bundle);  
		handler.sendMessage(message); 
	}
	
	@Override
	public void sharePIc(final String title,ArrayList<String> imageUrls) {
		Message message=new Message();
		message.obj=title;
		Bundle bundle= new Bundle();  
		bundle.putStringArrayList("sharePic", imageUrls); 
		message.setData(bundle);  
		handler.sendMessage(message); 
	}
	
	private class MyHandler extends Handler {
		
		private WeakReference<WebViewSingleFindActy> weakReference;
		
		public MyHandler(WebViewSingleFindActy activity) {
			weakReference=new WeakReference<WebViewSingleFindActy>(activity);
		}
		
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            WebViewSingleFindActy activity = weakReference.get();
            if (activity!=null) {
            	// obj must be non-null. "save" starts imageSave, "share" starts imageDown, and any
            	// other string becomes the page title. An empty list starts no download.
            	String title = msg.obj.toString();
            	if ("save".equals(title)) {
            		Bundle bundle = msg.getData();
            		imageUrls = bundle.getStringArrayList("sharePic");
            		if (imageUrls.size()>=1) {
            			downImagePrensenter.imageSave(imageUrls);
            		}
            	}else if ("share".equals(title)) {
            		Bundle bundle = msg.getData();
            		imageUrls = bundle.getStringArrayList("savePic");
            		if (imageUrls.size()>=1) {
            			downImagePrensenter.imageDown(imageUrls);
            		}
            	}else {
            		setPageTitle(title);
            	}
			}
        }

    }
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with a data URI does nothing beyond super. Otherwise the new URL opens in a
		// separate activity; the int value is forwarded, and getInt gives 0 when the key is
		// absent.
		Uri shemeUri = intent.getData();
		//没有 scheme 数据时，在新页面中打开传入的地址
		if (shemeUri==null) {
			String nextUrl = intent.getExtras().getString("WEBVIEW_FIND_CENTER_NEXT_URL");
			Intent nextIntent = new Intent(context, WebViewSingleFindTintTwoActy.class);
			nextIntent.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL", nextUrl);
			nextIntent.putExtra("APP_NEW_FIND_CENTER_VALUE", intent.getExtras().getInt("APP_NEW_FIND_CENTER_VALUE"));
			startActivity(nextIntent);
		}
	}
}
