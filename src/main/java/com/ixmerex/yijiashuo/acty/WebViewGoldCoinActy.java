/*
 * Hosts a web page whose URL arrives in the intent extra "WEBVIEW_GOLDCOIN_URL" and exposes a
 * JavaScriptBridgeGoldCoin to it under the name "bridge". The bridge reports back through the
 * ITitle, IPay, IShowBtn, IPageFinish, IShare and IOwnType callbacks; each callback packs its
 * arguments into a Message keyed by "title" and posts it to MyHandler, which acts on it there. A
 * "qr" message draws a QR code and starts CaptureAsync, which screenshots share_view1 into uris
 * and then opens the bottom share board, whose WeChat buttons share those uris. A
 * permission-guarded broadcast reloads order-list and goods-detail pages, and the error page's
 * refresh button retries loading once the network is back.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ShareBoardFactory;
import com.talterel.android.util.ShareUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.util.ZixingImageUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IOwnType;
import com.ixmerex.yijiashuo.commonInterface.IPageFinish;
import com.ixmerex.yijiashuo.commonInterface.IPay;
import com.ixmerex.yijiashuo.commonInterface.IShare;
import com.ixmerex.yijiashuo.commonInterface.IShowBtn;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeGoldCoin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebViewGoldCoinActy extends BaseActivity implements
		ITitle, IPay, IShowBtn, IPageFinish, IShare, IOwnType {

	private WebView myWebView;
	private LinearLayout network_error_page;
	private AccelerateProgressView accelerateProgressView;
	private TextView pagehead_tv_right;
	private ImageView pagehead_btn_right;
	private NormalWebviewUtils normalWebviewUtils;
	private JavaScriptBridgeGoldCoin javaScriptBridge;
	private String loadUrlForGoldCoin;
	
	private SelfDialogBuilder bottomDialog;
	private LinearLayout share_view1;
	/**
	 * Filled only by CaptureAsync and read by the two WeChat share buttons, so sharing sends
	 * whatever the last capture produced.
	 */
	private ArrayList<Uri> uris = new ArrayList<Uri>();

	/**
	 * Created while the activity is being constructed, so it handles messages on the looper of the
	 * thread that constructed the activity.
	 */
	MyHandler handler = new MyHandler(this);
	private GoldCoinBroadcastReceiver receiver;
	/**
	 * Holds a JavaScript function name from the page, not display text. Both right-hand header
	 * buttons call it.
	 */
	private String pagehead_tv_right_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		Bundle bundle = this.getIntent().getExtras();
		// The same URL is reused by every reload and by the broadcast receiver's page test.
		loadUrlForGoldCoin = bundle.getString("WEBVIEW_GOLDCOIN_URL");

		setContentView(R.layout.yjs_acty_webview_mission);
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		accelerateProgressView = findViewById(R.id.page_head_progressbar);
		pagehead_tv_right = findViewById(R.id.pagehead_tv_right);
		pagehead_tv_right.setOnClickListener(this);
		pagehead_btn_right = findViewById(R.id.pagehead_btn_right);
		pagehead_btn_right.setOnClickListener(this);
		network_error_page = findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);
		
		share_view1 = findViewById(R.id.share_view1);
		ImageView headIcon = findViewById(R.id.user_icon);
		headIcon.setVisibility(View.INVISIBLE);
		TextView nickname = findViewById(R.id.user_nickname);
		nickname.setVisibility(View.INVISIBLE);
		bottomDialog = new SelfDialogBuilder(context);
		bottomDialog.setLayoutId(R.layout.faxian_custom_board);
		bottomDialog.setOnClickListener(R.id.wechat, this);
		bottomDialog.setOnClickListener(R.id.wechat_circle, this);
		bottomDialog.setOnClickListener(R.id.cancle, this);
		
		//注册金币订单表刷新广播
		receiver = new GoldCoinBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FRESH_GOLDCOIN_ORDERLIST_NOTIFY");
		// Only senders holding Constants.BROADCAST_PERMISSION can deliver this broadcast.
		// onDestroy unregisters the receiver.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

		if(NetworkUtils.testNetworkStatus(context)){
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
			myWebView = findViewById(R.id.acty_webview);
			WebViewUtil webViewUtil = new WebViewUtil(context);
			webViewUtil.setiTitle(this);
			webViewUtil.setWebviewProperty(myWebView,accelerateProgressView);
			javaScriptBridge = new JavaScriptBridgeGoldCoin(context, myWebView);
			javaScriptBridge.setmITitle(WebViewGoldCoinActy.this);
			javaScriptBridge.setPay(WebViewGoldCoinActy.this);
			javaScriptBridge.setShowBtn(WebViewGoldCoinActy.this);
			javaScriptBridge.setPageFinish(WebViewGoldCoinActy.this);
			javaScriptBridge.setmIShare(WebViewGoldCoinActy.this);
			javaScriptBridge.setmIOwnType(WebViewGoldCoinActy.this);
			myWebView.addJavascriptInterface(javaScriptBridge, "bridge");

			normalWebviewUtils = new NormalWebviewUtils(context);
			normalWebviewUtils.setWebViewClient(myWebView, network_error_page);
			myWebView.loadUrl(loadUrlForGoldCoin);
	}

	// 生命周期函数

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is null when the page never loaded because there was no network.
		if(normalWebviewUtils!=null)
			normalWebviewUtils.exitWebview();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void callPay() {//内嵌事件:输入支付密码
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "callPay");
		message.setData(bundle);
		// Only the key is sent; the handler then asks the bridge to show the payment keyboard.
		handler.sendMessage(message);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wechat:
			if (!ApkUtils.isInstallByread("com.tencent.mm")) {
				ToastUitls.toastMessage("未安装微信客户端",context);
				return;
			} else {
				// uris may be empty if no capture has run yet.
				ApkUtils.shareToFriend(context, "", uris);
			}
			break;
		case R.id.wechat_circle:
			if (!ApkUtils.isInstallByread("com.tencent.mm")) {
				ToastUitls.toastMessage("未安装微信客户端",context);
				return;
			} else {
				ApkUtils.shareToTimeLine(context, "", uris);
			}
			break;
		case R.id.pagehead_btn_pageback:
			// The web view is null until loadWebUrl has run, for example when onCreate found no
			// network.
			if (myWebView == null) {
				finish();
			} else {
				// Back steps through the page history first and closes the activity only when
				// there is no history left.
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					finish();
				}
			}
			break;
		case R.id.page_fresh_btn:
			if(NetworkUtils.testNetworkStatus(context)){
				network_error_page.setVisibility(View.GONE);
				// Hides the error page before reloading; with no network the tap does nothing.
				loadWebUrl();	
			}
			break;
		case R.id.pagehead_tv_right:
			// Calls the page's function by the name it supplied. For example, content "doSave"
			// loads "javascript:doSave();". The button is visible only after a "rightBtn" message
			// has set that name.
			myWebView.loadUrl("javascript:"+pagehead_tv_right_content+"();");
			break;
		case R.id.pagehead_btn_right:
			myWebView.loadUrl("javascript:"+pagehead_tv_right_content+"();");
			break;
		case R.id.back_to_pre:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void setPTitle(String title) {// 内嵌事件,设置标题
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		message.setData(bundle);
		// The page title shares the "title" key with the command names, so the handler would treat
		// a title equal to one of them as that command.
		handler.sendMessage(message);
	}
	
	@Override
	public void setBtnContent(String title, String content, String type, String imageUrl) {//内嵌事件:设置webview中的内容包括文字和图片及实现交互的事件
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("STEP_PAGE_RIGHT_TITLE", title);
		bundle.putString("STEP_PAGE_RIGHT_CONTENT", content);
		bundle.putString("STEP_PAGE_RIGHT_TYPE", type);
		bundle.putString("STEP_PAGE_RIGHT_IMAGEURL", imageUrl);
		bundle.putString("title", "rightBtn");
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	@Override
	public void IPFinish() {//内嵌事件,关闭页面
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "IPFinish");
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	@Override
	public void iActionType(int actionType) {
	}
	
	@Override
	public void share(JSONObject shareObject) {//内嵌事件,用于分享
		Message message = new Message();
		// The JSON object goes in msg.obj because the Bundle here carries only strings.
		message.obj = shareObject;
		Bundle bundle = new Bundle();
		bundle.putString("title", "share");
		message.setData(bundle);
		handler.sendMessage(message);
	}
	@Override
	public void qrInfo(String info) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "qr");
		bundle.putString("qrInfo", info);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 with result code 1 means an address was picked. Its name, phone and
		// detail are passed back to the page through the bridge.
		if(requestCode == 0 && resultCode == 1){//选择收货地址
			String name = intent.getExtras().getString("ADDRESS_INFO_NAME");
            String tel = intent.getExtras().getString("ADDRESS_INFO_TEl");
            String address = intent.getExtras().getString("ADDRESS_INFO_DETAIL");
            javaScriptBridge.transferAddress(name, tel, address);
		}
	}

	/**
	 * Dispatches on the "title" string: "callPay", "rightBtn", "IPFinish", "share" and "qr" are
	 * commands, and any other value becomes the page title. The weak-reference check skips
	 * messages once the activity is gone.
	 */
	private class MyHandler extends Handler {

		private WeakReference<WebViewGoldCoinActy> weakReference;

		public MyHandler(WebViewGoldCoinActy activity) {
			weakReference = new WeakReference<WebViewGoldCoinActy>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WebViewGoldCoinActy activity = weakReference.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				String title = bundle.getString("title");
				if ("callPay".equals(title)) {//步骤中输入支付密码
					javaScriptBridge.callPayKeyboard();
				}else if("rightBtn".equals(title)){//步骤头部右上角中的设置
					String rightTitle = bundle.getString("STEP_PAGE_RIGHT_TITLE");
					pagehead_tv_right_content = bundle.getString("STEP_PAGE_RIGHT_CONTENT");
					String type = bundle.getString("STEP_PAGE_RIGHT_TYPE");
					//加载图片
					String imageUrl = bundle.getString("STEP_PAGE_RIGHT_IMAGEURL");
					// A "picture" type shows the image button. Any other type shows the text
					// button, so at most one of the two is revealed per message.
					if("picture".equals(type)){
						ImageCache.displayImage(imageUrl, pagehead_btn_right);
						pagehead_btn_right.setVisibility(View.VISIBLE);
					}else{
						pagehead_tv_right.setVisibility(View.VISIBLE);
						pagehead_tv_right.setText(rightTitle);
					}
				}else if("IPFinish".equals(title)){//关闭当前页面
					finish();
				}else if("share".equals(title)){//分享
					
					JSONObject  shareObject = (JSONObject) msg.obj;
					
					// Uses the share helper registered under "goldcoin" to share the content
					// object sent by the page.
					ShareUtil shareUtil = ShareBoardFactory.getShareUtil("goldcoin");
					shareUtil.setShareContent(shareObject,context,shareUtil);
				}else if("qr".equals(title)){//生成二维码
					String info = bundle.getString("qrInfo");
					ImageView zixingImg = findViewById(R.id.zixing_image);
			    	// The QR bitmap is set before the capture starts, so the screenshot can
			    	// include it.
			    	zixingImg.setImageBitmap(ZixingImageUtil.createImage(context, info));
					new  CaptureAsync().execute();
				}
				else {
					setPageTitle(title);
				}
			}
		}

	}

	/**
	 * 截屏并保存到本地
	 * 
	 */
	private class CaptureAsync extends BaseAsync {

		public CaptureAsync() {
			super(WebViewGoldCoinActy.this.context, "正在截图，请稍等~~~");
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Clears earlier captures so each share carries only this screenshot.
				uris.clear();

				// 一个界面View的截屏
				File file = new File(WebViewGoldCoinActy.this.context
						.getExternalCacheDir()
						+ "/share_view5.jpg");
				// If the delete fails and the old file is still there, no new capture is taken and
				// the old file's URI is shared.
				file.delete();
				if (!file.exists()) {
					// 截图两次，使用第二次的结果
					ScreenCapturingUtil
							.screenShot(
									share_view1,
									WebViewGoldCoinActy.this.context
											.getExternalCacheDir()
											+ "/share_view5.jpg");
					file = ScreenCapturingUtil
							.screenShot(
									share_view1,
									WebViewGoldCoinActy.this.context
											.getExternalCacheDir()
											+ "/share_view5.jpg");
				}
				// The Uri comes from the second screenShot call; the first result is thrown away.
				uris.add(Uri.fromFile(file));
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Any exception from the capture stops sharing with a toast; otherwise the bottom
			// board opens with the fresh uris.
			if (result != null) {
				ToastUitls.toastMessage("截图失败，不能进行分享！", context);
				return;
			}
			bottomDialog.show();
			bottomDialog.setGravity(Gravity.BOTTOM);
			bottomDialog.setCanceledOnTouchOutside(true);
		}

	}
	
	private class GoldCoinBroadcastReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("FRESH_GOLDCOIN_ORDERLIST_NOTIFY".equals(action)) {
				// Other pages ignore the broadcast. Reloading rebuilds the bridge through
				// loadWebUrl.
				if(loadUrlForGoldCoin.contains("orderList") || loadUrlForGoldCoin.contains("goodsDetail")){//刷新订单列表和商品品牌商品详情界面
					loadWebUrl();
				}
			}
		}
	}

}
