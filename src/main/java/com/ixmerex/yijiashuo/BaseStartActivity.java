/*
 * Base activity that sets up a shared context and display metrics, resets the resource
 * configuration to defaults on every lookup, and fills a shared page header. It also runs the
 * clipboard code flow. The PasswordPresenter created in onCreate reports a decoded URL to
 * decodeModSecurity, which stores it and shows a NormalKoulingDialog. The dialog's OK or cancel
 * callback then clears the clipboard, and OK also opens WebViewActy with that URL. The other
 * IUser, IPassword and click callbacks are empty here, so subclasses override only the ones they
 * need.
 */
package com.ixmerex.yijiashuo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.NormalKoulingDialog;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.password.IPassword;
import com.ixmerex.yijiashuo.password.PasswordPresenter;
import com.ixmerex.yijiashuo.userInfo.IUser;

public class BaseStartActivity extends FragmentActivity  implements IUser,NormalKoulingDialog.OnOKClickedListener,NormalKoulingDialog.OnCancelClickedListener,View.OnClickListener,IPassword{

	protected Context context;
	protected DisplayMetrics displayMetrics;
	private String jumpKoulingUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Goes through the overridden getResources, so the metrics reflect the reset
		// configuration; this must run before convertDP2PX is called.
		displayMetrics = this.getResources().getDisplayMetrics();
		// The presenter gets this activity as its IPassword callback, which is how
		// decodeModSecurity is reached.
		passwordPresenter = new PasswordPresenter(context, this);
	}
	
	/**
	 * Each call applies a fresh Configuration from setToDefaults, so values such as font scale are
	 * set back to their defaults on every lookup.
	 */
	@Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
	
	/**
	 * The cast truncates rather than rounds: at density 2.75, 10dp gives 27.5 and returns 27px.
	 */
	protected int convertDP2PX(int sizeDP) {
		return (int)(sizeDP*displayMetrics.density);
	}
	
	/**
	 * These header helpers need the layout to include the shared page head; when the view is not
	 * found, the setter does nothing.
	 */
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
		// Only this String overload routes clicks on the right text to this activity's onClick;
		// the int overload sets text and visibility alone.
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

	
	/**
	 * A null listener installs a default that finishes the activity, so callers can pass null to
	 * get plain back behaviour.
	 */
	public void setPageTitleReturnListener(final View.OnClickListener listener) {
		View btnBack = findViewById(R.id.pagehead_btn_pageback);
		if (btnBack != null) {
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
	public void onClick(View v) {
	}
	
	private NormalKoulingDialog iKnowAlertDialog;
	/**
	 * Created in onCreate and kept for the activity's lifetime; it calls back into
	 * decodeModSecurity.
	 */
	private PasswordPresenter passwordPresenter;
	
	/**
	 * Clears the clipboard if it holds text, then opens WebViewActy in mode 7 with the stored URL.
	 * The URL is emptied afterwards, so a later OK with no new decode passes an empty string.
	 */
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

	@Override
	public void onCancelClicked() {
		if(!Utils.isEmpty(ClipBoardUtil.paste(context))){
			ClipBoardUtil.copy("",context);
		}
	}

	@Override
	public void addFirend(String status) {
		
	}

	@Override
	public void getModSecurity(String kouling) {
		
	}

	/**
	 * The URL is kept for onOKClicked. If the clipboard text contains "|", the segment after the
	 * first "|" is shown before "---" and the URL; for example, "a|b|c" gives "b---url". Otherwise
	 * a fixed label is shown instead.
	 */
	@Override
	public void decodeModSecurity(String url) {
		jumpKoulingUrl = url;
		String pastContent = ClipBoardUtil.paste(context);
		iKnowAlertDialog = new NormalKoulingDialog(context);
		iKnowAlertDialog.setOnOKClickedListener(this);
		iKnowAlertDialog.setOnCancelClickedListener(this);
		if(pastContent.contains("|")){
			String [] kouling = pastContent.split("\\|");
			iKnowAlertDialog.setMessage(kouling[1]+"---"+url);
		}else{
			iKnowAlertDialog.setMessage("报名"+"---"+url);
		}
		iKnowAlertDialog.show();
	}
}
