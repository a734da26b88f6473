/*
 * Hosts the app's home page in a WebView and connects it to native features: location, version
 * checks, a start-up popup, push registration, red-packet dialogs and a set of app broadcasts.
 * onActivityCreated builds the presenters, registers the broadcast receiver, starts location
 * updates and then loads the web page; initLocationCity has to run before the location submit
 * step, because it creates locationPrensenter. The location listener maps the reported district to
 * a region id and submits it at most once per fragment through isSubmitLocation. Presenter
 * callbacks such as versionInfo, backDialogMsg, refreshAttentionBuild and hongbaoInfo show
 * dialogs, and their buttons are routed back into onClick. onDestroy undoes the listener, the
 * location service, the WebView and the receiver registration.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixmerex.yijiashuo.acty.CaptureActy;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.MaskUtil;
import com.talterel.android.util.PayUtil;
import com.talterel.android.util.PermissionUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.OkCancelDialog;
import com.talterel.android.widget.RedPockerInDialog;
import com.talterel.android.widget.RedPockerOutDialog;
import com.talterel.android.widget.RoundCornerImageView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.acty.MsgCenterActy;
import com.ixmerex.yijiashuo.acty.SpokeManActy;
import com.ixmerex.yijiashuo.acty.SpokeManNewActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewOneIndianaActy;
import com.ixmerex.yijiashuo.acty.WebViewSingleFindTintActy;
import com.ixmerex.yijiashuo.acty.WebViewSysMissionActy;
import com.ixmerex.yijiashuo.actyDailog.ActyDialogPrensenter;
import com.ixmerex.yijiashuo.actyDailog.IDialog;
import com.ixmerex.yijiashuo.appversion.IVersion;
import com.ixmerex.yijiashuo.appversion.IVersionVerify;
import com.ixmerex.yijiashuo.appversion.VersionPrensenter;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.location.ILocation;
import com.ixmerex.yijiashuo.location.LocationPrensenter;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.CityModel;
import com.ixmerex.yijiashuo.model.CityModell;
import com.ixmerex.yijiashuo.model.CountyModel;
import com.ixmerex.yijiashuo.model.VersionModel;
import com.ixmerex.yijiashuo.publicData.IPublicSecurity;
import com.ixmerex.yijiashuo.publicData.PublicPresenter;
import com.ixmerex.yijiashuo.receiver.OneShotAlarm;
import com.ixmerex.yijiashuo.service.DownAPKService;
import com.ixmerex.yijiashuo.service.LocationService;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements several presenter callback interfaces so each presenter created in onActivityCreated
 * can pass its results back to this fragment.
 */
