/*
 * Builds a bottom-anchored, full-width dialog from a layout resource, without any click routing.
 * setLayoutId creates the dialog right away. A later call only stores the new id, because create()
 * builds just once.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ixmerex.yijiashuo.R;

public class PaymentBottomDialogBuilder {
    private Context mContext;
    private Dialog mDialog;
    private int mLayoutId;

    public PaymentBottomDialogBuilder(Context context) {
        mContext = context;
    }

    public PaymentBottomDialogBuilder setLayoutId(int layoutId) {
        mLayoutId = layoutId;
        create();
        return this;
    }

    public Dialog create() {
        // Only the first call builds; getDialog() returns null before that.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
            mDialog.setContentView(mLayoutId);
            mDialog.setCanceledOnTouchOutside(true);

            Window window = mDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            LayoutParams params = window.getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.gc_bottom_dialog_anim);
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

    public Dialog getDialog() {
        return mDialog;
    }
}
