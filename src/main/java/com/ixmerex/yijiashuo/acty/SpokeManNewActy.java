/*
 * Embeds the React Native "yjsPersonal" view at the "SpokesManActIndex" route and acts on
 * broadcasts sent from it. "SPOKEN_ACTY_SHARE_IMG_NOTIFY" stores one image URL, and RoundAsync
 * then downloads it; overFinish turns the downloaded files into uris.
 * "SPOKEN_ACTY_SHARE_IMG_NOTIFY_NEW" fills the capture layout, CaptureAsync screenshots it into
 * uris, and the share dialog opens. The WeChat buttons share whatever uris currently holds.
 * "SPOKEMAN_NAV_NOTIFY" and LocationGuide set the destination fields and open the navigation
 * chooser, whose buttons also route to onClick.
 */
package com.ixmerex.yijiashuo.acty;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NaviUtil;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.util.ZixingImageUtil;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.AApplication;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IGuide;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpokeManNewActy extends BaseRnActy implements IDownFinish,View.OnClickListener,IGuide{
	private DownImagePrensenter downImagePrensenter;
	private SpokenActyBroadcastReceiver receiver;
	private RelativeLayout captureLayout;
	private SelfDialogBuilder bottomDialog;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	private double destLat, destLon;
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the activity, so
	 * messages from LocationGuide are handled on that thread.
	 */
	MyHandler handler =new MyHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjs_acty_spokenman);
	    
	    LinearLayout mReactLayout = findViewById(R.id.rnLayout);
		// 为reactNative创建一个容器
		ReactRootView mReactRootView = new ReactRootView(this);
		
		Bundle initialProps = new Bundle();
		initialProps.putString("routeName", "SpokesManActIndex");
		initialProps.putString("userId", HttpProxy.get_account());
		initialProps.putString("spokenActId", Constants.SPOKEN_ACTY_ID);
		initialProps.putString("loginToken", HttpProxy.get_token());
		initialProps.putString("headerImg", LoginPrensenter.getUserInfomation().getImageUrl());
		initialProps.putString("name", LoginPrensenter.getUserInfomation().getName());
		
		// 启动reactNative应用
	    mReactRootView.startReactApplication(((AApplication) getApplication()).getReactNativeHost().getReactInstanceManager(), "yjsPersonal", initialProps);
		// The React root view is placed inside rnLayout from the inflated layout, with the user's
		// id, token, avatar and name as initial props.
		mReactLayout.addView(mReactRootView);
		// The presenter gets this activity as its IDownFinish, so overFinish runs when
		// appImageDown completes.
		downImagePrensenter = new DownImagePrensenter(this, this);
		
		receiver = new SpokenActyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SPOKEN_ACTY_SHARE_IMG_NOTIFY");
		filter.addAction("SPOKEN_ACTY_SHARE_IMG_NOTIFY_NEW");
		filter.addAction("SPOKEMAN_NAV_NOTIFY");
		// Only senders holding Constants.BROADCAST_PERMISSION can deliver these three actions.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
		
		bottomDialog = new SelfDialogBuilder(this);
		bottomDialog.setLayoutId(R.layout.faxian_custom_board);
		// The WeChat, Moments and cancel buttons in the bottom sheet all go to onClick.
		bottomDialog.setOnClickListener(R.id.wechat, this);
		bottomDialog.setOnClickListener(R.id.wechat_circle, this);
		bottomDialog.setOnClickListener(R.id.cancle, this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		
	}

	// 下载完成
	@Override
	public void overFinish() {
		// uris is rebuilt from imageUrls, keeping only files that exist locally. Example: one URL
		// whose file is missing leaves uris empty, and the failure toast is shown.
		uris.clear();
		for (String url : imageUrls) {
			File file = ApkUtils.getFileByUrl(this, url);
			if (file.exists()) {
				uris.add(Uri.fromFile(file));
			}
		}
		if (uris.isEmpty()) {
			ToastUitls.toastMessage("图片下载失败", this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The share cases send the current uris unchanged. The Baidu case navigates by desAddress,
		// while the Gaode case uses destLat/destLon.
		switch (v.getId()) {
		case R.id.wechat:
			// Sharing is skipped, with a toast, when the WeChat package is not installed.
			boolean isInstall = ApkUtils.isInstallByread("com.tencent.mm");
			if(!isInstall){
				ToastUitls.toastMessage("未安装微信客户端", this);
				break;
			}
			ApkUtils.shareToFriend(this, "", uris);
			break;
		case R.id.wechat_circle:
			boolean isInstall1 = ApkUtils.isInstallByread("com.tencent.mm");
			if(!isInstall1){
				ToastUitls.toastMessage("未安装微信客户端", this);
				break;
			}
			ApkUtils.shareToTimeLine(this, "", uris);
			break;
		case R.id.start_baidu_map_nav:
			NaviUtil.startBaiduNavi(this,desAddress);
			break;
		case R.id.start_gaode_map_nav:
			NaviUtil.startGaodeNavi(this,destLat,destLon);
			break;
		}
	}
	
	/**
	 * This callback has no body; LocationGuide is the one that acts.
	 */
	@Override
	public void IGuide(double lan, double lon, String address) {
		
	}
	
	@Override
	public void LocationGuide(String lan,String lon,String address,String buildName) {
		// An empty latitude or longitude becomes 0. Non-numeric text makes Double.valueOf throw
		// NumberFormatException.
		if (!Utils.isEmpty(lan)) {
			destLat = Double.valueOf(lan);
		} else {
			destLat = 0;
		}
		if (!Utils.isEmpty(lon)) {
			destLon = Double.valueOf(lon);
		} else {
			destLon = 0;
		}
		// Values travel in the message bundle and are written into the fields again in
		// handleMessage, where naviBox is then called.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", "guide");
		bundle.putString("address", address);
		bundle.putDouble("lan", destLat);
		bundle.putDouble("lon", destLon);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	private class MyHandler extends Handler{
		private WeakReference<SpokeManNewActy> weakReference;
		public MyHandler(SpokeManNewActy activity){
			weakReference =new WeakReference<SpokeManNewActy>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has already been collected, the message is dropped.
			SpokeManNewActy activity = weakReference.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				String title  = bundle.getString("title");
				 // Only messages titled "guide" are acted on; all others are ignored.
				 if("guide".equals(title)){
						destLat =bundle.getDouble("lan");
						destLon =bundle.getDouble("lon");
					    desAddress =bundle.getString("address");
					    naviBox();
				}
			}
		}
	}
	
	private void naviBox(){
		// This activity is passed as the click listener, so the chooser's Baidu and Gaode buttons
		// reach onClick.
		NaviUtil.bombBox(this,this);
	}
	
    /**
     * Set by the handler or by the nav broadcast before naviBox, and read by the Baidu navigation
     * case.
     */
    private String desAddress = "";
	
	private class RoundAsync extends BaseAsync{
		
		public RoundAsync() {
			super(SpokeManNewActy.this, "正在截图，请稍等~~~");
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// A fixed one-second pause runs behind the progress message before the download
				// starts.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Runs on the main thread; the result arrives later through overFinish.
			downImagePrensenter.appImageDown(imageUrls);
		}
	}
	
	private class CaptureAsync extends BaseAsync{
		
		public CaptureAsync() {
			super(SpokeManNewActy.this, "正在截图，请稍等~~~");
		}

		@Override
		protected Exception doInBackground(Void... params) {
			
			try {
				uris.clear();
				// A fixed file in the external cache directory is deleted first, so each share
				// gets a fresh capture.
				File file = new File(getExternalCacheDir() + "/share_view4.jpg");
				file.delete();
				if (!file.exists()) {
					ScreenCapturingUtil.screenShot(captureLayout, getExternalCacheDir() + "/share_view4.jpg");
					file = ScreenCapturingUtil.screenShot(captureLayout, getExternalCacheDir() + "/share_view4.jpg");
				}
				// If screenShot throws, the exception is only logged, uris stays empty, and the
				// dialog still opens in onPostExecute.
				uris.add(Uri.fromFile(file));
			} catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The share sheet opens after capture whatever the outcome; gravity and outside-touch
			// cancel are set after show.
			bottomDialog.show();
			bottomDialog.setGravity(Gravity.BOTTOM);
			bottomDialog.setCanceledOnTouchOutside(true);
		}
		
	}

	private class SpokenActyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each notice replaces the list with this single URL before the delayed download.
			if ("SPOKEN_ACTY_SHARE_IMG_NOTIFY".equals(action)) {
				String img = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG");
				imageUrls.clear();
				imageUrls.add(img);
				new RoundAsync().execute();
			} else if ("SPOKEN_ACTY_SHARE_IMG_NOTIFY_NEW".equals(action)) {
				// Views are looked up on each broadcast, and captureLayout is kept for
				// CaptureAsync to screenshot.
				captureLayout = findViewById(R.id.captureLayout);
				ImageView headIcon = findViewById(R.id.user_icon);
				ImageView goodsImage = findViewById(R.id.goodsImage);
				TextView nickname = findViewById(R.id.user_nickname);
				TextView goodsTitle = findViewById(R.id.goodsTitle);
				ImageView zixingImg = findViewById(R.id.zixing_image1);
				String userHeader = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG_HEADICON");
				String prizeurl = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG_GOODSIMAGE");
				String userName = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG_NICKNAME");
				String prizeName = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG_GOODSTITLE");
				String code = intent.getExtras().getString("SPOKEN_ACTY_SHARE_IMG_ZIXINGIMAGE");
				ImageCache.displayImage(userHeader, headIcon);
				ImageCache.displayImage(prizeurl, goodsImage);
				nickname.setText(userName);
				goodsTitle.setText(prizeName);
				// The bitmap for this view is generated from the code string sent in the
				// broadcast.
				zixingImg.setImageBitmap(ZixingImageUtil.createImage(context, code));
				new CaptureAsync().execute();
			}else if("SPOKEMAN_NAV_NOTIFY".equals(action)){
				String lan = intent.getExtras().getString("SPOKEMAN_LAT");
				String lon = intent.getExtras().getString("SPOKEMAN_LNG");
			    desAddress= intent.getExtras().getString("ADDRESS_INFO_DETAIL");
			    // This is the same coordinate parsing as in LocationGuide. Because the receiver
			    // was registered without a handler, onReceive runs on the main thread and can call
			    // naviBox directly.
			    if (!Utils.isEmpty(lan)) {
					destLat = Double.valueOf(lan);
				} else {
					destLat = 0;
				}
				if (!Utils.isEmpty(lon)) {
					destLon = Double.valueOf(lon);
				} else {
					destLon = 0;
				}
				naviBox();
			}
			
		}
		
	}
}
