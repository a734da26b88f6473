/*
 * Loads the poster URL passed as "post_info", takes a snapshot of the WebView once after the first
 * load that ends without the error layout, and shares that image according to "ACTIVITY_NAME". For
 * "微信朋友圈" and "微信好友" the bitmap goes to the "haibao" share util. For "一家说朋友圈" it is uploaded
 * through UserInfoPrensenter, whose picUrl(String) callback sets result 1002 and broadcasts
 * FINISH_PRE_WEBVIEW. A receiver registered with a permission closes the screen on each of its
 * three actions; WEBVIEW_TRANSFORM_OK first sets result 1003. The load timeout and error layout
 * work as in the wallet screen, with a loading dialog added.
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talterel.android.util.LoadUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ShareBoardFactory;
import com.talterel.android.util.ShareUtil;
import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.userInfo.IPic;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IPic so the upload presenter can return the uploaded image URL through picUrl.
 */
public class PostPreviewActivity extends BaseActivity implements IPic {

    private WebView myWebView;
    private Timer timer;
    //加载异常Layout
    private LinearLayout network_error_page;

    private UserInfoPrensenter userInfoPrensenter;
    /**
     * The single snapshot, shared by the capture task, picUrl and onDestroy, which recycles it.
     */
    private Bitmap bitmap;
    private String post_transmit_url;
    private String activityId;
    private String activityType;
    private String activityName;
    private String transSuccess;
    /**
     * Cleared before the first capture, so later onPageFinished calls from reloads or redirects do
     * not capture again.
     */
    private boolean isCapture = true;
    /**
     * Cleared before the first upload, so a second capture pass cannot upload the same poster
     * twice.
     */
    private boolean isUpload = true;
    private PostPreviewBroadCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView inflates the WebView, because whole-document drawing can
        // only be enabled before any WebView exists.
        checkSdkVersion();
        // Every extra is read from getExtras(), so the starting intent must carry a bundle. A
        // missing key gives null, and a null activity name matches none of the share branches.
        post_transmit_url = getIntent().getExtras().getString("post_info");
        activityId = getIntent().getExtras().getString("ACTIVITY_ID");
        activityType = getIntent().getExtras().getString("ACTIVITY_TYPE");
        activityName = getIntent().getExtras().getString("ACTIVITY_NAME");
        transSuccess = getIntent().getExtras().getString("ACTIVITY_HUIDIAO");

        setContentView(R.layout.yjs_acty_postpreview);

