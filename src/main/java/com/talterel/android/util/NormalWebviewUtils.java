/*
 * Adds a 15-second load timeout and an error layout to a plain WebView. setWebViewClient stores
 * the view and layout and installs the client, but it loads nothing, so the caller starts the load
 * afterwards. Each page start arms a timer that stops loading and shows the error layout unless
 * the page finishes first. exitWebview destroys the view and cancels any pending timer.
 */
package com.talterel.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class NormalWebviewUtils {

    private Context mContext;
    private LinearLayout page_error_layout;
    private WebView myWebView;
    private Timer timer;

    /**
     * 加载超时回调：停止加载并显示错误页
     */
    Runnable runnable = new Runnable() {
        // This is posted from the timer thread through runOnUiThread, because WebView and view
        // calls must happen on the UI thread.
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
    public NormalWebviewUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化webview
     */
    public void setWebViewClient(WebView webView, LinearLayout page_error_layout) {
        this.myWebView = webView;
        this.page_error_layout = page_error_layout;
        myWebView.setWebViewClient(new MyViewClient());
    }

    /**
     * 清除webview的内存
     */
    public void exitWebview() {
        if (myWebView != null) {
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            // Nulling the field makes the timeout runnable skip stopLoading on a destroyed view.
            myWebView = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * @类描述 自定义webviewclient
     */
    private class MyViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cancelling the previous timer first means only the latest page start, such as the
            // target of a redirect, can time out.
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

            if (timer != null) {
                timer.schedule(tt, 15000L, 1000L);//毫秒为 单位
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The timer keeps running, so the timeout can later show this layout again.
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
