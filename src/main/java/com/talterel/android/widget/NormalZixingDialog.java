/*
 * Shows an image built by ZixingImageUtil from a message string, with optional head and foot tips,
 * in a dialog that back press or an outside touch can cancel. initZixingMessage must be called for
 * the image to appear and for tapping it to close the dialog.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.android.util.ZixingImageUtil;
import com.ixmerex.yijiashuo.R;

public class NormalZixingDialog  {
	private Dialog mDialog; 
	private Context context;

	public NormalZixingDialog(Context context) {
		this.context = context;
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(R.layout.yjs_zixing_dialog); 
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}

	public void setHeadTip(String tip){
		// The tip view is made visible only once text is given, as is the foot tip below.
		TextView text = (TextView) findViewById(R.id.head_des);
		text.setVisibility(View.VISIBLE);
		text.setText(tip);
	} 
	
	public void setFootTip(String tip){
		TextView text = (TextView) findViewById(R.id.foot_des);
		text.setVisibility(View.VISIBLE);
		text.setText(tip);
	}
  
	public void initZixingMessage(String message) {
		ImageView zixingImg = (ImageView) findViewById(R.id.zixing_image);
		// The stored context and the message are passed on to build the bitmap shown here.
		zixingImg.setImageBitmap(ZixingImageUtil.createImage(context, message));
		zixingImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) { 
					mDialog.dismiss();
				}
			}
		});
	}

	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void show() {
		mDialog.show();
	}
}
