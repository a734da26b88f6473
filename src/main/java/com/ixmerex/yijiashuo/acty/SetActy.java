/*
 * Drives the settings screen: notification permission, cache size and clearing, feedback, about
 * and version pages, and login or logout. onCreate adds the sizes of the external and internal
 * cache folders and shows the formatted total. Clearing goes through a confirm dialog whose OK
 * button is routed back into this activity's onClick, which wipes the caches and recomputes the
 * shown size. When Constants.IF_PASSENGER_LOGIN is set, the logout row is labelled as a login
 * entry and starts the passenger login instead.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.DataCleanManager;
import com.talterel.android.util.DvAppUtil;
import com.talterel.android.widget.CircleProgressDialog;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;

/**
 * 设置
 */
public class SetActy extends BaseActivity {
	/**
	 * The confirm dialog, created again on each clear-cache tap that finds something to clear.
	 */
	private SelfDialogBuilder builder ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		setContentView(R.layout.yjs_acty_set);
		setPageTitle("设置");

		findViewById(R.id.set_permission).setOnClickListener(this);
		findViewById(R.id.version_des).setOnClickListener(this);
		findViewById(R.id.clear_cach).setOnClickListener(this);
		findViewById(R.id.about_des).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.pagehead_btn_right).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);

		TextView cach_size = findViewById(R.id.clear_cach_size);
		// The total stays 0 when measuring fails, so the label then shows the formatted zero size.
		long cach = 0;
		try {
			cach = DataCleanManager.getFolderSize(getExternalCacheDir())
					+ DataCleanManager.getFolderSize(getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String size = DataCleanManager.getFormatSize(cach);
		cach_size.setText(size);
		
		TextView logout = findViewById(R.id.logout);
		// Only the label changes here; the matching click branch also checks IF_PASSENGER_LOGIN to
		// pick login or logout.
		if (Constants.IF_PASSENGER_LOGIN) {
			logout.setText("登录");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		TextView cach_size = findViewById(R.id.clear_cach_size);
		
		switch (v.getId()) {
		case R.id.pagehead_btn_right:
			finish();
			break;
		case R.id.set_permission:	//设置权限
			DvAppUtil.setAppNotifyPermission(context);
			break;
		case R.id.clear_cach:	//清除缓存
			// The label is compared with the exact text "0.0Byte", so the check depends on
			// getFormatSize returning that text for a zero size.
			if ("0.0Byte".equals(cach_size.getText().toString().trim())) {
				toastMessage("无缓存文件可被清除");
			} else {
				builder = new SelfDialogBuilder(context);
				builder.setLayoutId(R.layout.yjs_dlg_ok_cancel);
				// Both dialog buttons call back into this onClick, and dlg_ok is handled by its
				// own case below.
				builder.setOnClickListener(R.id.dlg_ok, this);
				builder.setOnClickListener(R.id.dlg_cancel, this);
				builder.show();
				builder.setAnimation(R.style.dialogWindowAnim);
				builder.setTextViewInfo(R.id.dlg_tv_msg, "确定要清除所有缓存数据吗?");
			}
			break;
		case R.id.feedback:	//问题反馈
			cameraTask();
			break;
		case R.id.about_des:	//关于
			startActivity(new Intent(context, AboutUsActy.class));
			break;
		case R.id.version_des:	//版本说明
			startActivity(new Intent(context, VersionDesActy.class));
			break;
		case R.id.ll_logout:	//退出登录
			if (Constants.IF_PASSENGER_LOGIN) {
				ApkUtils.passengerLogin(context);
			} else {
				ApkUtils.userLogout(context);
			}
			break;
			
		// After clearing, the size is measured again from both cache folders, and the label shows
		// whatever remains.
		case R.id.dlg_ok:	//确定
			ImageCache.clear();
			DataCleanManager.cleanInternalCache(context);
			DataCleanManager.cleanExternalCache(context);
			DataCleanManager.cleanWebviewCache(context);
			DataCleanManager.clearCacheFolder(context.getCacheDir(),
					System.currentTimeMillis());

			CircleProgressDialog dlg = new CircleProgressDialog(context);
			dlg.show();
			dlg.startAutoAnim();

			long cach = 0;
			try {
				cach = DataCleanManager.getFolderSize(getExternalCacheDir())
						+ DataCleanManager.getFolderSize(getCacheDir());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String size = DataCleanManager.getFormatSize(cach);
			cach_size.setText(size);
			break;
		}
	}

	/** 调用阿里百川提供的反馈页面 */
	@Override
	protected void cameraTask() {
		// The feedback page opens only with camera permission; otherwise permission is requested
		// and nothing else happens.
		if (hasCameraPermission()) {
			FeedbackAPI.setBackIcon(R.mipmap.yjs_ic_pageback);
			FeedbackAPI.setTranslucent(false);
			FeedbackAPI.openFeedbackActivity();
		} else {
			requestCameraPer();
		}
	}
}
