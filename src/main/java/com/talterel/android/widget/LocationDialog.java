/*
 * Shows a full-screen dialog, built from a fixed layout, whose one wired button reports to an
 * optional listener and then closes the dialog. The dialog is built in the constructor, so show()
 * and dismiss() act on that single instance.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.ixmerex.yijiashuo.R;

/**
 * 请求开启位置服务
 */
public class LocationDialog implements OnClickListener {
    private Dialog mDialog;
    private OnLocaionClickedListener mLocationClickedListener;

    public LocationDialog(Context context) {
        mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
        mDialog.setContentView(R.layout.yjs_dlg_location);
        LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        // This is the only view given this object as click listener, so onClick runs only for this
        // button.
        mDialog.findViewById(R.id.go_to_setting).setOnClickListener(this);
    }

    public void setOnLocationClickedListener(OnLocaionClickedListener listener){
        this.mLocationClickedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.go_to_setting){
            if(mLocationClickedListener != null){
                mLocationClickedListener.onLocaionClicked();
            }
        }
        // The dialog closes after the listener call, so the listener runs while it is still open.
        mDialog.dismiss();
    }




    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    public void show(){
        mDialog.show();
    }

    public interface OnLocaionClickedListener{
        public void onLocaionClicked();
    }
}
