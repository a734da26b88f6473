package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ixmerex.yijiashuo.R;

/**
 * Builds a full-width dialog from a layout id; button listeners are registered by view id and
 * show() builds and opens it. The window setters (gravity, animation, cancel rules) act on the
 * dialog that show() has made, so call them after show().
 */
public class SelfDialogBuilder implements OnClickListener {
	private Context mContext;
	private Dialog mDialog;
	private int mLayoutId;
	private SparseArray<OnClickListener> mClickMaps;
	/**
	 * true keeps the dialog open after a bound button is clicked; false (the default) closes it
	 * once the listener has run. A listener may change it for its own click.
	 */
	private boolean mKeepOpen = false;

	public SelfDialogBuilder(Context context) {
		mContext = context;
		mClickMaps = new SparseArray<OnClickListener>();
	}

	public SelfDialogBuilder setLayoutId(int layoutId) {
		mLayoutId = layoutId;
		return this;
	}

	public SelfDialogBuilder setOnClickListener(int buttonId, OnClickListener onBtnClick) {
		// A second put for the same id replaces the earlier listener.
		mClickMaps.put(buttonId, onBtnClick);
		return this;
	}

	private Dialog create() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
			mDialog.setContentView(mLayoutId);
			mDialog.setCanceledOnTouchOutside(true);

			Window window = mDialog.getWindow();
			LayoutParams params = window.getAttributes();
			params.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
			window.setWindowAnimations(R.style.gc_bottom_dialog_anim);
		}

		// Runs on every create() call, so listeners registered after the first show() are bound
		// too. Registered buttons are made visible, which lets the layout keep them hidden by
		// default.
		for (int i = 0; i < mClickMaps.size(); i++) {
			int buttonId = mClickMaps.keyAt(i);
			View button = mDialog.findViewById(buttonId);
			if (button != null) {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
		}
		return mDialog;
	}

	public Dialog show() {
		create();
		mDialog.show();
		return mDialog;
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public View findViewById(int id) {
		return mDialog.findViewById(id);
	}

	public void setGravity(int gravity) {
		mDialog.getWindow().setGravity(gravity);
	}

	public void setAnimation(int animStyle) {
		mDialog.getWindow().setWindowAnimations(animStyle);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}

	public void setTextViewInfo(int id, String text) {
		((TextView) mDialog.findViewById(id)).setText(text);
	}

	/**
	 * hide true makes the view GONE, false makes it VISIBLE again.
	 */
	public void hideButton(int id, boolean hide) {
		mDialog.findViewById(id).setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setClickDismiss(boolean clickDismiss) {
		mKeepOpen = clickDismiss;
	}

	@Override
	public void onClick(View v) {
		OnClickListener clickListener = mClickMaps.get(v.getId());

		if (clickListener != null) {
			clickListener.onClick(v);
		}
		// Read after the listener ran, so the listener decides for its own click.
		if (!mKeepOpen) {
			mDialog.dismiss();
		}
	}
}
