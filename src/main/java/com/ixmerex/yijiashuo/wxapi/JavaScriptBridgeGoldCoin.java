/*
 * Lets gold-coin web pages drive native screens. Page scripts call the @JavascriptInterface
 * methods on a WebView background thread to open further pages, pay, dial, manage the payment
 * password, pick an address, set up or hide the title-bar button, share, and close the page. Each
 * screen callback is an optional setter run after construction, and every method using one does
 * nothing when it is null. transferAddress carries no annotation, so scripts cannot call it;
 * native code uses it to hand an address to the page's YJSay.transferAddress.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talterel.android.util.ABPhone;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.acty.AddressListActy;
import com.ixmerex.yijiashuo.acty.ForgetPwdActy;
import com.ixmerex.yijiashuo.acty.SavePwdActy;
import com.ixmerex.yijiashuo.acty.WebViewGoldCoinActy;
import com.ixmerex.yijiashuo.acty.WebViewGoldSingleCoinActy;
import com.ixmerex.yijiashuo.commonInterface.IOwnType;
import com.ixmerex.yijiashuo.commonInterface.IPageFinish;
import com.ixmerex.yijiashuo.commonInterface.IPay;
import com.ixmerex.yijiashuo.commonInterface.IShare;
import com.ixmerex.yijiashuo.commonInterface.IShowBtn;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页本地交互信息的处理
 */
public class JavaScriptBridgeGoldCoin {
    private IPay mIPay;
    private ITitle mITitle;
    private IShowBtn iShowBtn;
    private IPageFinish iPageFinish;
    private IShare mIShare;
    private IOwnType mIOwnType;

    private Context mContext;// 上下文
    private WebView mWebView;

    private final String Tag = JavaScriptBridgeGoldCoin.class.getSimpleName();

    public void setmITitle(ITitle mITitle) {
        this.mITitle = mITitle;
    }

    public void setPay(IPay pay) {
        mIPay = pay;
    }

    public void setShowBtn(IShowBtn showBtn) {
        iShowBtn = showBtn;
    }

    public void setPageFinish(IPageFinish pageFinish) {
        iPageFinish = pageFinish;
    }

    public void setmIShare(IShare mIShare) {
        this.mIShare = mIShare;
    }

    public void setmIOwnType(IOwnType mIOwnType) {
        this.mIOwnType = mIOwnType;
    }

