/*
 * Wraps a full-width, centred, non-cancelable Dialog with a title, a message, and OK and cancel
 * buttons. The class handles both button clicks itself: it runs the matching optional listener,
 * then always dismisses. The text setters change views in place, and setTitle also reveals the
 * title and its divider line. Callers set texts and listeners, then call show.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixmerex.yijiashuo.R;

public class OkCancelDialog implements View.OnClickListener {
	private Dialog mDialog;
	private OnCancelClickedListener mCancelClickedListener;
	private OnOKClickedListener mOkClickedListener;

	public interface OnOKClickedListener {
		void onOKClicked();
	}

	public interface OnCancelClickedListener {
		void onCancelClicked();
	}

	public OkCancelDialog(Context context) {
		
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setContentView(R.layout.yjs_dlg_ok_cancel);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		// The back key does not close the dialog, so only a button click or dismiss() does.
		mDialog.setCancelable(false);
		// Both buttons route to this object's onClick.
		findViewById(R.id.dlg_ok).setOnClickListener(this);
		findViewById(R.id.dlg_cancel).setOnClickListener(this);
	}

	public void setOnOKClickedListener(OnOKClickedListener listener) {
		mOkClickedListener = listener;
	}

	public void setOnCancelClickedListener(OnCancelClickedListener listener) {
		mCancelClickedListener = listener;
	}

	/**
	 * Passing false shows the cancel button again after an earlier hide.
	 */
	public void hideCancelButton(boolean hide){
		if (hide) {
			findViewById(R.id.dlg_cancel).setVisibility(View.GONE);
		}else {
			findViewById(R.id.dlg_cancel).setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	public void onClick(View v) {
		// Any id other than dlg_ok counts as cancel. Only those two views are registered.
		if (v.getId() == R.id.dlg_ok) {
			if (mOkClickedListener != null) {
				mOkClickedListener.onOKClicked();

			}
		} else {
			if (mCancelClickedListener != null) {
				mCancelClickedListener.onCancelClicked();
			}
		}
		// Dismissal happens after the listener returns, so even a listener that calls show() again
		// ends with the dialog closed.
		mDialog.dismiss();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Makes both the title text and title_line visible, along with setting the text.
	 */
	public void setTitle(String title) {
		TextView text = (TextView) findViewById(R.id.dlg_tv_title);
		text.setVisibility(View.VISIBLE);
		text.setText(title);
		 findViewById(R.id.title_line).setVisibility(View.VISIBLE);
	}

	public void setMessage(String msg) {
		TextView text = (TextView) findViewById(R.id.dlg_tv_msg);
		text.setText(msg);
	}

	public void setOkButtonText(String text) {
		TextView tv = (TextView) findViewById(R.id.dlg_ok);
		tv.setText(text);
	}

	public void setCancelButtonText(String text) {
		TextView tv = (TextView) findViewById(R.id.dlg_cancel);
		tv.setText(text);
	}

	/**
	 * Looks up views in the dialog's content, which the constructor sets, so the setters work
	 * right after construction.
	 */
	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void show() {
		this.mDialog.show();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

}
