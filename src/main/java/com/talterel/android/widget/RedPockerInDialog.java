/*
 * Non-cancelable dialog with two buttons whose clicks pass through this object to listeners
 * registered by button id. Callers register listeners with the chainable setOnClickListener, then
 * call show. Back and outside touches do nothing, so only disMiss closes the dialog.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.ixmerex.yijiashuo.R;

public class RedPockerInDialog implements View.OnClickListener{

	private Dialog mDialog;
	protected DisplayMetrics displayMetrics;
	private Context context;
	/**
	 * Maps a button view id to the caller's listener for that button.
	 */
	private SparseArray<View.OnClickListener> mClickMaps;

	public RedPockerInDialog(Context context) {

		this.context = context;
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(R.layout.yjs_red_in_dialog);
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		displayMetrics = context.getResources().getDisplayMetrics();
		mClickMaps = new SparseArray<View.OnClickListener>();
		// Only these two views send clicks here, so listeners stored for any other id never fire.
		findViewById(R.id.red_pocket_in).setOnClickListener(this);
		findViewById(R.id.red_pocket_in_dis).setOnClickListener(this);
	}

	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	/**
	 * Registering again for the same id replaces the earlier listener. Returns this so calls can
	 * be chained.
	 */
	public RedPockerInDialog setOnClickListener(int buttonId, View.OnClickListener listener) {
		mClickMaps.put(buttonId, listener);
		return this;
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void disMiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		// A button with no registered listener does nothing, and the dialog stays open.
		View.OnClickListener listener = mClickMaps.get(buttonId);
		if (listener != null) {
			listener.onClick(v);
		}
	}

}
