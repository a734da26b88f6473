/*
 * Wraps a BridgeWebView page load with a 15-second timeout, an error layout and an optional
 * loading dialog. initWebview must run first: it stores the views, has BridgeWebViewUtil set
 * properties and bridge handlers, installs the client below and starts the load. Each page start
 * arms a timer that stops loading and shows the error layout on the UI thread. A page finish or
 * exitWebview cancels that timer. The listener setters forward to BridgeWebViewUtil, so they also
 * need initWebview first.
 */
package com.talterel.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.commonInterface.IAddFriend;
import com.ixmerex.yijiashuo.commonInterface.IRNShare;
import com.ixmerex.yijiashuo.commonInterface.IScan;
import com.ixmerex.yijiashuo.commonInterface.ITitle;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NormalBridgeWebviewUtils {

    private Context mContext;
    private LinearLayout page_error_layout;
    private BridgeWebView myWebView;
    private AccelerateProgressView accelerateProgressView;
    private Timer timer;
    private BridgeWebViewUtil bridgeWebViewUtil;


    /**
     * 加载超时回调：停止加载并显示错误页
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (myWebView != null) {
                myWebView.stopLoading();
            }
            if (page_error_layout != null) {
                page_error_layout.setVisibility(View.VISIBLE);
            }

        }

    };

    /**
     * 默认构造方法
     *
     * @param context
     */
    public NormalBridgeWebviewUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化webview
     */
    public void initWebview(BridgeWebView bridgeWebView, String webUrl, LinearLayout page_error_layout, AccelerateProgressView accelerateProgressView) {
        this.myWebView = bridgeWebView;
        this.page_error_layout = page_error_layout;
        this.accelerateProgressView = accelerateProgressView;
        bridgeWebViewUtil = new BridgeWebViewUtil(mContext);
        bridgeWebViewUtil.setWebviewProperty(bridgeWebView, accelerateProgressView);
        bridgeWebViewUtil.registerAndCallEvent(bridgeWebView);
        bridgeWebViewUtil.setBridgeWebView(myWebView);
        bridgeWebView.setWebViewClient(new MyViewClient(bridgeWebView));
        bridgeWebView.loadUrl(webUrl);
    }

    /**
     * bridgeWebViewUtil is created in initWebview, so calling this before that throws
     * NullPointerException.
     */
    public void setIscan(IScan iscan) {
        bridgeWebViewUtil.setIscan(iscan);
    }

    public void setiTitle(ITitle iTitle) {
        bridgeWebViewUtil.setiTitle(iTitle);
    }

    public void addFriend(IAddFriend iAddFriend) {
        bridgeWebViewUtil.setiAddFriend(iAddFriend);
    }

    public void setShare(IRNShare irnShare){
        bridgeWebViewUtil.setShare(irnShare);
    }

    /**
     * Asks the page's reloadViewData bridge handler to refresh, passing {"type": type} as a JSON
     * string without a response callback. After exitWebview nothing is sent, and JSON errors are
     * swallowed.
     */
    public void loadData(String type){

        if(myWebView != null){
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                myWebView.callHandler("reloadViewData", jsonObject.toString(), null);
            }catch (Exception e){

            }
        }
    }

    /**
     * 清除webview的内存
     */
    public void exitWebview() {
        if (myWebView != null) {
            // The view is hidden and paused before destroy. The field is nulled so loadData and
            // the timeout runnable then skip it.
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }

        if(timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * @类描述 自定义webviewclient
     */
    private class MyViewClient extends BridgeWebViewClient {

        private LoadUtils mLoadUtils;

        public MyViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // With no progress view, a type-2 loading dialog covers the load. A dialog left from
            // an earlier start is hidden first, so redirects do not stack dialogs.
            if(accelerateProgressView == null){
                if (mLoadUtils != null) mLoadUtils.hide();
                mLoadUtils = new LoadUtils(mContext);
                mLoadUtils.setLoadType(2);
                mLoadUtils.show(null);
            }

            // Cancelling the previous timer means only the latest page start can time out.
            if (timer != null) timer.cancel();
            timer = new Timer();//创建定时器
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(runnable);
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            // The task first runs after 15000 ms and cancels the timer on that run, so the 1000 ms
            // period never repeats.
            timer.schedule(tt, 15000L, 1000L);//毫秒为 单位
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(accelerateProgressView == null){
                // mLoadUtils is created in onPageStarted under the same condition, so this hides
                // the dialog shown there.
                mLoadUtils.hide();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The timer is not cancelled here, so the timeout may still fire later and show the
            // same layout.
            if (page_error_layout != null) {
                page_error_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书无效时拒绝加载
        }
    }


}
