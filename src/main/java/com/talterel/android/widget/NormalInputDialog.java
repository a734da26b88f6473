/*
 * Wraps a full-screen dialog with a text field, an optional tip and confirm/cancel buttons, each
 * button reporting to its own optional listener. The text field reference is filled only by
 * setHintMessage, so getInputText, and the empty-input check on confirm, need that call first. A
 * confirm with a listener set and empty input leaves the dialog open; every other click closes it.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.R;

public class NormalInputDialog implements OnClickListener {
	private OnOKClickedListener mOkClickedListener;
	private OnCancelClickedListener mCancelClickedListener;
	private Dialog mDialog;
	/**
	 * Assigned only in setHintMessage; null until then.
	 */
	private TextView text;
 
	public NormalInputDialog(Context context) {
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setContentView(R.layout.yjs_normal_input_dialog);
		LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		mDialog.setCancelable(true);
		mDialog.findViewById(R.id.confirm).setOnClickListener(this);
		mDialog.findViewById(R.id.cancle).setOnClickListener(this);
	}

	public void setOnOKClickedListener(OnOKClickedListener listener) {
		this.mOkClickedListener = listener;
	}

	public void setOnCancelClickedListener(OnCancelClickedListener listener) {
		this.mCancelClickedListener = listener;
	}
	
	public void hideCancelButton(boolean isHide) {
		if (isHide) {
			findViewById(R.id.cancle).setVisibility(View.GONE);
		} else {
			findViewById(R.id.cancle).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			if (mOkClickedListener != null) {
				// The listener runs before the emptiness check, so it is told of a confirm even
				// when the dialog then stays open.
				mOkClickedListener.onOKClicked();
				// 为空的时候 
				if (Utils.isEmpty(getInputText())) {
					return;
				}
			}
		} else if (mCancelClickedListener != null) {
			// Any click other than confirm counts as cancel; with no cancel listener the dialog
			// just closes.
			mCancelClickedListener.onCancelClicked();
		}
		mDialog.dismiss();
	}

	public void setTitleTip(String tip){
		// This local shadows the field text, so the input field reference is not changed here.
		TextView text = (TextView) findViewById(R.id.text_tip);
		text.setVisibility(View.VISIBLE);
		text.setText(tip);
	}
	
	public String getInputText(){
		return text.getText().toString();
	}
	
	public void setHintMessage(String message) {
		text = (TextView) findViewById(R.id.text);
		text.setHint(message);
	}
	
	public void hideInputBox(boolean isHide){
		if (isHide) {
			findViewById(R.id.text).setVisibility(View.GONE);
		} else {
			findViewById(R.id.text).setVisibility(View.VISIBLE);
		}
	}
	
	public void setOkButtonText(String text){
		TextView tv = ((TextView)findViewById(R.id.confirm));
		tv.setText(text);
	}
	
	public void setCancelButtonText(String text){
		TextView tv = ((TextView)findViewById(R.id.cancle));
		tv.setText(text);
	}
	
	
	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void show() {
		mDialog.show();
	}

	public interface OnOKClickedListener {
		void onOKClicked();
	}

	public interface OnCancelClickedListener {
		void onCancelClicked();
	}
}
