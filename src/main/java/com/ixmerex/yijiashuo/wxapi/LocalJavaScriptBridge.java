/*
 * Exposes a dial action to JavaScript running in a WebView that registers this object.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.talterel.android.util.ABPhone;

public class LocalJavaScriptBridge {
    private final String Tag = LocalJavaScriptBridge.class.getSimpleName();
    private Context mContext;

    public LocalJavaScriptBridge(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Callable from page script; forwards the number unchanged to ABPhone.callDial.
     */
    @JavascriptInterface
    public void callTel(String telNumber) {
        ABPhone.callDial(mContext, telNumber);
    }
}