    public JavaScriptBridgeGoldCoin(Context context, WebView mWebView) {
        this.mContext = context;
        this.mWebView = mWebView;
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    public String getToken(String a, String b, String c) {
        return HttpProxy.get_token();
    }

    /**
     * 获取标题内容
     *
     * @param title
     */
    @JavascriptInterface
    public void setTitle(String title, String url, String c) {
        // There is no broadcast fallback here; without an ITitle the title is dropped.
        if (null != mITitle) mITitle.setPTitle(title);
    }

    /**
     * 跳页面
     *
     * @param url
     */
    @JavascriptInterface
    public void changPageTo(String url, String a, String c) {
        Intent intent;
        // Only URLs containing the lottery index path open WebViewGoldSingleCoinActy; every other
        // URL opens WebViewGoldCoinActy, both under WEBVIEW_GOLDCOIN_URL. A null url throws
        // NullPointerException.
        if (url.contains("img/YJPersonal/lottery/index.html"))//抽奖
        {
            intent = new Intent(mContext, WebViewGoldSingleCoinActy.class);
            intent.putExtra("WEBVIEW_GOLDCOIN_URL", url);
            mContext.startActivity(intent);
        } else {
            intent = new Intent(mContext, WebViewGoldCoinActy.class);
            intent.putExtra("WEBVIEW_GOLDCOIN_URL", url);
            mContext.startActivity(intent);
        }
    }

    /**
     * 重新登录
     *
     * @param url
     * @param a
     * @param b
     */
    @JavascriptInterface
    public void reLogin(String url, String a, String b) {
        ApkUtils.userLogout(mContext);
    }


    /**
     * 直接支付
     *
     * @param url
     */
    @JavascriptInterface
    public void callPay(String url, String a, String c) {
        if (null != mIPay) {
            mIPay.callPay();
        }
    }

    /**
     * 调起支付键盘
     */
    @JavascriptInterface
    public void callPayKeyboard() {
        // No native work is done; the page is simply made to run its own YJSay.callPayKeyBoard.
        JavaScriptBridge.loadUrl(mContext, mWebView, "javascript:YJSay.callPayKeyBoard()");
    }

    /**
     * 拨打客服热线
     *
     * @param tel
     */
    @JavascriptInterface
    public void callTel(String tel, String a, String c) {
        // Dials only when Utils.isEmpty rejects tel.
        if (!Utils.isEmpty(tel)) {
            ABPhone.callDial(mContext, tel);
        }
    }

    /**
     * 设置或找回支付密码
     *
     * @param action
     */
    @JavascriptInterface
    public void setPayPwd(String action, String a, String c) {
        // Any action other than setPwd or forgetPwd is ignored.
        if ("setPwd".equals(action)) {
            mContext.startActivity(new Intent(mContext, SavePwdActy.class));
        } else if ("forgetPwd".equals(action)) {
            mContext.startActivity(new Intent(mContext, ForgetPwdActy.class));
        }
    }

    /**
     * 跳转到地址选择页面
     *
     * @param url
     */
    @JavascriptInterface
    public void gotoAddressPage(String url, String a, String c) {
        Constants.ADDRESS_IF_COME_WEBVIEW = 1;
        // The shared static flag above stays at 1 until other code changes it. mContext must be an
        // Activity, or the cast below throws ClassCastException, and the result returns to that
        // Activity with request code 0.
        Intent it_add_address_acty = new Intent(mContext, AddressListActy.class);
        ((Activity) mContext).startActivityForResult(it_add_address_acty, 0);
    }

    /**
     * Calls mWebView.loadUrl directly rather than JavaScriptBridge.loadUrl, so the caller must
     * already be on the UI thread, as WebView requires.
     */
    public void transferAddress(String receiverUser, String receiverTel, String receiverAddress) {
        // 参数作为转义后的 JS 字符串传入
        mWebView.loadUrl("javascript:YJSay.transferAddress(" + JSONObject.quote(receiverUser) + "," + JSONObject.quote(receiverTel) + "," + JSONObject.quote(receiverAddress) + ");");
    }

    /**
     * 设置标题旁边的按钮点击
     */
    @JavascriptInterface
    public void showRightTopBtn(String btnInfo, String a, String b) {
        try {
            JSONObject json = new JSONObject(btnInfo);
            // text, type and imgUrl are optional and default to empty strings; a missing key
            // throws inside its own try and is ignored.
            String text = "", type = "", imgUrl = "";
            try {
                text = json.getString("text");
            } catch (Exception e) {
            }
            try {
                type = json.getString("type");
            } catch (Exception e) {
            }
            try {
                imgUrl = json.getString("imgUrl");
            } catch (Exception e) {
            }

            // funcName is required but read only when iShowBtn is set; a missing one throws
            // JSONException, which is caught below. For example, {"funcName":"f","text":"Share"}
            // yields setBtnContent("Share","f","","").
            if (null != iShowBtn)
                iShowBtn.setBtnContent(text, json.getString("funcName"), type, imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishPage(String a, String b, String c) {
        if (null != iPageFinish) iPageFinish.IPFinish();
    }

    @JavascriptInterface
    public void freshPage(String a, String b, String c)//发送广播
    {
        // Sends an unordered broadcast with no extras; all three arguments are ignored.
        mContext.sendBroadcast(new Intent("FRESH_GOLDCOIN_ORDERLIST_NOTIFY"));
    }

    @JavascriptInterface
    public void transmitNew(String shareInfo)//分享
    {
        try {
            // Invalid JSON throws before the share callback, so nothing is shared and the
            // exception is only printed.
            JSONObject json = new JSONObject(shareInfo);
            if (null != mIShare)
                mIShare.share(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏右边按钮
     */
    @JavascriptInterface
    public void hideRightTopBtn(String a, String b, String c) {
        // Broadcasts action SHOW_PAGE_RIGHT_BTN with no extras; what happens to the button is up
        // to the receivers.
        Intent intent = new Intent("SHOW_PAGE_RIGHT_BTN");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void lotteryShare(String url, String a, String b) {
        // Forwards url unchanged to IOwnType.qrInfo, or does nothing when no IOwnType was set.
        if (mIOwnType != null) mIOwnType.qrInfo(url);
    }
}
