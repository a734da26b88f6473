package com.talterel.android.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talterel.android.util.ShareUtil;
import com.ixmerex.yijiashuo.R;

/**
 * Share board of the step pages: WeChat, Moments and cancel. The caller has already handed the
 * step page to a ShareManager; the board only posts that share to the chosen platform.
 */
public class StepShareBoard extends PopupWindow implements OnClickListener {
	private Activity mActivity;

	public StepShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}

	private void initView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(R.layout.faxian_custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		rootView.findViewById(R.id.cancle).setOnClickListener(this);
		setContentView(rootView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wechat:
				new ShareUtil().weChat(mActivity);
				break;
			case R.id.wechat_circle:
				new ShareUtil().weChatCircle(mActivity);
				break;
		}
		dismiss();
	}
}