public class HomeFragment extends BaseFragment implements
		ILocation,IPublicSecurity,IVersion,ActivityCompat.OnRequestPermissionsResultCallback,IDialog,IVersionVerify {

	/**
	 * Registered in onActivityCreated and unregistered in onDestroy.
	 */
	private HomeFragmentBroadcastReceiver receiver;
	/**
	 * Set again from the same view id on every loadWebUrl call, and set to null in onDestroy after
	 * the WebView is destroyed.
	 */
	private WebView myWebView;
	private MaskUtil maskUtil;
	private UserInfoPrensenter prensenter;
	private LocationService locationService;
	/**
	 * Matched in onActivityResult together with result code 2 before the header city label is
	 * replaced.
	 */
	private static final int jumpRequestCode = 0;
	/**
	 * Starts true and is cleared after the first successful region match, so later location fixes
	 * stop calling setLocationParams.
	 */
	private boolean isSubmitLocation = true;
	/**
	 * Replaced on every loadWebUrl call, so receiver branches always call the bridge of the most
	 * recent page load.
	 */
	private JavaScriptBridge javaScriptBridge; 
	private LinearLayout page_fresh_layout;
	private LinearLayout home_head_bar;
	private LocationPrensenter locationPrensenter;
	private VersionPrensenter versionPrensenter;
	private VersionPrensenter verifyVersionPrensenter;
	private LoginPrensenter loginPrensenter;
	private TextView unread_msg_number;
	/**
	 * Stored by refreshAttentionBuild together with hongbaoId and passed to openRedPocket when the
	 * red_pocket_in button is clicked.
	 */
	private String hongbaokey;
	private String hongbaoId;
	private PublicPresenter publicPresenter;
	private RedPockerInDialog inDialog;
	private RedPockerOutDialog outDialog;
	private ActyDialogPrensenter actyDialogPrensenter;
	private SelfDialogBuilder actyDialog;
	/**
	 * Starts empty, so the popup image click does nothing until backDialogMsg has parsed a link
	 * into this field.
	 */
	private String linkUrl="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yjs_fragment_home, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header label starts as "定位"; onClick compares against this text to decide whether to
		// offer the location settings dialog.
		setPageLeft("定位", R.mipmap.yjs_build_choice_icon);
		findViewById(R.id.pagehead_btn_pageback_text).setOnClickListener(this);
		findViewById(R.id.pagehead_btn_right).setOnClickListener(this);
		findViewById(R.id.pagehead_btn_mission).setOnClickListener(this);
		findViewById(R.id.home_msg).setOnClickListener(this);
		unread_msg_number=findViewById(R.id.unread_msg_number);
		//登录接口
		loginPrensenter = new LoginPrensenter(getActivity());
		page_fresh_layout = findViewById(R.id.page_error_layout);
		home_head_bar = findViewById(R.id.home_head_bar);
		
		TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
		page_fresh_btn.setTextColor(getActivity().getResources().getColor(R.color.home_user_background_red));
		page_fresh_btn.setOnClickListener(this);
		
		/**
		 * 位置搜索
		 */
		initLocationCity();
		/**
		 * 公共模块接口:获取大数据key,关注楼盘,获取红包
		 */
		publicPresenter = new PublicPresenter(getActivity(),this);
		/**
		 * 好友
		 */
		prensenter = new UserInfoPrensenter(getActivity(),this);
		/**
		 * 广播
		 */
		receiver = new HomeFragmentBroadcastReceiver();
		// The receiver handles only these actions; any other broadcast never reaches onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("HIDETOPBARNOTIFY");
		filter.addAction("alert_tip");
		filter.addAction("build_info_notify");
		filter.addAction("add_firend_home_notify");
		filter.addAction("fresh_home_wallet_page");
		filter.addAction("FRESH_MOBILE_RECHANGE_PAGE");
		filter.addAction("FRESH_ACTIVITY_PAGE");
		filter.addAction("FRESH_HOME_PAGE");
		filter.addAction("POSTVIEW_IMAGE_URL_NOTIFY_HOMEPAGE");
		filter.addAction("SUBMIT_POSITION_NOTIFY");
		filter.addAction("HOME_MASKHIDDEN");
		filter.addAction("HOME_MASKSHOW");
		filter.addAction("SCAN_DISPLAY_NOTIFY");
		filter.addAction("MESSAGE_UNREAD_NOTIFY");
		filter.addAction("BUILD_COUPON_NOTIFY");
		filter.addAction("com.action.addFirend");
		filter.addAction("locationNameAction");
		filter.addAction("RECOVERY_HOME_SCAN");
		filter.addAction("WEBVIEW_TRANSFORM_OK");
		// Registering with Constants.BROADCAST_PERMISSION means Android delivers only broadcasts
		// whose sender holds that permission.
		getActivity().registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
		System.out.println("应用程序的包名:"+getActivity().getPackageName());
		/**
		 * 获取信鸽配置
		 */
		XGPushConfig.enableDebug(getActivity(), false);
		// Registers for push under the account from HttpProxy.get_account(); RegisterXG only logs
		// the success or failure.
		XGPushManager.registerPush(getActivity().getApplicationContext(), HttpProxy.get_account(),new RegisterXG());
		System.out.println("设备token:"+XGPushConfig.getToken(getActivity().getApplicationContext()));
		System.out.println("设备ID:"+HttpProxy.get_account());
		/**
		 * 获取APK版本信息
		 */
		versionPrensenter = new VersionPrensenter(getActivity(),(IVersion)this);
		versionPrensenter.getAppInfo();
		verifyVersionPrensenter = new VersionPrensenter(getActivity(),(IVersionVerify)this);
		verifyVersionPrensenter.versionVerify();
		
		/**
		 * 提交位置信息
		 */
		int locationP = PermissionUtils.checkOp(getActivity(), 1);
		if(locationP!=-1){
			locationPrensenter.sendLocation(locationP);
		}
		/**
		 * 蒙层
		 */
		maskUtil = new MaskUtil(getActivity(),getActivity().getWindow().getDecorView());
		loadWebUrl();
		/**
		 * 绑定登录
		 */
		prensenter.bindAccountByDeviceId();
		
		/**
		 * 首页弹窗接口
		 */
		if(!Constants.CLICK_HOME_DIALOG){
			actyDialogPrensenter = new ActyDialogPrensenter(getActivity(),this);
			actyDialogPrensenter.getNeedPopups(ApkUtils.getDevId());
		}else{
			Constants.CLICK_HOME_DIALOG = false;
		}
		
		// In passenger login mode, the scan and mission buttons are hidden from the start.
		if(Constants.IF_PASSENGER_LOGIN){
			TextView pagehead_btn_right = findViewById(R.id.pagehead_btn_right);
			pagehead_btn_right.setVisibility(View.GONE);
			
			TextView pagehead_btn_mission = findViewById(R.id.pagehead_btn_mission);
			pagehead_btn_mission.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void refreshCityList(ArrayList<CityModell> listAll) {
	}

	/*=========================================渠道提示更新逻辑=====================================================*/
	/**------------------------------------------正常弹窗，校验版本(开始)-----------------------------**/
	@Override
	public void versionInfo(VersionModel model) {
		// A null model shows no dialog. A forced-update check runs first, and only then the
		// ordinary update check.
		if(model!=null){
			String mobileVersion = ApkUtils.getVersion(getActivity(), "com.ixmerex.yijiashuo");
			String currentVersion = model.getAppVersion();
			String minVersion = model.getMinVersion();
			String minVersionValue="";
			if(!Utils.isEmpty(currentVersion)){
				if(!Utils.isEmpty(minVersion)){
					// The dot-separated parts are joined just to test for emptiness. For example,
					// "2.1.0" gives "210", while "..." splits into an empty array, gives "", and
					// skips the forced check entirely.
					String[] minVersionArray = minVersion.split("\\.");
					for (int i = 0; i < minVersionArray.length; i++) {
						minVersionValue+=minVersionArray[i];
					}
					if(!Utils.isEmpty(minVersionValue)){
						// A negative compareVersion result means the installed version is older
						// than the minimum. The dialog then has no cancel button, and OK finishes
						// the activity whether or not a download starts.
						if(ApkUtils.compareVersion(mobileVersion, minVersion)<0){
							if(getActivity()!=null){
								OkCancelDialog dlg = new OkCancelDialog(getActivity());
								dlg.setTitle("版本升级(强制升级)");
								if(Utils.isEmpty(model.getUpdateDesc())){
									dlg.setMessage("确认要升级吗？");
								}else{
									dlg.setMessage(model.getUpdateDesc());
								}
								dlg.setOkButtonText("确定升级");
								dlg.hideCancelButton(true);
								dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
									
									@Override
									public void onOKClicked() {
										if(Utils.isEmpty(model.getAppFile())){
											System.out.println("路径为空");
											getActivity().finish();
										}else{
											Intent intent = new Intent(getActivity(),DownAPKService.class);
											intent.putExtra("apk_url", model.getAppFile());
											getActivity().startService(intent);
											getActivity().finish();
										}
									}
								});
								dlg.show();
							}
							// The return stops the ordinary update dialog from also appearing when
							// a forced update was required.
							return;
						}
					}
				}
				// Ordinary update path: the cancel button stays visible, and OK with an empty app
				// file only logs, leaving the activity open.
				if(ApkUtils.compareVersion(mobileVersion, currentVersion)<0){
					if(getActivity()!=null){
						OkCancelDialog dlg = new OkCancelDialog(getActivity());
						dlg.setTitle("版本升级");
						if(Utils.isEmpty(model.getUpdateDesc())){
							dlg.setMessage("确认要升级吗？");
						}else{
							dlg.setMessage(model.getUpdateDesc());
						}
						dlg.setOkButtonText("确定升级");
						dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
							
							@Override
							public void onOKClicked() {
								if(Utils.isEmpty(model.getAppFile())){
									System.out.println("路径为空");
								}else{
									Intent intent = new Intent(getActivity(),DownAPKService.class);
									intent.putExtra("apk_url", model.getAppFile());
									getActivity().startService(intent);
								}
							}
						});
						dlg.show();
					}
				}
			}
		}
	}
	/**------------------------------------------正常弹窗，校验版本(结束)-----------------------------**/
	
	/**--------------静默下载，校验版本--------------**/
	@Override
	public void versionInfoSilent(VersionModel model) {
	}
	
	
	/**------------------------------首页弹窗(开始)----------------------------------**/
	/**
	 * 首页弹窗
	 */
	@Override
	public void backDialogMsg(JSONObject jsonObject) {
		// picture stays empty if parsing fails before the picture key, so displayImage falls back
		// to the placeholder drawable.
		String picture="";
		if(getActivity()!=null){
			actyDialog = new SelfDialogBuilder(getActivity());
			actyDialog.setLayoutId(R.layout.yjs_home_activity_dialog);
			actyDialog.setOnClickListener(R.id.goto_activity_detail, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads linkUrl at click time rather than capturing it. The order of checks
					// matters: "FaXian" wins even in passenger mode and opens a fixed URL;
					// passenger mode then saves the link and starts login; only after that are the
					// other keywords tested.
					if(!Utils.isEmpty(linkUrl)){
						/**
						 * 发现中心入口
						 */
						if(linkUrl.contains("FaXian")){
							Intent intent_find = new Intent(getActivity(),WebViewSingleFindTintActy.class);
							intent_find.putExtra("WEBVIEW_FIND_CENTER_NEXT_URL","https://www.app.example/h5/v1.4.7/img/act/FaXian/home_index.html");
							intent_find.putExtra("APP_NEW_FIND_CENTER_VALUE",1);
							getActivity().startActivity(intent_find);
						}else{
							if(Constants.IF_PASSENGER_LOGIN){
								ApkUtils.passengerLogin(getActivity());
								MessageManager.saveLoginUrl(linkUrl);
							}else{
								/**
								 * 一元夺宝
								 */
								if(linkUrl.contains("IndianaList")){
									Intent indianaIntent = new Intent(getActivity(),WebViewOneIndianaActy.class);
									indianaIntent.putExtra("WEBVIEW_ONEINDIANA_URL",linkUrl);
									getActivity().startActivity(indianaIntent);
								/**
								 * 转发代言入口
								 */
								}else if(linkUrl.contains("SpokesmanIndex")){
									getActivity().startActivity(new Intent(getActivity(), SpokeManActy.class));
								}else if(linkUrl.contains("OutlineSpokesmanId")){
									try {
										// Takes the value after "OutlineSpokesmanId=" up to the
										// next "&". For example, "...?OutlineSpokesmanId=42&t=1"
										// yields "42". A link without "=" after the key makes the
										// index lookup throw, which is caught, so no activity
										// starts.
										Constants.SPOKEN_ACTY_ID = linkUrl.split("OutlineSpokesmanId=")[1].split("&")[0];
										getActivity().startActivity(new Intent(getActivity(),SpokeManNewActy.class));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									/**
									 * 其他非支持新活动跳转链接
									 */
									Intent intent = new Intent(getActivity(),WebViewActy.class);
									// Links that match no known keyword open the generic WebView
									// screen with mode value 7 and the raw link.
									intent.putExtra("NORMAL_WEBVIEW_COSTANT",7);
									intent.putExtra("APP_OTHER_NUM_URL",linkUrl);
									getActivity().startActivity(intent);
								}
							}
						}
					}
				}
		    });
			
			/**
			 * 点击关闭弹窗
			 */
			actyDialog.setOnClickListener(R.id.cancle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actyDialog.getDialog().dismiss();
				}
			});
			
			/**
			 * 解析后台返回的json是否需要显示弹窗
			 */
			boolean isPopups = false;
			// Parsing stops at the first missing key. If needPopups is true but PopupConfig is
			// missing, the dialog still shows with an empty picture, and linkUrl keeps its
			// previous value.
			try {
				isPopups = jsonObject.getBoolean("needPopups");
				linkUrl= jsonObject.getJSONObject("PopupConfig").getString("link");
				picture=jsonObject.getJSONObject("PopupConfig").getString("picture");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isPopups){
				actyDialog.show();
				// The image view is taken from the dialog after show(), then gets a corner radius
				// of 20 and the placeholder image used while loading.
				RoundCornerImageView cornerImageView = actyDialog.getDialog().findViewById(R.id.goto_activity_detail);
				cornerImageView.setRectAdius(20);
				ImageCache.displayImage(picture,cornerImageView, R.mipmap.yjs_attention_build_cover);
			}
		}
	}
	/**------------------------------首页弹窗(结束)----------------------------------**/
	
	/**
	 * 版本判断
	 */
	@Override
	public void versionVerify(JSONObject jsonObject) {
		// Any exception, including a missing "data" key, is swallowed and leaves
		// IS_MZG_TAOBAO_EXIST unchanged.
		try {
			String currentVersion ="";
			// Concatenating onto "" turns a null version into the text "null" instead of throwing
			// in equals.
			currentVersion += ApkUtils.getVersion(getActivity());
			// Only an exact string match with the server's "data" value sets the flag to "hide";
			// "1.2" and "1.2.0" count as different.
			if(currentVersion.equals(jsonObject.getString("data"))){
				/**
				 * 美掌柜淘宝控制
				 */
				Constants.IS_MZG_TAOBAO_EXIST = "hide";
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// The super call runs first, so the base fragment handles its own header ids before this
		// switch. The red-packet cases arrive here because both red-packet dialogs register this
		// fragment as their listener.
		super.onClick(v);
		switch (v.getId()) {
		/**
		 * 错误页面刷新按钮
		 */
		case R.id.page_fresh_btn:
			// The refresh button reverses MyViewClient.onOKClicked: it shows the WebView again,
			// hides the error layout and reloads.
			myWebView.setVisibility(View.VISIBLE);
			page_fresh_layout.setVisibility(View.GONE);
			loadWebUrl();
			break;

		/**
		 * 高端房源刷新
		 */
		case R.id.pagehead_tv_right:
			myWebView.setVisibility(View.VISIBLE);
			page_fresh_layout.setVisibility(View.GONE);
			loadWebUrl();
			break;
		
		/**
		 * 扫一扫
		 */
		case R.id.pagehead_btn_right:
			// The flag becomes true only on API 23 and above when camera permission is not
			// granted. Below 23 it stays false and the scanner opens directly.
			boolean isHasCarema=false;
			if (Build.VERSION.SDK_INT >= 23) {
				if(getActivity().checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
					isHasCarema=true;
				}
			} 
			if(isHasCarema){
				PermissionUtils.getCaremaPersimmions(getActivity());
			}else{
				Intent intent = new Intent(getActivity(),CaptureActy.class);
				// The scanner is started with FONT_PAGE_CAREMA set to false when it is opened from
				// this header button.
				intent.putExtra("FONT_PAGE_CAREMA", false);
				startActivity(intent);
			}
			break;

		/**
		 * 城市选择
		 */
		case R.id.pagehead_btn_pageback_text:
			boolean isHasLocation=false;
			if (Build.VERSION.SDK_INT >= 23) {
				if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
					isHasLocation=true;
				}
			} 
			TextView titleLeftText = findViewById(R.id.pagehead_btn_pageback_text);
			String locationName = titleLeftText.getText().toString().trim();
			// The settings dialog appears only when location permission is missing and the label
			// still shows the default text; otherwise this click does nothing here.
			if(isHasLocation&&"定位".equals(locationName)){
				SelfDialogBuilder locationDialog = new SelfDialogBuilder(getActivity());
				locationDialog.setLayoutId(R.layout.yjs_dlg_location);
				locationDialog.setOnClickListener(R.id.go_to_setting, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Uses an explicit settings component plus a package URI so the app
							// details page for this package opens.
							Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							String pkg = "com.android.settings";
							String cls = "com.android.settings.applications.InstalledAppDetails";
							settingsIntent.setComponent(new ComponentName(pkg, cls));
							settingsIntent.setData(Uri.parse("package:com.ixmerex.yijiashuo"));
							startActivity(settingsIntent);
					}
				});
				locationDialog.show();
				locationDialog.setAnimation(R.style.dialogWindowAnim);
				locationDialog.setCanceledOnTouchOutside(true);
			}
			break;
			
			/**
			 * 赚任务
			 */
			case R.id.pagehead_btn_mission:
				startActivity(new Intent(getActivity(),WebViewSysMissionActy.class));
				break;
			
			/**
			 * 消息
			 */
			case R.id.home_msg:
				// The unread badge is hidden even in passenger mode, where the message centre is
				// not opened.
				unread_msg_number.setVisibility(View.INVISIBLE);
				if(!Constants.IF_PASSENGER_LOGIN){
					startActivity(new Intent(getActivity(),MsgCenterActy.class));
				}
				break;
			/**
			 * 拆开, 打开未打开红包
			 */
			case R.id.red_pocket_in:
					// Dismisses the unopened-packet dialog and asks the presenter to open it with
					// the key and id saved by refreshAttentionBuild; the result comes back through
					// hongbaoInfo.
					if(inDialog!=null)inDialog.disMiss();
					publicPresenter.openRedPocket(hongbaokey,hongbaoId);
				break;
				
			/**
			 * 拆开, 但是不打开红包
			 */
			case R.id.red_pocket_in_dis:
				if(inDialog!=null)inDialog.disMiss();
				// Closing without opening sends fresh_home_wallet_page, which this fragment's own
				// receiver handles by reloading the page.
				getActivity().sendBroadcast(new Intent("fresh_home_wallet_page"));
				break;	
				
			/**
			 * 拆开了,转发红包
			 */
			case R.id.red_pocket_share:
				// The share button only closes the dialog here.
				if(outDialog!=null)outDialog.disMiss();
				
				break;
				
			/**
			 * 拆开了,金额重新充值
			 */
			case R.id.red_pocket_rechange:
				if(outDialog!=null)outDialog.disMiss();
				// JUMP_TO_MAKEIT is not in this fragment's filter, so another receiver must handle
				// it; the second broadcast reloads this page.
				getActivity().sendBroadcast(new Intent("JUMP_TO_MAKEIT"));
				getActivity().sendBroadcast(new Intent("fresh_home_wallet_page"));
				break;	
				
				
			/**
			 * 拆开了,一元夺宝
			 */
			case R.id.red_pocket_one_indiana:
				// Only closes the dialog.
				if(outDialog!=null)outDialog.disMiss();
				break;		
				
			/**
			 * 拆开了,幸运翻翻看
			 */
			case R.id.red_pocket_luck:
				// Only closes the dialog.
				if(outDialog!=null)outDialog.disMiss();
				break;

				
			/**
			 * 拆开了,不打开红包
			 */
			case R.id.red_pocket_out_dis:
				// Same handling as red_pocket_in_dis, but for the opened-packet dialog.
				if(outDialog!=null)outDialog.disMiss();
				getActivity().sendBroadcast(new Intent("fresh_home_wallet_page"));
				break;	
			
		}
	}
	
	/**
	 * 百度定位
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bl) {
			// Null fixes and server-error fixes are ignored with no label change.
			if(bl!=null&&bl.getLocType() != BDLocation.TypeServerError) {
				Log.e("info","city = "+ bl.getCity());
				// A checkOp result other than 0 resets the header label to "定位" through the
				// locationNameAction broadcast instead of using the fix.
				int permission = PermissionUtils.checkOp(getActivity(),1);
				if(permission!=0){
					Intent intent = new Intent("locationNameAction");
					intent.putExtra("locationName", "定位");
					getActivity().sendBroadcast(intent);
				}else{
					if(bl.getCity()!=null){
						// The shared coordinates and address are written before any region match,
						// so SUBMIT_POSITION_NOTIFY can send them even when no region id is found.
						Constants.longitude = bl.getLongitude();
						Constants.latitude = bl.getLatitude();
						Constants.currentAddress =  bl.getAddrStr();
						String currentCity = bl.getCity();
						Intent intent = new Intent("locationNameAction");
						intent.putExtra("locationName", currentCity);
						getActivity().sendBroadcast(intent);
						
						List<CountyModel> listAll = LocationPrensenter.getCountyList();
						List<CountyModel> listMine = new ArrayList<CountyModel>();
						// Counties are filtered by parentId equal to the fix's city code, then
						// matched by exact district name. For example, city code "131" keeps
						// counties whose parent is "131", and the one named like bl.getDistrict()
						// supplies the id.
						String temCityId = bl.getCityCode();
						listMine.clear();
						int listAllCountrySize = listAll.size();
						int temCountrySize;
						 /**
						  * 区域结果
						  */
						 for (int i = 0; i < listAllCountrySize; i++) {
							 if(temCityId.equals(listAll.get(i).getParentId())){
								 listMine.add(listAll.get(i));
							 }
						}
						temCountrySize = listMine.size();
						for (int i = 0; i < temCountrySize; i++) {
							if(listMine.get(i).getAreaName().equals(bl.getDistrict())){
								// The flag makes only the first match per fragment submit. Later
								// matches still break out of the loop but send nothing.
								if(isSubmitLocation){
									System.out.println("当前所在区域:"+bl.getDistrict());
									System.out.println("当前所在区域编码:"+listMine.get(i).getId());
									locationPrensenter.setLocationParams(bl.getDistrict(),listMine.get(i).getId(),String.valueOf(bl.getLongitude()),String.valueOf(bl.getLatitude()));
									isSubmitLocation = false;
								}
								break;
							}
						}
						// The city-list fallback runs only when no county has this city code as
						// its parent. If counties exist but none matches the name, nothing is
						// submitted.
						if(listMine.size()==0){
							/**
							 * 直辖市下面的区域搜索
							 */
							List<CityModel> listCity = LocationPrensenter.getCityList();
							List<CityModel> listCityMine = new ArrayList<CityModel>();
							listCityMine.clear();
							int listCitySize = listCity.size();
							for (int i = 0; i < listCitySize; i++) {
								 if(temCityId.equals(listCity.get(i).getParentId())){
									 listCityMine.add(listCity.get(i));
								 }
							}
							int temCitySize = listCityMine.size();
							for (int i = 0; i < temCitySize; i++) {
								if(listCityMine.get(i).getAreaName().equals(bl.getDistrict())){
									if(isSubmitLocation){
										System.out.println("当前所在zhixianshi区域:"+bl.getDistrict());
										System.out.println("当前所在shixiashi区域编码:"+listCityMine.get(i).getId());
										locationPrensenter.setLocationParams(bl.getDistrict(),listCityMine.get(i).getId(),String.valueOf(bl.getLongitude()),String.valueOf(bl.getLatitude()));
										isSubmitLocation = false;
									}
									break;
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String message, int state) {
		}
	};
	
	

	/**
	 * 定位初始化
	 */
	private void initLocationCity() {
		// The location service is the shared instance on AApplication; this fragment registers its
		// own listener and starts updates with the default client options.
		locationPrensenter = new LocationPrensenter(getActivity(),this);
		locationService = AApplication.locationService;
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start(); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed before stop so no callback reaches a fragment that is being
		// destroyed.
		locationService.unregisterListener(mListener); 
		locationService.stop();
		// WebView teardown order: hide, pause, detach child views, destroy, then null the field so
		// later code can test for null.
		if(myWebView!=null){
			myWebView.setVisibility(View.GONE);
			myWebView.onPause();
			myWebView.removeAllViews();
			myWebView.destroy();
			myWebView = null;
		}
		// receiver is set in onActivityCreated, so the null check covers a fragment destroyed
		// before that ran.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 for request 0 updates the label; the city name comes from the
		// "currentCity" extra.
		if(requestCode==jumpRequestCode&&resultCode==2){
			String currentCity = data.getStringExtra("currentCity");
			TextView titleLeftText = findViewById(R.id.pagehead_btn_pageback_text);
			titleLeftText.setText(currentCity);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebUrl() {
		/**
		 * 加载高端房源
		 */
		myWebView = getView().findViewById(R.id.acty_webview);
		javaScriptBridge = new JavaScriptBridge(getActivity(),myWebView,"HomeFragment");
		// Page scripts reach native code through the object registered under the name "bridge".
		myWebView.addJavascriptInterface(javaScriptBridge,"bridge");
		WebViewUtil webViewUtil =  new WebViewUtil(getActivity());
		webViewUtil.setWebviewProperty(myWebView, null);
		webViewUtil.setJavaScriptBridge(javaScriptBridge);
		myWebView.setWebViewClient(new MyViewClient());
		// URL choice: passenger mode loads the temporary index. Otherwise, when the account equals
		// the fixed number, check=1 is added to the query, and every other account loads the plain
		// index.
		if(Constants.IF_PASSENGER_LOGIN){
			myWebView.loadUrl("https://www.app.example/h5/v1.4.7/img/YJPersonal/tempIndex.html");
		}else{
			if("13800000000".equals(HttpProxy.get_account())){
				myWebView.loadUrl("https://www.app.example/h5/v1.4.7/img/YJPersonal/index.html?check=1#YJ_HOME");
			}else{
				myWebView.loadUrl("https://www.app.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_HOME");
			}
		}
	}

	/**
	 * 内部广播
	 * @"locationNameAction":首页位置反馈广播
	 */
	private class HomeFragmentBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch below matches one registered action and reads its data from intent
			// extras.
			String action = intent.getAction();
			/**
			 * 首页恢复扫一扫按钮
			 */
			if("RECOVERY_HOME_SCAN".equals(action)){
				TextView pagehead_btn_right = findViewById(R.id.pagehead_btn_right);
				pagehead_btn_right.setVisibility(View.VISIBLE);
				
				/**
			     * 消息未读
		  	     */
			}else if("MESSAGE_UNREAD_NOTIFY".equals(action)){
				unread_msg_number.setVisibility(View.VISIBLE);
				
				/**
	             * 优惠券支付返回
	             */
				}else if("BUILD_COUPON_NOTIFY".equals(action)){
					// The order info extra is handed as-is to PayUtil.jumpZfb.
					String orderInfo = intent.getExtras().getString("BUILD_COUPON_PAY_ORDER_INFO");
					PayUtil payUtil = new PayUtil(getActivity());
					payUtil.jumpZfb(orderInfo);
				
			/**
			 * 更换当前城市
			 */
			}else if("locationNameAction".equals(action)){
				// Receives the label sent by the location listener, either the city name or "定位".
				TextView titleLeftText = findViewById(R.id.pagehead_btn_pageback_text);
				String locationName = intent.getExtras().getString("locationName");
				titleLeftText.setText(locationName);
				/**
				 * 转发后返回的结果
				 */
			}else if("WEBVIEW_TRANSFORM_OK".equals(action)){
					// The extras are read as type, buildid, transSuccess, but zhuanFaBack takes
					// buildid first and type second.
					String mtype = intent.getExtras().getString("type");
					String mbuildid = intent.getExtras().getString("buildid");
					String transSuccess = intent.getExtras().getString("transSuccess");
					javaScriptBridge.zhuanFaBack(mbuildid,mtype,transSuccess);
			/**
             * 添加好友
             */
			}else if("com.action.addFirend".equals(action)){
				String userName  =  intent.getExtras().getString("userName");
				prensenter.addFriendByName(userName);
			/**
             * 是否显示扫一扫按钮
             */
			}else if("SCAN_DISPLAY_NOTIFY".equals(action)){
				boolean ifScanDisplay = intent.getExtras().getBoolean("SCAN_DISPLAY_IF");
				TextView pagehead_btn_right = findViewById(R.id.pagehead_btn_right);
				pagehead_btn_right.setVisibility(ifScanDisplay?View.VISIBLE:View.GONE);
			/**
             * 关闭蒙层
             */
			}else if("HOME_MASKHIDDEN".equals(action)){
				// Hides the mask that HOME_MASKSHOW put up.
				maskUtil.hideZZ();
			/**
             * 显示蒙层
             */
			}else if("HOME_MASKSHOW".equals(action)){
				// The same params string drives both the native mask and the guide text in the
				// page.
				String params = intent.getExtras().getString("params");
				maskUtil.showZZ(params);
				javaScriptBridge.guideWordsShow(params);
			/**
             * 首页是否隐藏头部
             */
			}else if("HIDETOPBARNOTIFY".equals(action)){
				boolean  ifhide  = intent.getExtras().getBoolean("IF_HIDE_TOPMBAR");
				home_head_bar.setVisibility(ifhide?View.GONE:View.VISIBLE);
			/**
             * 提交位置信息
             */
			}else if("SUBMIT_POSITION_NOTIFY".equals(action)){
				// Sends longitude first and latitude second, as strings, from the values the
				// location listener stored in Constants.
				javaScriptBridge.setLatAndLng(String.valueOf(Constants.longitude),String.valueOf(Constants.latitude));
			/**
             * 闹钟提醒
             */
			}else if("alert_tip".equals(action)){
				
					Intent intentClock = new Intent("ELITOR_CLOCK");
					// An explicit target class means the alarm broadcast goes straight to
					// OneShotAlarm.
					intentClock.setClass(context, OneShotAlarm.class);
					intentClock.putExtra("yijiashuo", "yijiashuo");
					long clockTime  = intent.getExtras().getLong("clockTime");
					String extraUrl = intent.getExtras().getString("extraUrl");
					int id = intent.getExtras().getInt("id");
					intentClock.putExtra("extraUrl", extraUrl);
					intentClock.putExtra("clockTime", clockTime);
					intentClock.putExtra("id", id);
					// The request code is clockTime cast to int, which keeps only its low 32 bits.
					// An alarm whose time gives the same code replaces the earlier pending alarm,
					// because of FLAG_CANCEL_CURRENT.
					PendingIntent pi = PendingIntent.getBroadcast(getActivity(),(int)clockTime,intentClock, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// clockTime is read as wall-clock milliseconds, and RTC_WAKEUP wakes the
					// device when it is reached.
					am.set(AlarmManager.RTC_WAKEUP, clockTime,pi);
			/**
             * 楼盘通知信息
             */
			}else if("build_info_notify".equals(action)){
				 String content = intent.getExtras().getString("build_info");
				 // Takes the text after the first "=" and splits it on "&". Fields 1 to 5 are the
				 // security key, building id, building name, account name and account or manager
				 // id; field 0 is not used. For example, "p=a&k&b&n&acc&id" gives key "k" and id
				 // "id".
				 String[] buildArray = content.split("=")[1].split("&");
				 String seCurityKey = buildArray[1];
				 final String buildId = buildArray[2];
				 String buildName = buildArray[3];
				 final String accountName = buildArray[4];
				 final String accountIdOrMangerId = buildArray[5];
				 OkCancelDialog inputDialog =  new OkCancelDialog(context);
					inputDialog.setMessage(accountName+"用户:向您推荐了"+buildName+"楼盘\n是否关注该楼盘");
					inputDialog.setOkButtonText("关注楼盘");
					inputDialog.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
						@Override
						public void onOKClicked() {
							/**
							 * 判断是否是销售员
							 */
							publicPresenter.attentionBuild(buildId,seCurityKey,Utils.isEmpty(seCurityKey)?accountIdOrMangerId:"0",ApkUtils.getDevId(),Utils.isEmpty(seCurityKey)?"0":accountIdOrMangerId);
						}
					});
					inputDialog.show();
			/**
        	   * 新增好友
        	   */
			}else if("add_firend_home_notify".equals(action)){
			   String id = intent.getExtras().getString("add_frirend_id");
			   // Adds a friend using the id from the add_frirend_id extra.
			   prensenter.addFriendBySaleId(id);
			/**
        	   * 重新载入首页
        	   */
			}else if("fresh_home_wallet_page".equals(action)){
				// Reloads the whole page through loadWebUrl, which also replaces the bridge and
				// client. FRESH_HOME_PAGE below only calls into the current page.
				loadWebUrl();
			/**
        	   * 刷新首页
        	   */
			}else if("FRESH_HOME_PAGE".equals(action)){
				javaScriptBridge.freshHomepageByKouling();
				/**
            	   * 刷新活动页面
            	   */
			}else if("FRESH_ACTIVITY_PAGE".equals(action)){
					// The IFFRESH boolean extra is passed to the bridge as the string "true" or
					// "false".
					if(intent.getExtras().getBoolean("IFFRESH")){
						javaScriptBridge.freshWalletHomeSomething("true");
					}else{
						javaScriptBridge.freshWalletHomeSomething("false");
					}
					
				
				/**
				 * 话费充值成功后,重置载入页面
				 */
			}else if("FRESH_MOBILE_RECHANGE_PAGE".equals(action)){
				// After a phone top-up, the bridge always gets "false".
				javaScriptBridge.freshWalletHomeSomething("false");
			}
		}
	}
	

	/**
	 * Push registration callback that only logs the returned data or the error code and message.
	 */
	private class RegisterXG implements XGIOperateCallback {

		@Override
		public void onSuccess(Object data, int flag) {
			System.out.println("信鸽服务注册OK"+data.toString());
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			System.out.println("信鸽服务注册Failure--"+errCode+"---"+msg);
		}
	}

	/**
	 * 网页载入时显示加载框，出错时显示刷新页面
	 */
	private class MyViewClient extends WebViewClient implements OkCancelDialog.OnOKClickedListener {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// mDialog is created when this client is constructed in loadWebUrl, so it exists
			// before the first page start.
			mDialog.setCancelable(false);
			mDialog.setMessage("正在加载页面，请稍等~~~");
			mDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// The older callback signature forwards to the shared handler.
			onReceivedError(view);
		}
		
		private void onReceivedError(WebView view) {
				// The view is made invisible first, so the failed page stays hidden behind the
				// alert.
				view.setVisibility(View.INVISIBLE);
				OkCancelDialog dlg = new OkCancelDialog(getActivity());
				dlg.setTitle("网络异常");
				dlg.setMessage("对不起，由于网络错误，页面将关闭！");
				dlg.setOnOKClickedListener(this);
				dlg.hideCancelButton(true);
				dlg.show();
		}
		

		 @Override
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		       // Any SSL error cancels the load, so the page does not show, and onReceivedError's
		       // alert does not appear for this case.
		       handler.cancel();
		  }

		@Override
		public void onOKClicked() {
			// Replaces the hidden WebView with the error layout; its page_fresh_btn reloads
			// through onClick.
			myWebView.setVisibility(View.GONE);
			page_fresh_layout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * One progress dialog per client, so each loadWebUrl call brings its own dialog.
		 */
		ProgressDialog mDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
	}
	
	
	@Override
	public void getSecurity(String securityKey) {
		
	}
	

	@Override
	public void addFirend(String status) {	}
	
	@Override
	public void updateUserInfo() {	}

	/**
	 * 新增好友OR投票 返回的红包key
	 */
	@Override
	public void refreshAttentionBuild(String hongbaokey,String hongbaoId) {
		// Every successful follow shows the toast and makes the scan button visible again,
		// whatever the key.
		toastMessage("关注OK！");
		TextView pagehead_btn_right = findViewById(R.id.pagehead_btn_right);
		pagehead_btn_right.setVisibility(View.VISIBLE);
		
		// A non-empty key is saved and the unopened-packet dialog opens with both buttons routed
		// to onClick. Without a key, the page reloads through the fresh_home_wallet_page
		// broadcast.
		if(!Utils.isEmpty(hongbaokey)){
			this.hongbaokey = hongbaokey;
			this.hongbaoId = hongbaoId;
			inDialog  = new RedPockerInDialog(getActivity());
			inDialog.setOnClickListener(R.id.red_pocket_in,this);
			inDialog.setOnClickListener(R.id.red_pocket_in_dis,this);
			inDialog.show();
		}else{
			getActivity().sendBroadcast(new Intent("fresh_home_wallet_page"));
		}
	}

	/**
	 * 领取红包返回的数据
	 */
	@Override
	public void hongbaoInfo(String hongbao) {
		// Builds the opened-packet dialog from the returned text; all five buttons are handled in
		// this fragment's onClick.
		outDialog  = new RedPockerOutDialog(getActivity(),hongbao);
		outDialog.setOnClickListener(R.id.red_pocket_out_dis,this);
		/**
		 * 转发
		 */
		outDialog.setOnClickListener(R.id.red_pocket_share,this);
		/**
		 * 重新充值
		 */
		outDialog.setOnClickListener(R.id.red_pocket_rechange,this);
		
		/**
		 * 一元夺宝
		 */
		outDialog.setOnClickListener(R.id.red_pocket_one_indiana,this);
		
		/**
		 * 幸运翻翻看
		 */
		outDialog.setOnClickListener(R.id.red_pocket_luck,this);
		// The dialog is shown only after all listeners are attached, so no button can be pressed
		// without a handler.
		outDialog.show();
	}
}
