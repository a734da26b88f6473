/*
 * Shows a mission web page in a WebView and carries out the commands that page sends through a
 * JavaScript bridge. The bridge callbacks (setPTitle, iActionType, qrInfo) each wrap their data in
 * a Message for MyHandler, which then sets the title, fills the QR images, starts a screenshot
 * share, opens the scanner or opens a real-name page. Screenshots of the three share views are
 * stored in uris and read by the share buttons of bottomDialog. Identity status comes both from
 * the user-info presenter and from a broadcast, and a scanned code leads to a follow-building
 * request through PublicPresenter.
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

import com.ixmerex.yijiashuo.Constants;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.util.ZixingImageUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.OkCancelDialog;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IOwnType;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.publicData.IPublicSecurity;
import com.ixmerex.yijiashuo.publicData.PublicPresenter;
import com.ixmerex.yijiashuo.shareWx.ShareWxPrensenter;
import com.ixmerex.yijiashuo.stepcount.step.utils.StepUtil;
import com.ixmerex.yijiashuo.userInfo.IRenzheng;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeSysMission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewSysMissionActy extends BaseActivity implements ITitle, IOwnType,IPublicSecurity,IRenzheng {

	private WebView myWebView ;
	
	private LinearLayout network_error_page;
	private AccelerateProgressView accelerateProgressView ;
	private NormalWebviewUtils normalWebviewUtils;
	
	private JavaScriptBridgeSysMission javaScriptBridge ;
	/**
	 * Filled by CaptureAsync with the one image it captured, and read by the two share buttons in
	 * onClick.
	 */
	private ArrayList<Uri> uris = new  ArrayList<Uri>();
	private PublicPresenter publicPresenter ;
	
	//分享的页面
	private LinearLayout share_view1;
	/**
	 * share_view1 to share_view3 are the views captured as share images; onCreate fills each with
	 * the user avatar and nickname, and a "qr" message fills each QR image.
	 */
	private LinearLayout share_view2;
	private LinearLayout share_view3;
	private SelfDialogBuilder bottomDialog;	
	private ShareWxPrensenter shareWxPrensenter ;
	private StepUtil stepUtil;
	
	private UserInfoPrensenter renzhengPresenter ;
	
	//认证
	private String status_renzheng = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		setContentView(R.layout.yjs_acty_webview_mission);
		
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		accelerateProgressView = findViewById(R.id.page_head_progressbar);
		network_error_page = findViewById(R.id.network_error_page);
		findViewById(R.id.back_to_pre).setOnClickListener(this);
		findViewById(R.id.page_fresh_btn).setOnClickListener(this);
		
		
		// When offline, the page is not loaded and myWebView stays null, so onRestart skips
		// reloading and the back button just finishes.
		if (NetworkUtils.testNetworkStatus(context)) {
			loadWebUrl();
		}else{
			network_error_page.setVisibility(View.VISIBLE);
		}
		share_view1 = findViewById(R.id.share_view1);
		share_view2 = findViewById(R.id.share_view2);
		share_view3 = findViewById(R.id.share_view3);
		ImageView headIcon = findViewById(R.id.user_icon);
		ImageView headIcon2 = findViewById(R.id.user_icon2);
		ImageView headIcon3 = findViewById(R.id.user_icon3);
		UserInfoModel model = LoginPrensenter.getUserInfomation();
		ImageCache.displayImage(model.getImageUrl(), headIcon, R.mipmap.yjs_user_default_icon);
		ImageCache.displayImage(model.getImageUrl(), headIcon2, R.mipmap.yjs_user_default_icon);
		ImageCache.displayImage(model.getImageUrl(), headIcon3, R.mipmap.yjs_user_default_icon);
		
		TextView nickname =findViewById(R.id.user_nickname);
		TextView nickname2 =findViewById(R.id.user_nickname2);
		TextView nickname3 =findViewById(R.id.user_nickname3);
		// An empty profile name falls back to the account name on all three share views.
		if (Utils.isEmpty(model.getName())) {
			nickname.setText(HttpProxy.get_account());
			nickname2.setText(HttpProxy.get_account());
			nickname3.setText(HttpProxy.get_account());
		}else{
			nickname.setText(model.getName());
			nickname2.setText(model.getName());
			nickname3.setText(model.getName());
		}
		
		// Built once here and shown by CaptureAsync only after a capture succeeds; its buttons go
		// to this activity's onClick.
		bottomDialog = new SelfDialogBuilder(context);
		bottomDialog.setLayoutId(R.layout.faxian_custom_board);
		bottomDialog.setOnClickListener(R.id.wechat, this);
		bottomDialog.setOnClickListener(R.id.wechat_circle, this);
		bottomDialog.setOnClickListener(R.id.cancle, this);
		
		publicPresenter = new PublicPresenter(context,this);
		shareWxPrensenter = new ShareWxPrensenter(context);
		stepUtil = new StepUtil(context );
		stepUtil.initStep();
		
		
		// The presenter reports back through this activity's IRenzheng methods, such as
		// updateStatus.
		renzhengPresenter = new UserInfoPrensenter(context,(IRenzheng) this);
		renzhengPresenter.getUserIdentity();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHIMING_RENZHENG_NOTIFY");
		// Because a permission is given, only senders holding Constants.BROADCAST_PERMISSION reach
		// baseReceiver; onDestroy unregisters it.
		registerReceiver(baseReceiver, filter, Constants.BROADCAST_PERMISSION, null);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// A page that was never loaded because the network was down is not loaded here; the
		// refresh button handles that case.
		if (myWebView != null) {
			loadWebUrl();
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl(){
		
		myWebView = findViewById(R.id.acty_webview);
		WebViewUtil webViewUtil = new WebViewUtil(context);
		webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);
		
		/** 交互接口 **/
		javaScriptBridge = new JavaScriptBridgeSysMission(context);
		javaScriptBridge.setmITitle(this);
		javaScriptBridge.setmIOwnType(this);
		myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
		
		
		normalWebviewUtils = new NormalWebviewUtils(context);
		normalWebviewUtils.setWebViewClient(myWebView, network_error_page);
		String url = "https://www.app-host.example/h5/v1.4.7/img/act/missionSys/systemMangerment.html";
		myWebView.loadUrl(url);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the page was never loaded.
		if (normalWebviewUtils!=null) {
			normalWebviewUtils.exitWebview();
		}
		if (baseReceiver!=null) {
			unregisterReceiver(baseReceiver);
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wechat:
			// If the app with this package is not installed, a toast is shown and nothing is
			// shared.
			boolean wechat = ApkUtils.isInstallByread("com.tencent.mm");
			if (!wechat) {
				ToastUitls.toastMessage("未安装微信客户端", context);
				return;
			}
			// Shares the images in uris from the latest capture; uris is cleared and refilled on
			// each capture.
			shareWxPrensenter.shareForSysMission();
			ApkUtils.shareToFriend(context, "", uris);
			break;
		case R.id.wechat_circle:
			boolean wechat1 = ApkUtils.isInstallByread("com.tencent.mm");
			if (!wechat1) {
				ToastUitls.toastMessage("未安装微信客户端", context);
				return;
			}
			shareWxPrensenter.shareForSysMission();
			ApkUtils.shareToTimeLine(context, "", uris);
			break;
		case R.id.pagehead_btn_pageback:
			// Steps back through the page history first, and closes the activity only when there
			// is no history or no page.
			if (myWebView == null) {
				finish();
			}else {
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				}else {
					finish();
				}
			}
			break;
		case R.id.page_fresh_btn:
			// While still offline nothing happens, and the error page stays visible.
			if (  NetworkUtils.testNetworkStatus(context) ) {
				network_error_page.setVisibility(View.GONE );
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
	/**
	 * 分享的截图
	 */
	private class CaptureAsync extends BaseAsync {
		
		private int actionType;
		public CaptureAsync(int actionType) {
			super(context , "正在截图，请稍等~~~");
			this.actionType = actionType;
		}
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Cleared first so a share always carries at most the one image captured here; if
				// capturing throws, the share dialog does not open.
				uris.clear();
				File file = null;
				if (actionType == 6) {
					// Each action type has its own file, captured afresh on each share so that it
					// shows the share view as it is now.
					file = new File(context.getExternalCacheDir() + "/share_view1.jpg");
					file.delete();
					if (!file.exists()){
						ScreenCapturingUtil.screenShot(share_view1, context.getExternalCacheDir() + "/share_view1.jpg");
						file = ScreenCapturingUtil.screenShot(share_view1, context.getExternalCacheDir() + "/share_view1.jpg");
					}
				}else if (actionType == 7) {
					file = new File(context.getExternalCacheDir() + "/share_view2.jpg");
					file.delete();
					if (!file.exists()){
						ScreenCapturingUtil.screenShot(share_view2, context.getExternalCacheDir() + "/share_view2.jpg");
						file = ScreenCapturingUtil.screenShot(share_view2, context.getExternalCacheDir() + "/share_view2.jpg");
					}
				}else if (actionType == 8) {
					file = new File(context.getExternalCacheDir() + "/share_view3.jpg");
					file.delete();
					if (!file.exists()){
						ScreenCapturingUtil.screenShot(share_view3, context.getExternalCacheDir() + "/share_view3.jpg");
						file = ScreenCapturingUtil.screenShot(share_view3, context.getExternalCacheDir() + "/share_view3.jpg");
					}
				}
				// Adds the single file captured for this action.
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
			// Opens only when the capture succeeded.
			if (result != null) {
				ToastUitls.toastMessage("截图失败，不能进行分享！", context);
				return;
			}
			bottomDialog.show();
			bottomDialog.setGravity(Gravity.BOTTOM);
		}
		
	}
	/**
	 * 网页传来的当前页面标题
	 */
	@Override
	public void setPTitle(String title) {
		// The text goes under the "title" key; MyHandler treats any value other than "actionType"
		// and "qr" as the page title.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	/**
	 * 网页请求的操作类型
	 */
	@Override
	public void iActionType(int actionType) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// The value "actionType" under "title" marks this message as a command, and the number
		// itself goes under its own key.
		bundle.putString("title", "actionType");
		bundle.putInt("actionType", actionType);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	@Override
	public void qrInfo(String info) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// "qr" under "title" tells MyHandler to render the QR images from "qrInfo".
		bundle.putString("title", "qr");
		bundle.putString("qrInfo", info);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	/**
	 * 用來处理接收的广播
	 */
	public BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("SHIMING_RENZHENG_NOTIFY".equals(action)) {
				// The status comes from the extra SHIMING_RENZHENG_NOTIFY_VALUE and replaces any
				// value set earlier by updateStatus.
				String status = intent.getExtras().getString("SHIMING_RENZHENG_NOTIFY_VALUE");
				status_renzheng = status;
			}
		}
	};


	/**
	 * 认证完成后返回的结果
	 */
	@Override
	public void updateStatus(String status) {
		status_renzheng = status;
	}
	
	/**
	 * 扫码获取权限打开扫码
	 */
	@Override
	protected void cameraTask() {
		super.cameraTask();
		// Without camera permission it only asks for it; with permission it opens the scanner
		// using request code 1001, whose result comes to onActivityResult.
		if (!hasCameraPermission()) {
			requestCameraPer();
		}else {
			Intent intent = new Intent(context, CaptureActy.class);
			intent.putExtra("FONT_PAGE_CAREMA", true);
			startActivityForResult(intent, 1001);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the scanner result with code 1002 whose action is SCAN_BUILD_INFO_NOTIFY;
		// all other results are ignored.
		if ((1001 == requestCode) && (1002==resultCode)) {
			String action = data.getAction();
			if ("SCAN_BUILD_INFO_NOTIFY".equals(action)) {
				String scan_info = data.getExtras().getString("SCAN_BUILD_INFO");
				// Expects text like "p=x&K&12&Home&Ann&34": the part after the first "=" is split
				// on "&", giving key "K", build id "12", build name "Home", account "Ann" and id
				// "34". At least six "&" fields are needed (a code with fewer asks nothing), and an
				// extra "=" inside a value shifts the parts.
				String[] scan_info_array = scan_info.split("=");
				String[] scan_info_argument = scan_info_array[1].split("&");
				if (scan_info_argument.length < 6) return;
	
				final String securityKey = scan_info_argument[1];
				final String buildId = scan_info_argument[2];
				String buildName = scan_info_argument[3];
				String accountName = scan_info_argument[4];

				final String accountIdOrMangerId = scan_info_argument[5];
				
				final OkCancelDialog inputDialog = new OkCancelDialog(context);
				inputDialog.setMessage( accountName+"用户:向您推荐了"+buildName+"楼盘\n是否关注该楼盘" );
				inputDialog.setOkButtonText("关注楼盘");
				inputDialog.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
					
					@Override
					public void onOKClicked()  {
						// The id goes into one of two slots depending on the key. With an empty
						// key and id "34", the third argument is "34" and the fifth is "0". With
						// key "K", the third is "0" and the fifth is "34".
						publicPresenter.attentionBuild(buildId, securityKey,Utils.isEmpty(securityKey)?accountIdOrMangerId:"0", ApkUtils.getDevId(),Utils.isEmpty(securityKey)?"0":accountIdOrMangerId);
					}
				});
				inputDialog.show();
			}
		}
	}
	@Override
	public void getSecurity(String securityKey) {
	}
	/**
	 * 关注楼盘成功后恢复扫描按钮
	 */
	@Override
	public void refreshAttentionBuild(String hongbaokey, String hongbaoId) {
		// After a follow succeeds, it tells other screens to restore the home scan button and
		// refresh the wallet page, and reloads this page so it shows the change.
		ToastUitls.toastMessage("关注OK！", context);
		sendBroadcast(new Intent("RECOVERY_HOME_SCAN"));
		if (myWebView != null) {
			myWebView.reload();
		}
		sendBroadcast(new Intent("fresh_home_wallet_page"));
	}
	@Override
	public void hongbaoInfo(String hongbao) {
	}
	/**
	 * Created when the activity is built, so its messages are handled on the main thread.
	 */
	MyHandler handler = new MyHandler(this);
	/**
	 * Runs the bridge's requests on the handler's thread, and drops a message if the weak
	 * reference no longer yields the activity.
	 */
	private class MyHandler extends Handler{
		private WeakReference<WebViewSysMissionActy> weakReference;

		public MyHandler(WebViewSysMissionActy activity) {
			weakReference = new WeakReference<WebViewSysMissionActy>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WebViewSysMissionActy activity = weakReference.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				String title = bundle.getString("title");
				// Numbers 6, 7 and 8 start a capture and share, 4 opens the scanner, 14 opens the
				// real-name page, and any other number is ignored.
				if ("actionType".equals(title)) {
					int actionType = bundle.getInt("actionType");
					switch (actionType) {
					case 6:
						new CaptureAsync(6).execute();
						break;
					case 7:
						new CaptureAsync(7).execute();
						break;
					case 8:
						new CaptureAsync(8).execute();
						break;
					case 4://扫一扫
						cameraTask();
						break;
					case 14:
						Intent realNameIntent = new Intent(context, WebViewActy.class);
						realNameIntent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
						// Status "0" opens the materials page and any other non-empty status opens
						// the certification page. An empty status, for example before the
						// presenter or the broadcast has answered, opens nothing.
						if (!Utils.isEmpty(status_renzheng)) {
							if("0".equals(status_renzheng)){
								realNameIntent.putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/h5/v1.4.7/img/YJPersonal/realName/materials.html#baseInfo" );
							}else{
								realNameIntent.putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/h5/v1.4.7/img/YJPersonal/realName/certification.html" );
							}
							startActivity(realNameIntent);
						}
						break;
					default:
						break;
					}
				} else if ("qr".equals(title)) {
					String info = bundle.getString("qrInfo");
					
					// The same QR text is drawn into all three share views, so whichever view is
					// captured carries the code.
					ImageView zixingImg = findViewById(R.id.zixing_image);
					ImageView zixingImg2 = findViewById(R.id.zixing_image2);
					ImageView zixingImg3 = findViewById(R.id.zixing_image3);
					zixingImg.setImageBitmap(ZixingImageUtil.createImage(context, info) );
					zixingImg2.setImageBitmap(ZixingImageUtil.createImage(context, info) );
					zixingImg3.setImageBitmap(ZixingImageUtil.createImage(context, info) );
					
				}else { 
					// A page whose real title is "actionType" or "qr" would be handled as a
					// command instead of being shown.
					setPageTitle(title);
				}
			}
		}
	}
}