        setPageTitle("海报预览");
        setPageTitleReturnListener(null);
        //初始化网络异常Layout
        network_error_page = findViewById(R.id.network_error_page);
        findViewById(R.id.back_to_pre).setOnClickListener(this);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);

        loadWebUrl();
        receiver = new PostPreviewBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("FINISH_PRE_WEBVIEW");
        intentFilter.addAction("WEBVIEW_TRANSFORM_OK");
        intentFilter.addAction("FINISH_POST_PAGE");
        // Registered with a broadcast permission and unregistered in onDestroy; each action
        // handled in the receiver ends this activity.
        registerReceiver(receiver,intentFilter, Constants.BROADCAST_PERMISSION, null);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl(){
        myWebView = findViewById(R.id.acty_webview);
        //启用JavaScript
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // 使用软件绘制层
            myWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        myWebView.requestFocus();
        settings.setAppCacheEnabled(true);
        myWebView.requestFocusFromTouch();
        //设置WebViewClient，处理加载超时、加载错误与证书错误
        myWebView.setWebViewClient(new MyViewClient());
        //开始加载URL
        myWebView.loadUrl(post_transmit_url);
    }

    @Override
    public void picUrl(String imgs, String imageRoot) {

    }

    @Override
    public void picUrl(String imgs) {
        // Upload callback: imgs is the image URL from the server. The bitmap is also handed to the
        // share util before the friend-circle check.
        ShareUtil shareUtil = ShareBoardFactory.getShareUtil("haibao");
        //先获取图片
        shareUtil.setPostImage(bitmap, context, activityId, activityType,transSuccess);
        if("一家说朋友圈".equals(activityName)){
            Intent intent = new Intent();
            intent.putExtra("POSTVIEW_IMAGE_URL",imgs);
            intent.putExtra("POSTVIEW_BUILD_ID",activityId);
            intent.setAction("POSTVIEW_IMAGE_URL_NOTIFY");
            // For "一家说朋友圈", the image URL and build id go back as result 1002. FINISH_PRE_WEBVIEW
            // is also in this activity's own filter, so, if delivered, it reaches the receiver's
            // final branch and finishes this screen.
            setResult(1002,intent);
            Intent finishIntent = new Intent();
            finishIntent.setAction("FINISH_PRE_WEBVIEW");
            sendBroadcast(finishIntent);
        }

    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.page_fresh_btn:
                // Reloads without checking the network. If the first load ended on the error page,
                // isCapture is still true, so a successful reload captures and shares; otherwise
                // no second capture happens.
                network_error_page.setVisibility(View.GONE);
                myWebView.reload();
                break;
            case R.id.back_to_pre:
                finish();
                break;
        }

    }
    /***********销毁时处理WebView ********************************************/
    @Override
    public void onDestroy() {
        // The WebView is hidden, paused, emptied and destroyed, then nulled so a late runnable
        // skips stopLoading.
        super.onDestroy();
        if (myWebView != null){
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            //释放资源
            myWebView.destroy();
            myWebView = null;
        }
        // Frees the snapshot's pixels; the null and isRecycled checks cover the case where no
        // capture was taken.
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(receiver!=null){
            unregisterReceiver(receiver);
        }

        if (timer != null){
            timer.cancel();
            timer.purge();
        }

    }

    /*********** WebViewClient *****************************************************/
    private class MyViewClient extends WebViewClient{

        private LoadUtils mLoadUtils;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //显示加载页面
            if (mLoadUtils != null) mLoadUtils.hide();
            mLoadUtils = new LoadUtils(context);
            mLoadUtils.setLoadType(2);
            mLoadUtils.show("正在加载页面，请稍等~~~");


            //开启加载计时器
            if (timer != null) timer.cancel();
            timer = new Timer();
            // Same one-shot timeout as the wallet screen: it runs once after 15000 ms, then
            // cancels its own timer.
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(runnable);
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
            System.out.println("页面加载结束");
            // Relies on onPageStarted having created mLoadUtils for this load.
            mLoadUtils.hide();
            //当加载完毕，取消计时器任务
            if (timer != null){
                timer.cancel();
                timer.purge();
            }
            // Captures only when the load did not end on the error layout and no capture has
            // happened yet. A load that failed and then finished leaves isCapture true for the
            // next attempt.
            if(network_error_page.getVisibility() != View.VISIBLE){
                if(isCapture){
                    isCapture = false;
                    //截图
                    new CaptureDelay().execute();

                }
            }
        }
        /**
         * Shared by the network-error and SSL-error callbacks; both only show the error layout.
         */
        private void onReceivedError(WebView view){
            if (network_error_page != null){
                network_error_page.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onReceivedError(view);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are handled like load errors: the error layout is shown.
            onReceivedError(view);
        }
    }
    /*****************Runnable **********************************************/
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
    /**
     *
     * BaseAsync 判断网络环境
     * 如果需转发朋友圈，则需上传图片到服务器，获取绝对路径转发
     */
    private class CaptureDelay extends BaseAsync {
        public CaptureDelay() {
            super(PostPreviewActivity.this.context, "正在截图，请稍等~~~");
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // Reuses an existing snapshot instead of drawing the WebView again.
            if(bitmap == null){
                bitmap = ScreenCapturingUtil.getSnapshot(myWebView);
            }
            // A failed snapshot stops here with a toast, so nothing is shared or uploaded.
            if(bitmap == null){
                PostPreviewActivity.this.toastMessage("海报预览失败，不能进行转发操作,请检查网络或者是否开启存储权限！");
                return;
            }
            //检查网络状态
            if(NetworkUtils.testNetworkStatus(PostPreviewActivity.this.context)){
                //判断网络类型
                String netType = NetworkUtils.getCurrentNetworkType(PostPreviewActivity.this.context);
                if("wifi".equals(netType)){
                    //判断网络WiFI状况
                    int wifiType = NetworkUtils.checkWifiState(PostPreviewActivity.this.context);
                    if(wifiType == 0){
                        ToastUitls.toastMessage("当前无网络，请连接网络！！！！", PostPreviewActivity.this.context);
                        return;
                    }else if(wifiType == 4){
                        ToastUitls.toastMessage("当前网络太差，请更换网络重试！！！", PostPreviewActivity.this.context);
                        return;
                    }
                }else if("2g".equals(netType)){
                    //判断网络信号强弱态
                    ToastUitls.toastMessage("当前网络太差，请更换网络重试！！！", PostPreviewActivity.this.context);
                    return;
                }else if("未知".equals(netType) || "无".equals(netType)){
                    return;
                }
                // Only "一家说朋友圈" uploads the image. The WeChat targets share the bitmap directly,
                // and any other name only hands the bitmap to the share util.
                boolean isFriendCircle = "一家说朋友圈".equals(activityName);
                if(!isFriendCircle){
                    ShareUtil shareUtil = ShareBoardFactory.getShareUtil("haibao");
                    shareUtil.setPostImage(bitmap, PostPreviewActivity.this.context, activityId, activityType,transSuccess);
                    if("微信朋友圈".equals(activityName)){
                        if(shareUtil!= null)
                            shareUtil.weChatCircle(PostPreviewActivity.this.context);
                    }
                    if("微信好友".equals(activityName)){
                        if(shareUtil!= null)
                            shareUtil.weChat(PostPreviewActivity.this.context);
                    }
                }else {
                    //先上传图片获取URL,然后转发
                    if(isUpload){
                        isUpload = false;
                        uploadImage();//回调中接着转发
                    }
                }
            }
        }
    }

    /**
     * 上传海报图片，当数据返回后，执行转发操作
     */
    private void uploadImage(){
        // A new presenter is created per upload; its result comes back asynchronously through
        // picUrl(String).
        userInfoPrensenter = new UserInfoPrensenter(context,(IPic) this);
        userInfoPrensenter.getPublicIconUpload(bitmap);
    }
    /**
     * Android 5.0及以上开启整页绘制，以便截取完整的WebView
     */
    private void checkSdkVersion(){
        // A process-wide WebView switch that lets the snapshot cover the whole page, not just the
        // visible part.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * 接收广播Receiver
     */
    private class PostPreviewBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Copies buildid, type and transSuccess from the incoming broadcast into result 1003;
            // the broadcast must carry extras.
            if("WEBVIEW_TRANSFORM_OK".equals(action)){//转发成功，回传结果
                Intent result = new Intent();
                result.putExtra("buildid",intent.getExtras().getString("buildid"));
                result.putExtra("type",intent.getExtras().getString("type"));
                result.putExtra("transSuccess",intent.getExtras().getString("transSuccess"));
                PostPreviewActivity.this.setResult(1003,result);
                finish();
            }else if("FINISH_POST_PAGE".equals(action)){//退出

                finish();
            }else {
                // Reached for FINISH_PRE_WEBVIEW, the only other action in the filter.
                finish();

            }
        }
    }

}
