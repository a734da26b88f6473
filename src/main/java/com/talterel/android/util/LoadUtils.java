/*
 * Shows and hides a blocking loading dialog in one of two styles chosen by mLoadType. Type 1, the
 * default, is a plain ProgressDialog, and type 2 is a custom layout with a shadowed background.
 * show and hide both switch on the same field, so the type should not change between a show and
 * its hide. Any other value makes both calls do nothing.
 */
package com.talterel.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.talterel.android.widget.SelfDialogBuilder;
import com.talterel.android.widget.ShadowDrawable;
import com.ixmerex.yijiashuo.R;

public class LoadUtils {

	private ProgressDialog mDialog;
	private Context mContext;
	private SelfDialogBuilder builder;
	private int mLoadType = 1;

	public LoadUtils(Context mContext) {
		this.mContext = mContext;
	}

	public void setLoadType(int mLoadType) {
		this.mLoadType = mLoadType;
	}

	public void show(String tvMsg) {
		switch (mLoadType) {
			case 1:
				showOrigin(tvMsg);
				break;
			case 2:
				showLoading(tvMsg);
				break;
		}
	}

	public void hide() {
		switch (mLoadType) {
			case 1:
				hideOrigin();
				break;
			case 2:
				hideLoading();
				break;
		}
	}

	private void showOrigin(String tvMsg) {
		if (mContext != null) {
			// Each show builds a new dialog and replaces the reference, so hide dismisses only the
			// most recent one.
			mDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
			mDialog.setCancelable(false);
			if (Utils.isEmpty(tvMsg)) {
				mDialog.setMessage("正在加载页面，请稍等~~~");
			} else {
				mDialog.setMessage(tvMsg);
			}
			mDialog.show();
		}
	}

	private void hideOrigin() {
		if (mContext != null && mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void showLoading(String tvMsg) {
		if (mContext != null) {
			builder = new SelfDialogBuilder(mContext);
			builder.setLayoutId(R.layout.yjs_loading_dialog);
			builder.show();
			builder.setAnimation(R.style.dialogWindowAnim);
			builder.setCancelable(false);
			// Views are found in the dialog after show. An empty message keeps the layout's own
			// text.
			View dlg_layout = builder.getDialog().findViewById(R.id.dlg_layout);
			TextView tipMsg = (TextView) builder.getDialog().findViewById(R.id.tv_msg);
			if(!Utils.isEmpty(tvMsg)) {
				tipMsg.setText(tvMsg);
			}
			ShadowDrawable shadowDrawable = new ShadowDrawable();
			// The shadow is offset 2dp down with a 1dp radius, converted to pixels for this
			// screen's density.
			shadowDrawable.setColor(ContextCompat.getColor(mContext, R.color.umeng_fb_secondary_text_light))
					.setOffsetY(DensityUtil.dip2px(mContext, 2.0F))
					.setRadius(DensityUtil.dip2px(mContext, 1.0F))
					.setFilterColor(0x90FFFFFF)
					.attach(dlg_layout)
					.build();

		}
	}

	private void hideLoading() {
		if (mContext != null && builder != null) {
			builder.dismiss();
		}
	}

}
