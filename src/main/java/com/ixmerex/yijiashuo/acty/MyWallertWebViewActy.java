/*
 * Shows a fixed HTTPS page in a WebView and lets the page drive the header through a JavaScript
 * bridge. onCreate calls loadWebUrl only when the network check passes; otherwise it shows the
 * error layout, and the refresh button retries. The bridge is registered as "bridge" and gets this
 * activity as its ITitle, so page title changes arrive in setPTitle and are passed to MyHandler on
 * the main thread, which sets the title and recolors the header. MyViewClient starts a 15-second
 * timer on each page start; if onPageFinished does not cancel it first, runnable stops loading and
 * shows the error layout.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ITitle so the JavaScriptBridge can report page titles back through setPTitle.
 */
public class MyWallertWebViewActy extends BaseActivity implements ITitle {
    
    private WebView myWebView;
    private JavaScriptBridge javaScriptBridge;
    /**
     * Replaced on every onPageStarted and cancelled by onPageFinished, the timeout task itself and
     * onDestroy, so it always refers to the latest load's timeout.
     */
    private Timer timer;
    //加载进度条
    private AccelerateProgressView accelerateProgressView;
    //加载异常Layout
    private LinearLayout network_error_page;
    private ITitle iTitle;

    private ImageView pagehead_btn_pageback_img;
    private TextView pagehead_btn_pageback_txt;
    private TextView pagehead_tv_pagetitle;
    private View fill_eight;

    /**
     * Created during activity construction on the main thread, so its messages are handled there
     * even when setPTitle is called from another thread.
     */
    MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_mywallert_webview);
        setPageTitle("我的钱包");
        setPageTitleReturnListener(null);

        pagehead_btn_pageback_img = findViewById(R.id.pagehead_btn_pageback_img);
        pagehead_btn_pageback_txt = findViewById(R.id.pagehead_btn_pageback_txt);
        pagehead_tv_pagetitle = findViewById(R.id.pagehead_tv_pagetitle);
        fill_eight = findViewById(R.id.fill_eight);

        iTitle = this;
        accelerateProgressView = findViewById(R.id.page_head_progressbar);
        network_error_page = findViewById(R.id.network_error_page);


        findViewById(R.id.back_to_pre).setOnClickListener(this);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);

        // When this check fails, myWebView stays null until a successful refresh; the back button
        // handles that by finishing.
        if(NetworkUtils.testNetworkStatus(context)){
            loadWebUrl();
        }else {
            network_error_page.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.pagehead_btn_pageback).setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl(){
        // Runs on every successful refresh, so each retry builds a new bridge and client and
        // reloads the page from scratch.
        myWebView = findViewById(R.id.acty_webview);
        javaScriptBridge = new JavaScriptBridge(context,myWebView,"WEBVIEW");
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        javaScriptBridge.setmITitle(this);
        //设置WebView属性
        WebViewUtil webViewUtil = new WebViewUtil(context);
        webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);
        //设置WebViewClient，处理加载超时、加载错误与证书错误
        myWebView.setWebViewClient(new MyViewClient());
        myWebView.loadUrl("https://www.wallet.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_myWollet");
    }
    @Override
    public void setPTitle(String title) {
        // The title is wrapped in a Message because the bridge may call this off the main thread,
        // and the header views may only be changed on the main thread.
        Message message = new Message();
        message.obj = title;
        handler.sendMessage(message);
    }

    private class MyHandler extends Handler {
        private WeakReference<MyWallertWebViewActy> weakReference;

        public MyHandler(MyWallertWebViewActy activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly, so a message delivered after the activity has been
            // collected is dropped.
            MyWallertWebViewActy acty = weakReference.get();
            if (acty != null) {
                String title = msg.obj.toString();
                //设置标题
                acty.setPageTitle(title);
                // The "账单明细" title gets a light header: fill_eight visible, dark back icon,
                // header-colored back text and black title. Every other title hides fill_eight and
                // turns the icon, back text and title white.
                if("账单明细".equals(title)){
                    acty.fill_eight.setVisibility(View.VISIBLE);
                    if(acty.fill_eight.getVisibility() == View.GONE){
                        acty.fill_eight.setVisibility(View.VISIBLE);
                    }
                    acty.pagehead_btn_pageback_img.setImageResource(R.mipmap.yjs_ic_pageback);
                    acty.pagehead_btn_pageback_txt.setTextColor(acty.getResources().getColor(R.color.new_page_head_color));
                    acty.pagehead_tv_pagetitle.setTextColor(acty.getResources().getColor(R.color.black));
                }else {
                    if(acty.fill_eight.getVisibility() == View.VISIBLE){
                        acty.fill_eight.setVisibility(View.GONE);
                    }
                    acty.pagehead_btn_pageback_img.setImageResource(R.mipmap.yjs_ic_pageback_white);
                    acty.pagehead_btn_pageback_txt.setTextColor(acty.getResources().getColor(R.color.white));
                    acty.pagehead_tv_pagetitle.setTextColor(acty.getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**************** Runnable **********************************************/
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (myWebView != null){
                myWebView.stopLoading();
            }
            if (network_error_page != null){
                network_error_page.setVisibility(View.VISIBLE);
            }
        }
    };

    /*********** WebViewClient *****************************************************/
    private class MyViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //开启加载计时器
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The task is scheduled with a 1000 ms period, but it cancels its timer on the
                    // first run, so the timeout fires at most once, 15000 ms after the start.
                    MyWallertWebViewActy.this.runOnUiThread(runnable);
                    timer.cancel();
                    timer.purge();
                }
            };
            //当加载时间超过15秒后，页面显示请求超时
            timer.schedule(timeoutTask,15000,1000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //当加载完毕，取消计时器任务
            timer.cancel();
            timer.purge();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (network_error_page != null){
                network_error_page.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler aborts loading of a page whose certificate fails.
            handler.cancel(); // 证书无效时取消加载
        }


    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.pagehead_btn_pageback:
                /**
                 * webView返回逻辑
                 */
                if (myWebView == null) {finish();return;}
                // With history in the WebView, back navigation is delegated to the bridge's
                // goBack; with no history, the activity closes.
                if (myWebView.canGoBack()) {
                    javaScriptBridge.goBack("","","");
                } else {
                    finish();
                }
                break;
            case R.id.page_fresh_btn:
                //如果网络可用，隐藏网络检测页面
                if(NetworkUtils.testNetworkStatus(context)){
                    network_error_page.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            case R.id.back_to_pre:
                finish();
                break;
        }
    }

    /***********销毁时处理WebView ********************************************/
    @Override
    public void onDestroy() {
        if (myWebView != null){

        }

        // Cancelling here keeps a pending timeout from posting runnable after the activity is
        // gone.
        if (timer != null){
            timer.cancel();
            timer.purge();
        }

        super.onDestroy();
    }

}
