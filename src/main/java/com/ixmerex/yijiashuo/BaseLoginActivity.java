package com.ixmerex.yijiashuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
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

public class BaseLoginActivity extends FragmentActivity implements IUser, View.OnClickListener, IPassword{

	protected Context context;
	protected DisplayMetrics displayMetrics;
	private BaseBroadCastReceiver receiver;
	private PasswordPresenter passwordPresenter;
	private NormalKoulingDialog iKnowAlertDialog;
	private String jumpKoulingUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		displayMetrics = this.getResources().getDisplayMetrics();
		passwordPresenter = new PasswordPresenter(context, this);

		receiver = new BaseBroadCastReceiver();
		IntentFilter filter = new IntentFilter("BLOCK");
		registerReceiver(receiver, filter);
	}

	protected void onStart() {
		super.onStart();
		sessionDepth++;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(sessionOk) {
			sessionOk = false;
		}
		else{
			if (sessionDepth == 0) {
				if(Utils.isEmpty(LoginManager.getToken())|| Utils.isEmpty(ClipBoardUtil.paste(context))){
					return;
				}else{
					if(!Utils.isEmpty(Constants.WECHAT_PAST_CONTENT)){
						if(ClipBoardUtil.paste(context).equals(Constants.WECHAT_PAST_CONTENT)){
							Constants.WECHAT_PAST_CONTENT = "";
							ClipBoardUtil.copy("",context);
						}
					}else{
						if(iKnowAlertDialog==null || (!iKnowAlertDialog.isShowing())){
							String content = ClipBoardUtil.paste(context);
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
		return (int)((float)sizeDP*displayMetrics.density);
	}

	public void setPageTitle(String title) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_pagetitle);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setPageTitle(final int titleId) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_pagetitle);
		if (titleText != null) {
			titleText.setText(titleId);
		}
	}
	
	public void setPageTvLeft(String title) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_left);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(title);
	}
	
	public void setPageTvLeft(final int titleId) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_left);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(titleId);
	}
	
	public void setPageTvRight(String title) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_right);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(title);
		titleText.setOnClickListener(this);
	}
	
	public void setPageTvRight(final int titleId) {
		TextView titleText = (TextView)findViewById(R.id.pagehead_tv_right);
		if (titleText != null) {
			titleText.setVisibility(View.VISIBLE);
		}
		titleText.setText(titleId);
	}
	
	public void setPageImageRight(final int imageId) {
		ImageView rightImg = (ImageView)findViewById(R.id.pagehead_btn_right);
		if (rightImg != null) {
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(imageId);
		}
	}

	
	public void setPageTitleReturnListener(final View.OnClickListener listener) {
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		if (btnBack != null) {
			if (listener == null) {
				View.OnClickListener listener1 = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				};
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(listener1);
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
		jumpKoulingUrl = url;
		String pastContent = ClipBoardUtil.paste(context);
		iKnowAlertDialog = new NormalKoulingDialog(context);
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
		if(pastContent.contains("|")){
			String [] kouling = pastContent.split("\\|");
			iKnowAlertDialog.setMessage(kouling[1]+"---"+url);
		}else{
			iKnowAlertDialog.setMessage("报名"+"---"+url);
		}
		iKnowAlertDialog.show();
	}
	
	private static int sessionDepth = 0;
	private static boolean sessionOk = false;
}
