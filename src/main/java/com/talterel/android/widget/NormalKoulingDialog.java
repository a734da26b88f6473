/*
 * Shows a message in a full-screen dialog with confirm and cancel buttons, calls an optional
 * listener for whichever was pressed, and then closes. The text setters look up views in the
 * dialog content on each call, so they may run before or after show(). hideCancleButtonText
 * removes the cancel button and its divider to give a single-button form.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ixmerex.yijiashuo.R;

public class NormalKoulingDialog implements OnClickListener {
	private OnOKClickedListener mOkClickedListener;
	private OnCancelClickedListener mCancelClickedListener;
	private Dialog mDialog;
	/**
	 * Assigned by setMessage; nothing else here reads it.
	 */
	private TextView text;

	public NormalKoulingDialog(Context context) {
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setContentView(R.layout.yjs_kouling_dialog);
		LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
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

	/**
	 * 显示提示文字
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		text = (TextView) findViewById(R.id.text);
		text.setText(message);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			if (mOkClickedListener != null) {
				// A listener can be attached after show(), because it is read only when a button
				// is clicked.
				mOkClickedListener.onOKClicked();
			}
		} else if (mCancelClickedListener != null) {
			// Any click that is not confirm is treated as cancel; only confirm and cancel are
			// wired to this handler.
			mCancelClickedListener.onCancelClicked();
		}
		mDialog.dismiss();
	}

	public void setOkButtonText(String text) {
		TextView tv = ((TextView) findViewById(R.id.confirm));
		tv.setText(text);
	}

	public void setCancelButtonText(String text) {
		TextView tv = ((TextView) findViewById(R.id.cancle));
		tv.setText(text);
	}

	public void hideCancleButtonText() {
		View cancelButton = findViewById(R.id.cancle);
		// The null checks let a layout without a cancel button or divider use this call without
		// failing.
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
		}

		View line = findViewById(R.id.divider_line);
		if (line != null) {
			line.setVisibility(View.GONE);
		}
	}

	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void show() {
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public interface OnOKClickedListener {
		void onOKClicked();
	}

	public interface OnCancelClickedListener {
		void onCancelClicked();
	}
}
