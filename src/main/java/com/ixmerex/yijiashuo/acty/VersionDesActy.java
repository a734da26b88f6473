/*
 * Shows the installed version of the app and lets the user start an upgrade when the server
 * reports a newer one. onCreate hands this activity to VersionPrensenter as its IVersion callback
 * and asks it for app info; versionInfo stores the returned model and marks the tip "有更新" when the
 * server version is higher. A tap on the check button then reads that tip text to choose between
 * an upgrade dialog, which starts DownAPKService, and a toast.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.appversion.IVersion;
import com.ixmerex.yijiashuo.appversion.VersionPrensenter;
import com.ixmerex.yijiashuo.model.VersionModel;
import com.ixmerex.yijiashuo.service.DownAPKService;

public class VersionDesActy extends BaseActivity implements View.OnClickListener, IVersion{

	private TextView check_version_tip;
	private VersionPrensenter prensenter;
	/**
	 * Stays null until versionInfo runs; the dialog reads it only after the tip says "有更新", which
	 * versionInfo sets only for a non-null model.
	 */
	private VersionModel model;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintBarWhite();
		setContentView(R.layout.yjs_acty_version_des);
		setPageTitle("版本说明");
		setPageTitleReturnListener(null);
		check_version_tip = findViewById(R.id.check_version_tip);
		findViewById(R.id.check_version).setOnClickListener(this);

		TextView version_num = findViewById(R.id.version_num);
		version_num.setText("V" + ApkUtils.getVersion(context,"com.ixmerex.yijiashuo"));
		
		prensenter = new VersionPrensenter(context, this);
		prensenter.getAppInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_version:
			// The tip text works as the update flag, so any change to the "有更新" wording must also
			// be made in versionInfo.
			if("有更新".equals(check_version_tip.getText().toString())){
				OkCancelDialog dlg = new OkCancelDialog(context);
				dlg.setTitle("版本升级");
				dlg.setMessage("确认要升级吗？");
				dlg.setOkButtonText("确定升级");
				dlg.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
					@Override
					public void onOKClicked() { //打开一个service服务继续下载apk,进行应用升级
						// When the download path is empty, confirming only prints a log line and
						// does not start the service.
						if(Utils.isEmpty(model.getAppFile())){	//下载路径为空
							System.out.println("路径为空");
						}else{
							Intent intent = new Intent(context,DownAPKService.class);
							intent.putExtra("apk_url", model.getAppFile()); //传递apk的下载路径
							startService(intent);
						}
					}
				});
				dlg.show();
			}else{
				toastMessage("当前版本已最新");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void versionInfo(VersionModel model) {
		this.model = model;
		if (model != null) {
			String mobileVersion = ApkUtils.getVersion(context,"com.ixmerex.yijiashuo");
			String currentVersion = model.getAppVersion();
			if (!Utils.isEmpty(currentVersion)) {
				// Only a negative comparison changes the tip. An equal or greater result, an empty
				// server version or a null model leaves the layout's text in place.
				if(ApkUtils.compareVersion(mobileVersion, currentVersion) < 0){//逐段比较版本号
					check_version_tip.setText("有更新");
				}
			}
		}
	}
	/**
	 * Silent checks need no handling on this page, so the callback is left empty.
	 */
	@Override
	public void versionInfoSilent(VersionModel model) {
	}
}
