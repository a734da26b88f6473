/*
 * Object exposed to the JavaScript of the pages it is attached to. Page calls arrive through the
 * @JavascriptInterface methods. They become activity launches, broadcasts, a logout, or calls on
 * the title, pay and share listeners set by the host, and an unset listener turns its call into a
 * no-op. changeStepBg and getInfoDetail work the other way: they run a JavaScript function in the
 * same WebView, and the page cannot call them.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talterel.android.util.ApkUtils;
import com.ixmerex.yijiashuo.acty.WebViewSingleActy;
import com.ixmerex.yijiashuo.commonInterface.IPay;
import com.ixmerex.yijiashuo.commonInterface.IShareStep;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;

import org.json.JSONObject;

/**
 * 夺宝（一元夺宝、商家活动）及步数页面与本地交互信息的处理
 */
public class JavaScriptBridgeOnediana {
    private ITitle mITitle;
    private IPay mIPay;
    private IShareStep mIShareStep;

    private Context mContext;// 上下文
    private WebView mWebView;

    public void setmITitle(ITitle mITitle) {
        this.mITitle = mITitle;
    }

    public void setPay(IPay pay) {
        mIPay = pay;
    }

    public void setShareStep(IShareStep shareStep) {
        mIShareStep = shareStep;
    }

    public JavaScriptBridgeOnediana(Context context, WebView mWebView) {
        this.mContext = context;
        this.mWebView = mWebView;
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    public String getToken(String a, String b, String c) {
        // Hands the current token from HttpProxy to the page. The three arguments are ignored, as
        // in most methods here.
        return HttpProxy.get_token();
    }

    /**
     * 获取标题内容
     */
    @JavascriptInterface
    public void setTitle(String title, String a, String b) {
        if (null != mITitle) mITitle.setPTitle(title);
    }

    /**
     * 夺宝详情
     */
    @JavascriptInterface
    public void gotoOneIndaina(String url, String a, String b) {
        Intent intent = new Intent(mContext, WebViewSingleActy.class);
        intent.putExtra("WEBVIEW_ONEINDIANA_NORMAL", url);
        mContext.startActivity(intent);
    }

    /**
     * 收货地址填写完成，夺宝列表重新加载
     */
    @JavascriptInterface
    public void finishAddress(String a, String b, String c) {
        // Sends only the action, with no extras, and nothing is returned to the page.
        mContext.sendBroadcast(new Intent("WEBVIEW_ONEINDIANA_FINISH_ADDRESS"));
    }

    /**
     * 立即一元购
     */
    @JavascriptInterface
    public void callPay(String a, String b, String c) {
        if (null != mIPay) {
            mIPay.callPay();
        }
    }

    /**
     * 调起支付键盘（本地在主线程调用）
     */
    @JavascriptInterface
    public void callPayKeyboard() {
        // Unlike the other page methods, this one calls no listener. It runs YJSay.callPayKeyBoard
        // in the page through JavaScriptBridge.loadUrl.
        JavaScriptBridge.loadUrl(mContext, mWebView, "javascript:YJSay.callPayKeyBoard()");
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    public void reLogin(String a, String b, String c) {
        // Clears the token and login data and opens the login page in a fresh task.
        ApkUtils.userLogout(mContext);
    }

    /**
     * 步数大战上传步数
     */
    @JavascriptInterface
    public void uploadStep(String a, String b, String c) {
        // Action-only broadcast. Whatever listens for STEP_UPLOAD_NOTIFY performs the upload.
        mContext.sendBroadcast(new Intent("STEP_UPLOAD_NOTIFY"));
    }

    /**
     * 选择步数页背景图
     */
    @JavascriptInterface
    public void changeBg(String a, String b, String c) {
        mContext.sendBroadcast(new Intent("STEP_UPLOAD_BG"));
    }

    /**
     * 步数分享
     */
    @JavascriptInterface
    public void shareStep(String url, String title, String content) {
        if (null != mIShareStep) {
            mIShareStep.shareStep(url, title, content);
        }
    }

    /**
     * 改变步数背景（本地在主线程调用）
     */
    public void changeStepBg(String url, String imageRoot) {
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string, so a url
        // such as a"b becomes "a\"b" and cannot end the call early. WebView.loadUrl must run on
        // the UI thread, which is why callers use the main thread.
        mWebView.loadUrl("javascript:changeStepBg(" + JSONObject.quote(url) + "," + JSONObject.quote(imageRoot) + ");");
    }

    /**
     * 把今天的步数传给网页（本地在主线程调用）
     */
    public void getInfoDetail(String todayStep) {
        // Uses the same quoting as changeStepBg. todayStep reaches the page as a string, so 1234
        // arrives as "1234".
        mWebView.loadUrl("javascript:getInfoDetail(" + JSONObject.quote(todayStep) + ");");
    }
}
