/*
 * Shows a poster page in a WebView, loading the URL and activity details passed in the intent
 * extras, and lets the user forward it as a screenshot. After each page load, a one-second
 * background delay sets ifLoad. Only after that does the right header button capture the WebView
 * into a bitmap and open a share board. Load and SSL errors hide the WebView and show a dialog,
 * whose OK reveals a retry layout that reloads the page. A receiver registered in onCreate closes
 * the screen on a broadcast, and onDestroy destroys the WebView, unregisters the receiver and
 * recycles the bitmap.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.NormalCustomShareBoard;
import com.talterel.android.widget.OkCancelDialog;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseTintActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.ixmerex.yijiashuo.wxapi.ShareContent;
import com.ixmerex.yijiashuo.wxapi.ShareContentPic;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

/**
 * 海报预览转发页面
 */
public class PostPreviewActy extends BaseTintActivity {

    private JavaScriptBridge javaScriptBridge;

    private AccelerateProgressView accelerateProgressView;

    /**
     * From the "post_info" extra; loaded by loadWebUrl and handed to the share board.
     */
    private String post_transmit_url;

    private WebView myWebView;

    /**
     * 存放当前WebView页面截图的bitmap
     */
    private Bitmap bitmap;

    /**
     * 分享弹出板
     */
    private NormalCustomShareBoard shareBoard;

    private ShareContent shareContent;

    /**
     * Created once, on the first successful capture, with the activity id, type and page.
     */
    private ShareManager manager;

    private PostPreviewBroadCastReceiver receiver;

    /**
     * Set one second after onPageFinished by LoadDelay and never reset, so a retry reload keeps it
     * true.
     */
    private boolean ifLoad = false;

    /**
     * From the "WHICH_PAGE" extra; passed on to ShareManager.
     */
    private String page;

    private LinearLayout page_fresh_layout;

    private String activityId;

    private String activityType;

    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras, since getExtras() is dereferenced without a
        // check.
        post_transmit_url = getIntent().getExtras().getString("post_info");
        activityId = getIntent().getExtras().getString("ACTIVITY_ID");
        activityType = getIntent().getExtras().getString("ACTIVITY_TYPE");
        activityName = getIntent().getExtras().getString("ACTIVITY_NAME");
        page = getIntent().getExtras().getString("WHICH_PAGE");
        setContentView(R.layout.yjs_acty_postpreview);
        setPageTitle("海报预览");
        setPageTvRight("转发");

        setPageTitleReturnListener(null);
        accelerateProgressView = findViewById(R.id.page_head_progressbar);
        page_fresh_layout = findViewById(R.id.page_error_layout);
        TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
        page_fresh_btn.setTextColor(getResources().getColor(R.color.home_user_background_red));
        // The retry button routes to this activity's onClick.
        page_fresh_btn.setOnClickListener(this);
        loadWebUrl();
        receiver = new PostPreviewBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FINISH_PRE_WEBVIEW");
        filter.addAction("CAPTURE_PRE_WEBVIEW");
        // Only senders holding Constants.BROADCAST_PERMISSION can deliver these actions; onDestroy
        // unregisters the receiver.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        myWebView = findViewById(R.id.acty_webview);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        javaScriptBridge = new JavaScriptBridge(context);
        settings.setSupportZoom(false);// 是否支持缩放
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setDatabaseEnabled(true);//则设置可用的数据库
        settings.setUseWideViewPort(true);// 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);//适应屏幕
        myWebView.requestFocus();
        myWebView.setWebViewClient(new MyViewClient());
        myWebView.setWebChromeClient(new MyWebChromeClient());
        settings.setAppCacheEnabled(true);
        // Exposes the bridge to page script under the name "bridge"; this bridge is the one handed
        // to the share board.
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");

        myWebView.loadUrl(post_transmit_url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After super, any click other than retry counts as a forward request.
        if (v.getId() == R.id.page_fresh_btn) {
            myWebView.setVisibility(View.VISIBLE);
            page_fresh_layout.setVisibility(View.GONE);
            loadWebUrl();
        } else if (!ifLoad) {
            toastMessage("页面正在加载，请稍等~~~");
        } else {
            // The screenshot is taken once and reused on later clicks, even after a reload.
            if (bitmap == null) {
                bitmap = ScreenCapturingUtil.captureWebView(myWebView);
            }

            if (bitmap == null) {
                toastMessage("海报预览失败，不能进行转发操作！");
            } else {
                // The board, content and manager are created lazily; later clicks only show the
                // board again at the bottom of the window.
                if (shareBoard == null) {
                    shareBoard = new NormalCustomShareBoard((Activity) context);
                    shareBoard.setAnotherParams(activityName, activityType, activityId, post_transmit_url, javaScriptBridge);
                    shareBoard.setBitmap(bitmap);
                }
                shareBoard.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                if (shareContent == null) {
                    shareContent = new ShareContentPic(bitmap);
                }
                if (manager == null) {
                    manager = new ShareManager(context, shareContent);
                    manager.setShareBackParams(activityId, activityType);
                    manager.setWhichPage(page);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is hidden, paused and emptied of child views before destroy, then the field is
        // cleared.
        if (myWebView != null) {
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        super.onDestroy();
    }

    /**
     * 处理WebView的基本逻辑
     */
    private class MyViewClient extends WebViewClient implements OkCancelDialog.OnOKClickedListener {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            accelerateProgressView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            System.out.println("页面加载结束");
            // Delays by one second on a background thread before ifLoad allows forwarding.
            new LoadDelay().execute();
        }

        /**
         * Both error callbacks route here: the page is hidden and a dialog with only an OK button
         * is shown.
         */
        private void onReceivedError(WebView view) {
            view.setVisibility(View.INVISIBLE);
            OkCancelDialog dlg = new OkCancelDialog(context);
            dlg.setTitle("网络异常");
            dlg.setMessage("对不起，由于网络错误，页面将关闭！");
            dlg.setOnOKClickedListener(this);
            dlg.hideCancelButton(true);
            dlg.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onReceivedError(view);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors are handled exactly like network errors.
            onReceivedError(view);
        }

        @Override
        public void onOKClicked() {
            // Swaps the WebView for the retry layout and restores the title.
            myWebView.setVisibility(View.GONE);
            setPageTitle("海报预览");
            page_fresh_layout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 处理JavaScript的逻辑
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

    }

    /**
     * 当前页面发出的广播接收器,完成比较简单的任务
     */
    private class PostPreviewBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The capture action does nothing; any other action, which with this filter is
            // FINISH_PRE_WEBVIEW, closes the screen.
            if ("CAPTURE_PRE_WEBVIEW".equals(action)) {    //截图

            } else {//关闭页面
                finish();
            }
        }
    }

    /**
     * Sleeps one second off the main thread and always returns null; onPostExecute then runs on
     * the main thread and sets ifLoad, even if the sleep was interrupted.
     */
    private class LoadDelay extends AsyncTask<Void, Void, Exception> {

        public LoadDelay() {

        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            ifLoad = true;
        }
    }

}
