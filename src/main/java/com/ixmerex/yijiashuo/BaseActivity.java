/*
 * Base of the native pages: it wires the shared page head (title, left and right texts, back and
 * right buttons), Baidu page statistics, camera permission requests through EasyPermissions, and
 * two app broadcasts. A static count of started pages tells onRestart when the app comes back from
 * the background. At that point, if the user is logged in, a clipboard text of the form ￥token￥
 * goes to PasswordPresenter, whose decodeModSecurity callback opens a dialog that can open the
 * decoded URL in WebViewActy. A BLOCK broadcast sets a one-shot flag that skips the next clipboard
 * check, and FINISH_ACTIVITY closes each registered page. The IUser and IPassword callbacks are
 * mostly empty, so subclasses override only what they use.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.NormalKoulingDialog;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.password.IPassword;
import com.ixmerex.yijiashuo.password.PasswordPresenter;
import com.ixmerex.yijiashuo.userInfo.IUser;

import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends FragmentActivity implements IUser, View.OnClickListener, IPassword, EasyPermissions.PermissionCallbacks{

	/**
	 * The same object as this; kept so anonymous listeners and helpers can use the page as a
	 * context.
	 */
	protected Context context;
	protected DisplayMetrics displayMetrics;
	private BaseBroadCastReceiver receiver;
	private PasswordPresenter passwordPresenter;
	/**
	 * The clipboard-token dialog; while it is showing, onRestart and koulingWindow do not ask the
	 * server to decode again.
	 */
	private NormalKoulingDialog iKnowAlertDialog;
	/**
	 * The URL from the last decode; the OK button opens it and then sets it to an empty string.
	 */
	private String jumpKoulingUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		displayMetrics = this.getResources().getDisplayMetrics();
		passwordPresenter = new PasswordPresenter(context, this);

		receiver = new BaseBroadCastReceiver();
		// One receiver handles both actions; the permission argument means only senders holding
		// BROADCAST_PERMISSION reach it.
		IntentFilter filter = new IntentFilter("BLOCK");
		filter.addAction("FINISH_ACTIVITY");
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
	}

	protected void onStart() {
		super.onStart();
		// sessionDepth is static, so it counts started BaseActivity pages across the whole app;
		// onStop counts it down.
		sessionDepth++;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A BLOCK broadcast received since the last restart suppresses exactly one clipboard check
		// and is then consumed.
		if(sessionOk) {
			sessionOk = false;
		}
		else{
			// onRestart runs before onStart, so a depth of 0 here means every BaseActivity page
			// was stopped: the app is returning from the background, not from another of its own
			// pages.
			if (sessionDepth == 0) {
				if(Utils.isEmpty(LoginManager.getToken())|| Utils.isEmpty(ClipBoardUtil.paste(context))){
					return;
				}else{
					// If the clipboard still holds the text this app copied for sharing, both the
					// remembered text and the clipboard are cleared instead of treating it as a
					// token.
					if(!Utils.isEmpty(Constants.WECHAT_PAST_CONTENT)){
						if(ClipBoardUtil.paste(context).equals(Constants.WECHAT_PAST_CONTENT)){
							Constants.WECHAT_PAST_CONTENT = "";
							ClipBoardUtil.copy("",context);
						}
					}else{
						if(iKnowAlertDialog==null || (!iKnowAlertDialog.isShowing())){
							String content = ClipBoardUtil.paste(context);
							// Example: "abc￥XYZ￥def" splits into "abc", "XYZ" and "def", so "XYZ"
							// is sent to the server; text without ￥ gives one part and nothing is
							// sent.
							String[] contents = content.split("￥");
							if (contents.length > 1) {
								passwordPresenter.decodeModSecurity(contents[1]);
							}
						}
					}
				}
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call resets the configuration to its defaults before returning, so the system font
        // scale does not change the sizes used by the page.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The guard keeps the shared counter from going below zero.
		if (sessionDepth > 0){
			sessionDepth--;
		}
		if (sessionDepth == 0) {
			
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
	}

	protected int convertDP2PX(int sizeDP) {
		// The cast truncates toward zero: 10 dp at density 2.75 gives 27.5, returned as 27 px.
		return (int)(sizeDP*displayMetrics.density);
	}

	public void setPageTitle(String title) {
		TextView titleText = findViewById(R.id.pagehead_tv_pagetitle);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setPageTitle(final int titleId) {
		TextView titleText = findViewById(R.id.pagehead_tv_pagetitle);
		if (titleText != null) {
			titleText.setText(titleId);
		}
	}
	
	public void setPageTvLeft(String title) {
		TextView titleText = findViewById(R.id.pagehead_tv_left);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(title);
	}
	
	public void setPageTvLeft(final int titleId) {
		TextView titleText = findViewById(R.id.pagehead_tv_left);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(titleId);
	}
	
	public void setPageTvRight(String title) {
		TextView titleText = findViewById(R.id.pagehead_tv_right);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(title);
		// Only this String overload sends clicks on the right text to onClick; the resource-id
		// overload sets the text only.
		titleText.setOnClickListener(this);
	}
	
	public void setPageTvRight(final int titleId) {
		TextView titleText = findViewById(R.id.pagehead_tv_right);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(titleId);
	}
	
	public void setPageImageRight(final int imageId) {
		ImageView rightImg = findViewById(R.id.pagehead_btn_right);
		if (rightImg != null) {
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(imageId);
		}
	}

	
	public void setPageTitleReturnListener(final View.OnClickListener listener) {
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		if (btnBack != null) {
			// A null listener makes the back button just finish the page.
			if (listener == null) {
				View.OnClickListener finishListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				};
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(finishListener);
			}
			else {
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(listener);
			}
		}
	}
	
	public void setPageRightClickListener(final View.OnClickListener listener) {
		View btnRight = findViewById(R.id.pagehead_btn_right);
		if (btnRight != null) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(listener);
		}
	}

	private class BaseBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 重新登录或登录成功时关闭已打开的页面
			if ("FINISH_ACTIVITY".equals(intent.getAction())) {
				finish();
				return;
			}
			// Any other action on this receiver, that is BLOCK, makes the next onRestart skip the
			// clipboard check.
			sessionOk = true;
		}
	}
	
	public void toastMessage(final String msg) {
		ToastUitls.toastMessage(msg, this);
	}
	
	@Override
	public void updateLoushuList() {
		
	}

	@Override
	public void updateUserInfo() {
		
	}
	
	@Override
	public void checkAccountReg(String hasExist) {
		
	}
	
	@Override
	public void getFirendInfo(UserInfoModel model) {
		
	}

	@Override
	public void loginFailure() {
		
	}
	
	@Override
	public void addFirend(String status){
		
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// Puts the logged-in user model and HttpProxy's account, password and token into the saved
		// state under fixed keys, before the framework saves its own state.
		UserInfoModel model = LoginPrensenter.getUserInfomation();
		outState.putSerializable("SAVEINSTANCESINFO",model);
		outState.putString("ACCOUNT", HttpProxy.get_account());
		outState.putString("PASSWORD", HttpProxy.get_password());
		outState.putString("TOKEN", HttpProxy.get_token());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void getModSecurity(String kouling) {
		
	}

	@Override
	public void decodeModSecurity(String url) {
		// Called back by PasswordPresenter once the server has decoded the clipboard token into
		// url.
		jumpKoulingUrl = url;
		String pastContent = ClipBoardUtil.paste(context);
		iKnowAlertDialog = new NormalKoulingDialog(context);
		// Both buttons clear the clipboard so the same token is not offered again on the next
		// restart.
		iKnowAlertDialog.setOnOKClickedListener( new NormalKoulingDialog.OnOKClickedListener() {
			@Override
			public void onOKClicked() {
				if(!Utils.isEmpty(ClipBoardUtil.paste(context))){
					ClipBoardUtil.copy("",context);
				}
				 Intent intent=new Intent(context,WebViewActy.class);
				 intent.putExtra("NORMAL_WEBVIEW_COSTANT", 7);
				 intent.putExtra("APP_OTHER_NUM_URL", jumpKoulingUrl);
				 startActivity(intent);
				 jumpKoulingUrl = "";
			}
		});
		iKnowAlertDialog.setOnCancelClickedListener(new NormalKoulingDialog.OnCancelClickedListener() {
			@Override
			public void onCancelClicked() {
				if(!Utils.isEmpty(ClipBoardUtil.paste(context))){
					ClipBoardUtil.copy("",context);
				}
			}
		});
		// The message is the clipboard text after the first "|", or a fixed label when there is no
		// "|", followed by the URL.
		if(pastContent.contains("|")){
			String [] kouling = pastContent.split("\\|");
			iKnowAlertDialog.setMessage(kouling[1]+"---"+url);
		}else{
			iKnowAlertDialog.setMessage("报名"+"---"+url);
		}
		iKnowAlertDialog.show();
	}
	
	/**
	 * Shared by all BaseActivity instances; see onStart, onStop and onRestart.
	 */
	private static int sessionDepth = 0;
	/**
	 * Set by a BLOCK broadcast and cleared by the next onRestart.
	 */
	private static boolean sessionOk = false;

	/**
	 * 白色状态栏，深色状态栏文字（在setContentView之前调用）
	 */
	protected void setTintBarWhite() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * 页面内可左右滑动的内容（引导页、图片翻页、网页轮播）优先得到边缘的滑动手势，不被系统的返回手势拦截
	 */
	protected void enableSwiperGesture() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
										   int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Recomputed on every layout so the rectangle follows size changes such as
					// rotation; for example, a new layout of 1080 by 2340 px excludes the
					// rectangle 0,0 to 1080,2340.
					v.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, right - left, bottom - top)));
				}
			});
		}
	}

	/**
	 * 读取剪贴板中的口令（￥口令￥），登录状态下交给服务器解析，解析成功后由decodeModSecurity弹出口令框
	 */
	protected void koulingWindow() {
		// Makes the same decision as onRestart's background branch, for subclasses to call
		// directly.
		if(Utils.isEmpty(LoginManager.getToken())|| Utils.isEmpty(ClipBoardUtil.paste(context))){
			return;
		}
		if(!Utils.isEmpty(Constants.WECHAT_PAST_CONTENT)){
			// 本应用刚复制的分享内容，不当作口令
			if(ClipBoardUtil.paste(context).equals(Constants.WECHAT_PAST_CONTENT)){
				Constants.WECHAT_PAST_CONTENT = "";
				ClipBoardUtil.copy("",context);
			}
		}else if(iKnowAlertDialog==null || (!iKnowAlertDialog.isShowing())){
			String[] contents = ClipBoardUtil.paste(context).split("￥");
			if (contents.length > 1) {
				passwordPresenter.decodeModSecurity(contents[1]);
			}
		}
	}

	/**
	 * pub.devrel.easypermissions 使用
	 */
	private static final int RC_CAMERA_PERM = 122;

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}

	/**
	 * 摄像头权限请求过后的回调
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	protected void cameraTask() {

	}

	/**
	 * 申请camera的权限
	 */
	protected void requestCameraPer() {
		// The user's answer arrives through onRequestPermissionsResult below; once the permission
		// is granted, EasyPermissions calls cameraTask, which carries the same request code.
		EasyPermissions.requestPermissions(this, "是否允许获取摄像头权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);
	}

	/**
	 * 校验camera的权限
	 */
	protected boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 交给EasyPermissions，才会回调onPermissionsGranted/onPermissionsDenied和@AfterPermissionGranted方法
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
