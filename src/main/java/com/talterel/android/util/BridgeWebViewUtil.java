/*
 * Sets up a JsBridge WebView and answers its named handlers. setWebviewProperty reuses
 * WebViewUtil's common settings and then installs the bridge client. registerAndCallEvent binds
 * each handler name to a listener that the host sets through the setters. Data from the page is
 * parsed into a JSONObject. Only share and getToken use the page's callback, and the other
 * handlers never reply.
 */
package com.talterel.android.util;

import android.content.Context;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.ixmerex.yijiashuo.commonInterface.IAddFriend;
import com.ixmerex.yijiashuo.commonInterface.IRNShare;
import com.ixmerex.yijiashuo.commonInterface.IScan;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.talterel.android.widget.AccelerateProgressView;

import org.json.JSONObject;

/**
 * JsBridge 网页（BridgeWebView）的设置，以及网页可调用的原生方法：
 * qrScan、setTitle{title}、callTel{tel,headImage,name}、openNotify、friendForTel{tel}、share{...}、getToken。
 * 参数为 JSON 字符串。
 */
public class BridgeWebViewUtil {

    private BridgeWebView mBridgeWebView;
    private WebViewUtil mWebViewUtil;
    private IScan iscan;
    private ITitle iTitle;
    private IAddFriend iAddFriend;
    private IRNShare irnShare;

    public BridgeWebViewUtil(Context context) {
        // WebViewUtil holds the common settings, and it also receives the title listener from
        // setiTitle.
        this.mWebViewUtil = new WebViewUtil(context);
    }

    /**
     * 与普通 webview 相同的属性和进度条，并保留 JsBridge 的 WebViewClient
     */
    public void setWebviewProperty(BridgeWebView webView, AccelerateProgressView progressView) {
        mWebViewUtil.setWebviewProperty(webView, progressView);
        // Set last, so the bridge client is the one the view keeps, whatever client the common
        // setup installed.
        webView.setWebViewClient(new BridgeWebViewClient(webView));
    }

    public void setBridgeWebView(BridgeWebView webView) {
        this.mBridgeWebView = webView;
    }

    /**
     * 注册网页调用的原生方法
     */
    public void registerAndCallEvent(BridgeWebView webView) {
        // Handlers look up their listener at call time, so the setters may run before or after
        // registration. An unset listener silently drops the call.
        webView.registerHandler("qrScan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iscan != null) {
                    iscan.qrScan();
                }
            }
        });
        webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iTitle != null) {
                    // A missing title key gives an empty string from optString.
                    iTitle.setPTitle(toJson(data).optString("title"));
                }
            }
        });
        webView.registerHandler("callTel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iAddFriend != null) {
                    JSONObject json = toJson(data);
                    // Example: {"tel":"123"} leads to callTel("123", "", ""), because absent keys
                    // read as empty strings.
                    iAddFriend.callTel(json.optString("tel"), json.optString("headImage"), json.optString("name"));
                }
            }
        });
        webView.registerHandler("openNotify", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iAddFriend != null) {
                    iAddFriend.openNotify();
                }
            }
        });
        webView.registerHandler("friendForTel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iAddFriend != null) {
                    iAddFriend.friendForTel(toJson(data).optString("tel"));
                }
            }
        });
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (irnShare != null) {
                    // The callback is passed on so the share listener can answer the page.
                    irnShare.share(toJson(data), function);
                }
            }
        });
        webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (function != null) {
                    // The token goes back to the page through its callback right away.
                    function.onCallBack(HttpProxy.get_token());
                }
            }
        });
    }

    private static JSONObject toJson(String data) {
        // Null or malformed data yields an empty object, so handlers see empty strings instead of
        // an exception.
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setIscan(IScan iscan) {
        this.iscan = iscan;
    }

    public void setiTitle(ITitle iTitle) {
        this.iTitle = iTitle;
        // The same title listener also goes to WebViewUtil.
        mWebViewUtil.setiTitle(iTitle);
    }

    public void setiAddFriend(IAddFriend iAddFriend) {
        this.iAddFriend = iAddFriend;
    }

    public void setShare(IRNShare irnShare) {
        this.irnShare = irnShare;
    }
}
