package com.talterel.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixmerex.yijiashuo.R;

/**
 * Share board shown once a passcode has been copied: the step pages' board (WeChat, Moments and cancel) that also,
 * as NormalCustomShareBoard does, broadcasts "BLOCK" after a share so the app does not read its own passcode back
 * from the clipboard.
 */
public class CustomShareBoard extends StepShareBoard {
	private Activity mActivity;

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.cancle) {
			mActivity.sendBroadcast(new Intent("BLOCK"));
		}
	}
}
