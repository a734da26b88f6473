/*
 * Wraps a full-screen Dialog built from one layout with a text field, an optional tip line, and
 * confirm and cancel buttons. The constructor builds the window and sends both button clicks to
 * onClick. The setters change text and visibility through findViewById, which looks only inside
 * the dialog, and show displays it. Confirm and cancel each report to an optional listener before
 * the dialog closes.
 */
package com.talterel.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.R;

/**
 * <一般化 Dialog>
 * <一般化Dialog: 具备输入框，标题栏，确定取消按钮>
 */
public class NormalDialog implements View.OnClickListener {
    /**
     * 消息内容
     */
    private TextView text;
    
    private Dialog mDialog;
    
    public NormalDialog(Context context) {
        // MATCH_PARENT in both directions makes the dialog window fill the screen.
        // setCancelable(true) lets the back key close it without calling either listener.
        mDialog = new Dialog(context, R.style.gc_botttom_menu_dialog);
        mDialog.setContentView(R.layout.yjs_normal_dialog);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.setCancelable(true);
        text = (TextView) findViewById(R.id.text);
        mDialog.findViewById(R.id.confirm).setOnClickListener(this);
        mDialog.findViewById(R.id.cancle).setOnClickListener(this);
        
    }
    
    private OnOKClickedListener mOkClickedListener;
    
    private OnCancelClickedListener mCancelClickedListener;
    
    public void setOnOKClickedListener(OnOKClickedListener listener) {
        this.mOkClickedListener = listener;
    }
    
    public void setOnCancelClickedListener(OnCancelClickedListener listener) {
        mCancelClickedListener = listener;
    }
    
    public void hideCancelButton(boolean isHide) {
        if (isHide)
            findViewById(R.id.cancle).setVisibility(View.GONE);
        else
            findViewById(R.id.cancle).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        // On confirm with a listener, the listener runs first and the dialog then stays open if
        // the text field is empty, so the listener is told even when nothing was entered. Confirm
        // without a listener closes at once. Any other click comes from the cancel button, which
        // notifies its listener and closes.
        if (v.getId() == R.id.confirm) {
            if (mOkClickedListener != null) {
                mOkClickedListener.onOKClicked();
                // 输入为空时不关闭对话框
                if (Utils.isEmpty(getInputText()))
                    return;
            }
        }
        else {
            if (mCancelClickedListener != null) {
                mCancelClickedListener.onCancelClicked();
            }
        }
        mDialog.dismiss();
    }
    
    public interface OnOKClickedListener {
        public void onOKClicked();
    }
    
    public interface OnCancelClickedListener {
        public void onCancelClicked();
    }
    
    public void setTitleTip(String str) {
        TextView text = (TextView) findViewById(R.id.text_tip);
        text.setVisibility(View.VISIBLE);
        text.setText(str);
    }
    
    /**
     * Reads the same R.id.text view that setMessage writes, so it returns the message text when
     * the field is used only for display.
     */
    public String getInputText() {
        return text.getText().toString();
    }
    
    public void setMessage(String msg) {
        this.text = (TextView) findViewById(R.id.text);
        this.text.setText(msg);
    }
    
    public void hideInputBox(boolean isHide) {
        if (isHide) {
            findViewById(R.id.text).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.text).setVisibility(View.VISIBLE);
        }
    }
    
    public void setOkButtonText(String msg) {
        TextView tv = (TextView) findViewById(R.id.confirm);
        tv.setText(msg);
    }
    
    public void setCancelButtonText(String msg) {
        TextView tv = (TextView) findViewById(R.id.cancle);
        tv.setText(msg);
    }
    
    private View findViewById(int id) {
        return mDialog.findViewById(id);
    }
    
    public void show() {
        this.mDialog.show();
    }
}
