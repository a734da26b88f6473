/*
 * Builds a bottom-anchored, full-width dialog from either a layout resource or a ready view, and
 * routes clicks on registered child ids through one shared handler. The setters only record the
 * layout and the listeners. create() builds the Dialog once, and on every call it binds the
 * registered ids. onClick looks up the callback for the clicked id and then dismisses. show()
 * builds only when no dialog exists yet, so ids registered after the first create() are bound only
 * if create() is called again.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ixmerex.yijiashuo.R;

public class BottomDialogBuilder implements OnClickListener {
	private Context mContext;
	private Dialog mDialog;
	private int mLayoutId;
    private View mLayoutView;
	/**
	 * Keyed by view id; registering the same id twice keeps only the last listener.
	 */
	private SparseArray<OnClickListener> mClickMaps;

	public BottomDialogBuilder(Context context) {
		mContext = context;
		mClickMaps = new SparseArray<OnClickListener>();
	}

    public BottomDialogBuilder setLayoutId(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }
    public BottomDialogBuilder setLayoutId(View view) {
        mLayoutView = view;
        return this;
    }

    /**
     * Needs a view set through setLayoutId(View) first, since it searches mLayoutView; the found
     * child is set to GONE.
     */
    public BottomDialogBuilder setLayoutIdVisible(int id){
        mLayoutView.findViewById(id).setVisibility(View.GONE);
        return this;
    }

	public BottomDialogBuilder setOnClickListener(int buttonId, OnClickListener onBtnClick) {
		mClickMaps.put(buttonId, onBtnClick);
		return this;
	}

	public Dialog create() {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
			// A view given through setLayoutId(View) takes precedence over a layout id.
			if(mLayoutView == null){
                mDialog.setContentView(mLayoutId);
            }else {
                mDialog.setContentView(mLayoutView);
            }
			mDialog.setCanceledOnTouchOutside(true);

			Window window = mDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			LayoutParams params = window.getAttributes();
			params.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
			window.setWindowAnimations(R.style.gc_bottom_dialog_anim);
		}

		for (int i = 0; i < mClickMaps.size(); i++) {
			int buttonId = mClickMaps.keyAt(i);
			View button = mDialog.findViewById(buttonId);
			if (button != null) {
				// Forces each registered button visible, so one set to GONE by setLayoutIdVisible
				// shows again once it has a listener.
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this);
			}
		}
		return mDialog;
	}

	public Dialog show() {
		if (mDialog == null) {
			create();
		}

		mDialog.show();
		return mDialog;
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		OnClickListener clickListener = mClickMaps.get(clickId);

		if (clickListener != null) {
			clickListener.onClick(v);
		}
		// Dismisses after every routed click, whether or not a listener was found for the id.
		mDialog.dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}
}
