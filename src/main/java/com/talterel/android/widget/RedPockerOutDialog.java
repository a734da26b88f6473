/*
 * Builds the red-packet dialog once, in the constructor, and points every one of its five buttons
 * at this object. onClick looks up the listener that setOnClickListener stored under the clicked
 * view's id, and ids with no listener do nothing. A click never closes the dialog by itself; the
 * caller's listener has to call disMiss().
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixmerex.yijiashuo.R;

/**
 * The opened red packet: shows the amount won, with share, recharge, one-yuan draw, lucky flip
 * and close buttons. Clicks are routed by view id like RedPockerInDialog.
 */
public class RedPockerOutDialog implements View.OnClickListener {

	private Dialog mDialog;
	private SparseArray<View.OnClickListener> mClickMaps;

	public RedPockerOutDialog(Context context, String hongbao) {
		mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
		// With both cancel paths off, neither the back key nor a tap outside closes the dialog, so
		// disMiss() is the only way out.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(R.layout.yjs_red_out_dialog);
		mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		mClickMaps = new SparseArray<View.OnClickListener>();
		((TextView) findViewById(R.id.red_pocket_out_money)).setText(hongbao);
		findViewById(R.id.red_pocket_out_dis).setOnClickListener(this);
		findViewById(R.id.red_pocket_share).setOnClickListener(this);
		findViewById(R.id.red_pocket_rechange).setOnClickListener(this);
		findViewById(R.id.red_pocket_one_indiana).setOnClickListener(this);
		findViewById(R.id.red_pocket_luck).setOnClickListener(this);
	}

	private View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public RedPockerOutDialog setOnClickListener(int buttonId, View.OnClickListener listener) {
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
		// The lookup happens at click time, so listeners added after show() still apply, and a
		// second one for the same id replaces the first.
		View.OnClickListener listener = mClickMaps.get(v.getId());
		if (listener != null) {
			listener.onClick(v);
		}
	}

}
