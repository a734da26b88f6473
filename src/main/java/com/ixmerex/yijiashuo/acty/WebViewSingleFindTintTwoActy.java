/*
 * Hosts a single web page whose address and layout choice come from the launching intent, and
 * links it to the native side through a JavaScript bridge. Page loads are watched by a 15-second
 * timer that swaps in an error panel if the load has not finished. Bridge callbacks for titles,
 * picture saving or sharing, and the "mzg" check are turned into Messages on one Handler, which
 * dispatches on the message text. Downloaded pictures come back through overFinish, which opens a
 * share sheet whose buttons feed back into onClick to send the files to WeChat.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IDealPic;
import com.ixmerex.yijiashuo.commonInterface.IMzg;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.download.DownImagePrensenter;
import com.ixmerex.yijiashuo.download.IDownFinish;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeFind;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewSingleFindTintTwoActy extends BaseActivity implements IDownFinish, ITitle, IDealPic, IMzg {

    /**
     * Address read from the intent extras in onCreate, loaded again on every refresh.
     */
    private String loadUrlFind;

    private WebView myWebView;
    private JavaScriptBridgeFind javaScriptBridge;

    private DownImagePrensenter downImagePrensenter;

    private AccelerateProgressView accelerateProgressView;
    private Timer timer;

    private LinearLayout network_error_page;

    /**
     * Set by the handler from the message Bundle and read later by overFinish to find the
     * downloaded files.
     */
    private ArrayList<String> imageUrls;  //需要分享的图片网址
    /**
     * Local file Uris rebuilt in overFinish and used by the WeChat share buttons in onClick.
     */
    private ArrayList<Uri> uris = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTintBarWhite();

        loadUrlFind = getIntent().getExtras().getString("WEBVIEW_FIND_CENTER_NEXT_URL");
        // Value 1 or 2 picks one of two layouts; both must hold the views looked up below, and any
        // other value inflates no layout.
        int tintValue = getIntent().getExtras().getInt("APP_NEW_FIND_CENTER_VALUE");
        switch (tintValue) {
            case 1:
                setContentView(R.layout.yjs_acty_webview);
                break;
            case 2:
                setContentView(R.layout.yjs_acty_mywallert_webview);
                break;
        }

        View btnBack = findViewById(R.id.pagehead_btn_pageback);
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        }

        accelerateProgressView = findViewById(R.id.page_head_progressbar);
        network_error_page = findViewById(R.id.network_error_page);
        findViewById(R.id.back_to_pre).setOnClickListener(this);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);

        // With no network the page is never loaded and myWebView stays null until a successful
        // refresh calls loadWebUrl.
        if (NetworkUtils.testNetworkStatus(context)) {
            loadWebUrl();
        } else {
            network_error_page.setVisibility(View.VISIBLE);
        }
        // Bridge callbacks reach the presenter only through handler messages, which run on the
        // main thread after onCreate returns, so creating it last is still in time.
        downImagePrensenter = new DownImagePrensenter(context, this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        myWebView = findViewById(R.id.acty_webview);
        javaScriptBridge = new JavaScriptBridgeFind(context, myWebView);
        javaScriptBridge.setmITitle(this);
        javaScriptBridge.setmIDealPic(this);
        javaScriptBridge.setMzg(this);
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        WebViewUtil webViewUtil = new WebViewUtil(context);
        webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);
        myWebView.setWebViewClient(new MyViewClient());
        myWebView.loadUrl(loadUrlFind);

    }


    private class MyViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; false lets it load
            // normally.
            boolean result = false;
            if (url.startsWith(WebView.SCHEME_MAILTO) || url.startsWith("geo:")
                    || url.startsWith(WebView.SCHEME_TEL) || url.startsWith("smsto:")) {
                result = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else if (url.startsWith("tbopen://")) {    //淘宝开头的
                // When Taobao is missing only a toast is shown and result stays false, so the
                // WebView then tries to load the tbopen link itself.
                if (!ApkUtils.isInstallByread("com.taobao.taobao")) {
                    ToastUitls.toastMessage("您没有安装淘宝", context);
                } else {
                    result = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            } else {
                super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page start cancels any timer left from an earlier load so only one timeout is
            // pending at a time.
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so the view changes are posted to
                    // the UI thread.
                    runOnUiThread(runnable);
                    // Cancelling here limits the fixed-rate schedule below to one run.
                    timer.cancel();
                    timer.purge();
                }
            };

            // First run after 15000 ms; the 1000 ms repeat never fires because the task cancels
            // its timer.
            timer.schedule(timeoutTask, 15000, 1000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Finishing in time cancels the pending timeout, so the error panel is not shown.
            timer.cancel();
            timer.purge();

            if (javaScriptBridge != null) {
                if (ApkUtils.isInstallByread("com.taobao.taobao")) {
                    // Tells the page after every load whether Taobao is installed, "1" for yes and
                    // "0" for no.
                    javaScriptBridge.canOpenTb("1");
                } else {
                    javaScriptBridge.canOpenTb("0");
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (network_error_page != null) {
                network_error_page.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

    }

    /**
     * Timeout action: stops the load still running and shows the network error panel.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (myWebView != null) {
                myWebView.stopLoading();
            }
            if (network_error_page != null) {
                network_error_page.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy the field is nulled so later null checks, such as in the timeout runnable,
        // skip the dead view.
        if (myWebView != null) {
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        // Cancelling the timer keeps a pending timeout from running after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

    }

    /**
     * @param des  标题
     */

    @Override
    public void setPTitle(String des) {
        // The title goes through the handler; e.g. "Details" reaches handleMessage, matches no
        // keyword and becomes the page title via setPageTitle.
        Message message = new Message();
        message.obj = des;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wechat:
                if (!ApkUtils.isInstallByread("com.tencent.mm")) {
                    Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    // Both WeChat buttons share the uris list built in overFinish.
                    ApkUtils.shareToFriend(context, "", uris);
                }
                break;
            case R.id.wechat_circle:
                if (!ApkUtils.isInstallByread("com.tencent.mm")) {
                    Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    ApkUtils.shareToTimeLine(context, "套图分享", uris);
                }
                break;
            case R.id.pagehead_tv_right:
                if (javaScriptBridge != null) {
                    // Header right button clears the page selection through the bridge.
                    javaScriptBridge.clearSelectTerm();
                }
                break;
            case R.id.pagehead_btn_pageback:
                if (myWebView == null) {
                    finish();
                } else {
                    // Back walks the WebView history first and closes the activity only when there
                    // is nothing to go back to.
                    if (myWebView.canGoBack()) {
                        myWebView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            //刷新
            case R.id.page_fresh_btn:
                if (NetworkUtils.testNetworkStatus(context)) {
                    // Nothing happens while the network is still down, so the error panel stays
                    // visible.
                    network_error_page.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            case R.id.back_to_pre:
                finish();
                break;
        }
    }

    /**
     * 下载图片完成后的回调
     */

    @Override
    public void overFinish() {
        // Clearing first drops files from any earlier share so only the current imageUrls are
        // offered.
        uris.clear();
        for (String url : imageUrls) {
            File file = ApkUtils.getFileByUrl(context, url);
            // URLs whose file was not saved are skipped; if none remain the user gets a failure
            // toast instead of the share sheet.
            if (file.exists()) {
                uris.add(Uri.fromFile(file));
            }
        }
        if (uris.isEmpty()) {
            Toast.makeText(context, "图片下载失败！", Toast.LENGTH_SHORT).show();
        } else {
            SelfDialogBuilder photoDialog = new SelfDialogBuilder(context);
            photoDialog.setLayoutId(R.layout.faxian_custom_board);
            // The sheet's buttons are routed to this activity's onClick, where the wechat and
            // wechat_circle cases do the sharing.
            photoDialog.setOnClickListener(R.id.wechat, this);
            photoDialog.setOnClickListener(R.id.wechat_circle, this);
            photoDialog.setOnClickListener(R.id.cancle, this);
            photoDialog.show();
            photoDialog.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Created during field setup on the main thread, so its messages are handled there.
     */
    MyHandler handler = new MyHandler(this);

    @Override
    public void mzg() {
        Message message = new Message();
        message.obj = "mzg";
        handler.sendMessage(message);
    }

    /**
     * Every message carries its command in obj: "mzg", "save" and "share" are commands, and any
     * other text is used as the page title.
     */
    private class MyHandler extends Handler {
        private WeakReference<WebViewSingleFindTintTwoActy> weakReference;

        public MyHandler(WebViewSingleFindTintTwoActy currentActivity) {
            weakReference = new WeakReference<WebViewSingleFindTintTwoActy>(currentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly and messages are dropped once it has been collected.
            WebViewSingleFindTintTwoActy activity = weakReference.get();
            if (activity != null) {
                String behavior = msg.obj.toString();
                if ("mzg".equals(behavior)) {
                    javaScriptBridge.checkShow();
                } else if ("save".equals(behavior)) {

                    Bundle bundle = msg.getData();
                    imageUrls = bundle.getStringArrayList("sharePic");

                    // The download is started only when the Bundle list has at least one URL.
                    if (imageUrls.size() >= 1) {
                        downImagePrensenter.imageSave(imageUrls);
                    }
                } else if ("share".equals(behavior)) {
                    Bundle bundle = msg.getData();
                    imageUrls = bundle.getStringArrayList("savePic");

                    if (imageUrls.size() >= 1) {
                        downImagePrensenter.imageDown(imageUrls);
                    }
                } else {
                    setPageTitle(behavior);
                }
            }
        }
    }

    @Override
    public void savePIc(String des, ArrayList<String> pics) {
        Message message = new Message();
        // des becomes the command text read by handleMessage, and the list travels in the message
        // Bundle under "savePic".
        message.obj = des;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("savePic", pics);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void sharePIc(String des, ArrayList<String> pics) {
        Message message = new Message();
        message.obj = des;
        Bundle bundle = new Bundle();
        // Same message form as savePIc, but the list is stored under "sharePic".
        bundle.putStringArrayList("sharePic", pics);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
