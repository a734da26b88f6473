/*
 * Hosts a web page picked by an integer extra and links it to native features: page titles,
 * sharing, step counts, map navigation, camera and file uploads. The page calls into native code
 * through the JavaScriptBridge added as "bridge", which reaches back into this activity through
 * its ITitle, IShare, IGuide, IWuFu and ICoupnShare methods. Those methods post Bundle messages,
 * keyed by "title", to MyHandler, which does the view work. Other screens reach it through
 * broadcasts that the inner receiver turns into page calls or share boards. loadWebUrl must run
 * before any bridge use, and it runs only once the network check passes.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.DateUtils;
import com.talterel.android.util.FileUtils;
import com.talterel.android.util.NaviUtil;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.ShareBoardFactory;
import com.talterel.android.util.ShareUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.ClippedImagePicker;
import com.talterel.android.widget.KQShareBoard;
import com.talterel.android.widget.NormalCustomShareBoard;
import com.talterel.android.widget.StepShareBoard;
import com.ixmerex.yijiashuo.AApplication;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.ICoupnShare;
import com.ixmerex.yijiashuo.commonInterface.IGuide;
import com.ixmerex.yijiashuo.commonInterface.IShare;
import com.ixmerex.yijiashuo.commonInterface.IShareBack;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.commonInterface.IWuFu;
import com.ixmerex.yijiashuo.shareWx.ShareWxPrensenter;
import com.ixmerex.yijiashuo.stepcount.step.IStep;
import com.ixmerex.yijiashuo.stepcount.step.StepPresenter;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;
import com.ixmerex.yijiashuo.stepcount.step.utils.StepCountModeDispatcher;
import com.ixmerex.yijiashuo.userInfo.IPic;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.ixmerex.yijiashuo.wxapi.ShareContentWebpage;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5具体活动
 */
public class WebViewActy extends BaseActivity implements IStep, IPic, ITitle, IWuFu, IShare, IGuide, ICoupnShare {
    /**
     * Stays null until loadWebUrl runs, so it is still null when onCreate found no network;
     * onClick and onDestroy check for that.
     */
    private WebView myWebView;
    private LinearLayout network_error_page;
    /**
     * Page selector read from the intent. 1 to 6, 8 and 9 load fixed pages with fixed titles,
     * while 7 and 10 load the address passed in "APP_OTHER_NUM_URL". Any other value, including
     * the 0 that a missing extra gives, loads nothing.
     */
    private int constant;
    /**
     * Set only for constant 7 (in onCreate) and 10 (in loadWebUrl). onDestroy compares it against
     * the sign-in page address.
     */
    private String loadUrl;
    private String loadUrlTitle;
    private String sdPath;
    private String picPath;
    /**
     * Request code for the camera capture started by cameraTask, matched again in
     * onActivityResult.
     */
    private static int REQUEST_ORIGINAL = 10;
    private WebViewUtil mWebViewUtil;
    private UserInfoPrensenter mWufuPrensenter;
    /**
     * Rebuilt on every loadWebUrl call, so after a refresh the receiver, the handler and the
     * callbacks all talk to the newest bridge.
     */
    private JavaScriptBridge javaScriptBridge;

    private WebViewBroadCastReceiver receiver;
    private Bitmap wufuBitmap;
    /**
     * Share state written by the SHARE_DES_WEBVIEW_INFO broadcast and by setWuFuShare, then read
     * by the handler's "jiwufu" branch to build the share content and its callback parameters.
     */
    private String url, type, buildid;
    private ShareManager manager;
    private ShareContentWebpage content;
    private UserInfoPrensenter userInfoPrensenter;
    private StepPresenter stepPresenter;
    private ShareWxPrensenter shareWxPrensenter;
    private Bitmap thumbBitmap;
    private TextView pagehead_tv_right;
    /**
     * Name of a page JavaScript function, delivered with STEP_PAGE_RIGHT. Tapping the right header
     * text runs it.
     */
    private String pagehead_tv_right_content;
    private double destLat;
    private double destLon;
    private AccelerateProgressView accelerateProgressView;
    /**
     * Set by the load timer when it fires, so that a late onPageFinished does not make a hidden
     * WebView visible again.
     */
    private boolean isReload;
    /**
     * Address of the page that started loading. The load watcher compares resource addresses
     * against it, and stopTimer clears it, so only the first matching resource can start the
     * timer.
     */
    private String startUrl;
    /**
     * Reset on each page start and set by onReceivedError. While it is true, onPageFinished leaves
     * images blocked and does not reveal the view.
     */
    private boolean isReceivedError = false;


    /**
     * Created with the activity, so its messages run on the main thread. Bridge and timer
     * callbacks post here rather than touching views directly.
     */
    MyHandler handler = new MyHandler(this);
    /**
     * Destination address from the last "guide" message, used by the address-based navigation
     * button.
     */
    private String desAddress = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path and the page callback name so that a result arriving
        // after recreation can still be handled.
        if (savedInstanceState != null) {
            picPath = savedInstanceState.getString("picPath");
            actionName = savedInstanceState.getString("actionName");
        }
        setTintBarWhite();
        // getInt returns 0 when the key is absent; getExtras itself returns null when the intent
        // carries no extras at all.
        constant = getIntent().getExtras().getInt("NORMAL_WEBVIEW_COSTANT");

        if (7 == constant) {
            loadUrl = getIntent().getExtras().getString("APP_OTHER_NUM_URL");

            // The coupon-success layout has no right-side header texts, so pagehead_tv_right stays
            // null in that case.
            if (loadUrl.contains("newCoupon/getSuccess")) {
                setContentView(R.layout.yjs_acty_mywallert_webview);
            } else {
                setContentView(R.layout.yjs_acty_webview);

                pagehead_tv_right = ((TextView) findViewById(R.id.pagehead_tv_right));
                pagehead_tv_right.setOnClickListener(this);

                final TextView pagehead_tv_right_share = ((TextView) findViewById(R.id.pagehead_tv_right_share));
                pagehead_tv_right_share.setOnClickListener(this);
            }


        } else {
            setContentView(R.layout.yjs_acty_webview);
            pagehead_tv_right = ((TextView) findViewById(R.id.pagehead_tv_right));
            pagehead_tv_right.setOnClickListener(this);

            final TextView pagehead_tv_right_share = ((TextView) findViewById(R.id.pagehead_tv_right_share));
            pagehead_tv_right_share.setOnClickListener(this);
        }


        network_error_page = findViewById(R.id.network_error_page);
        findViewById(R.id.back_to_pre).setOnClickListener(this);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);
        // Actions are chosen per page type so that each page only hears the broadcasts its
        // branches handle. For example, only constant 7 gets the share, step and finish actions.
        IntentFilter filter = new IntentFilter();
        switch (constant) {
            case 1:
                setPageTitle("点点赚");
                filter.addAction("webview_Title_Notify");
                break;
            case 2:
                setPageTitle("朋友圈");
                break;
            case 3:
                setPageTitle("手机充值账单");
                break;
            case 4:
                setPageTitle("我的钱包");
                filter.addAction("webview_Title_Notify");
                break;
            case 5:
                setPageTitle("分销链");
                filter.addAction("webview_Title_Notify");
                break;
            case 6:
                setPageTitle("我的推广");
                break;
            case 7:
                filter.addAction("webview_Title_Notify");
                filter.addAction("SHARE_DES_WEBVIEW_INFO");
                filter.addAction("POSTVIEW_IMAGE_URL_NOTIFY");
                filter.addAction("FINISH_WEBVIEW");
                filter.addAction("WEBVIEW_SHARE_SUCCESS");
                filter.addAction("STEP_NOTIFY");
                filter.addAction("STEP_UPLOAD_NOTIFY");
                filter.addAction("STEP_UPLOAD_BG");
                filter.addAction("FINISH_WEBVIEW_BY_RENZHEGN");
                filter.addAction("BUILD_DETEAIL_NETWORK_NOTIFY");
                break;
            case 8:
                setPageTitle("赚吧");
                break;
            case 9:
                setPageTitle("红包抽奖");
                filter.addAction("webview_Title_Notify");
                filter.addAction("STEP_PAGE_RIGHT");
                filter.addAction("SHOW_PAGE_RIGHT_BTN");
                break;
            case 10:
                filter.addAction("webview_Title_Notify");
                filter.addAction("STEP_PAGE_RIGHT");
                filter.addAction("SHOW_PAGE_RIGHT_BTN");
                break;
        }


        LinearLayout pagehead_btn_pageback = findViewById(R.id.pagehead_btn_pageback);
        pagehead_btn_pageback.setVisibility(View.VISIBLE);
        pagehead_btn_pageback.setOnClickListener(this);
        receiver = new WebViewBroadCastReceiver();
        // These two actions are added whatever the constant is.
        filter.addAction("webview_Show_Image");
        filter.addAction("WEBVIEW_RECHANGE");
        // Passing the permission means the receiver only gets broadcasts from senders that hold
        // Constants.BROADCAST_PERMISSION.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

        accelerateProgressView = findViewById(R.id.page_head_progressbar);



        // When offline, the WebView is not set up at all. The refresh button later calls
        // loadWebUrl once the network returns.
        if (NetworkUtils.testNetworkStatus(context))
            loadWebUrl();
        else network_error_page.setVisibility(View.VISIBLE);

        // Two UserInfoPrensenter instances are built, one with this activity as its IPic listener
        // and one as its IWuFu listener. The first serves the background-image change and the
        // second the scanned-image upload.
        userInfoPrensenter = new UserInfoPrensenter(context, (IPic) this);
        stepPresenter = new StepPresenter(context, this);
        mWufuPrensenter = new UserInfoPrensenter(context, (IWuFu) this);
        shareWxPrensenter = new ShareWxPrensenter(context);

    }


    /**
     * 加载网页链接
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        myWebView = findViewById(R.id.acty_webview);
        mWebViewUtil = new WebViewUtil(context);
        // Lets the utility configure the WebView and drive the header progress bar. The same
        // utility later holds the pending file-chooser callbacks that onActivityResult completes.
        mWebViewUtil.setWebviewProperty(myWebView,accelerateProgressView);
        mWebViewUtil.setiTitle(this);
        // The bridge gets this activity as its title, share, guide and coupon listener, so calls
        // made by the page arrive at the interface methods below.
        javaScriptBridge = new JavaScriptBridge(context, myWebView, "WEBVIEW");
        javaScriptBridge.setmITitle(this);
        javaScriptBridge.setmIWuFu(this);
        javaScriptBridge.setmIShare(this);
        javaScriptBridge.setmIGuide(this);
        javaScriptBridge.setmIcoupnShare(this);
        // Page script reaches the bridge as window.bridge. Calling this again on refresh replaces
        // the earlier object under the same name.
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        myWebView.setOnClickListener(this);
        myWebView.setWebViewClient(new MyViewClient());
        switch (constant) {
            // 点点赚
            case 1:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/sendMessage/appsendMessageList.html");
                break;
            // 朋友圈
            case 2:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/moments.html");
                break;
            // 充值账单
            case 3:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_chongZhiDetail");
                break;
            // 我的钱包
            case 4:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_myWollet");
                break;
            // 分销链
            case 5:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_1jiFenXiaoLian");
                break;
            // 我的推广
            case 6:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_myTuiGuang");
                break;
            // 其他页面
            case 7:
                // A missing title extra throws inside the try and is only logged, so the page
                // still loads below.
                try {
                    loadUrlTitle = getIntent().getExtras().getString("APP_OTHER_NUM_URL_TITLE");
                    // Only the building-detail title is applied here, and only for addresses
                    // without "newCoupon". Any other title waits for the page to report one
                    // through setPTitle.
                    if (!Utils.isEmpty(loadUrlTitle) && !loadUrl.contains("newCoupon")) {
                        if (loadUrlTitle.equals("楼盘详情")) {
                            setPageTitle(loadUrlTitle);
                            final TextView pagehead_tv_right_nav = ((TextView) findViewById(R.id.pagehead_tv_right_nav));
                            pagehead_tv_right_nav.setVisibility(View.VISIBLE);
                            pagehead_tv_right_nav.setOnClickListener(this);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                myWebView.loadUrl(loadUrl);
                break;
            // 赚吧
            case 8:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ");
                break;
            case 9:
                myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/kaijiang/list.html");
                break;
            case 10:
                // onCreate reads this extra only for constant 7, so constant 10 reads it here.
                loadUrl = getIntent().getExtras().getString("APP_OTHER_NUM_URL");
                myWebView.loadUrl(loadUrl);
                break;
        }


    }


    @Override
    public void coupnShare(JSONObject object) {
        // Keeps the coupon data for the header share button, then posts "coupnShare" so the button
        // is shown on the main thread. A null object changes nothing.
        if (object != null) {
            coupnObject = object;
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("title", "coupnShare");
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Coupon share data from the page. The header share button does nothing while this is null.
     */
    private JSONObject coupnObject;

    /**
     * 自定义WebViewClient
     *
     */
    private class MyViewClient extends WebViewClient {

        /**
         * Returning true keeps the WebView from loading the address itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isSkip = false;
            // These schemes are handed to whatever app handles ACTION_VIEW for them, and the page
            // stays where it is.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                    || url.startsWith("smsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                context.startActivity(intent);
                isSkip = true;
            } else if (url.startsWith("tbopen://")) {
                // When the package is missing, a toast is shown and isSkip stays false, so the
                // WebView goes on to try the address itself.
                if (!ApkUtils.isInstallByread("com.taobao.taobao")) {
                    ToastUitls.toastMessage("您没有安装淘宝", context);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                    isSkip = true;
                }
            } else {
                // Ordinary addresses return false and load inside the WebView.
                super.shouldOverrideUrlLoading(view, url);
            }
            return isSkip;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears the timeout and error flags of the previous one and arms the
            // resource watcher with this page's address.
            startUrl = url;
            isReload = false;
            isReceivedError = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // A resource matching the page address starts the 1.5 s timer. Any other resource
            // stops it, and stopTimer also clears startUrl, so later resources cannot restart it.
            // If no other resource shows up within 1.5 s, the timer fires.
            if (startUrl != null && !startUrl.equals(url))
                stopTimer();
            if (startUrl != null && startUrl.equals(url))
                startTimer();
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished page always cancels the pending timeout, even when the load failed.
            stopTimer();
            if (!isReceivedError) {
                // Network images are unblocked only for pages that loaded without an error.
                myWebView.getSettings().setBlockNetworkImage(false);
                // A view that was GONE is shown again only when the timeout did not fire first.
                if (!isReload && myWebView.getVisibility() == View.GONE) {
                    myWebView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load as failed so that onPageFinished skips its reveal work, and shows the
            // error page that holds the refresh button.
            stopTimer();
            isReceivedError = true;
            if (network_error_page != null)
                network_error_page.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any certificate error stop that load, without asking the user.
            handler.cancel();
        }


    }


    /**
     * Each call replaces the running timer, so at most one timeout is pending.
     */
    private void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. It clears the timer, marks the load as timed out, and
                // sends "timeOut" to the handler, which stops loading and shows the error page.
                stopTimer();
                isReload = true;
                // 处理UI界面需要在 UI 线程中进行 不能直接在该方法中直接处理要放到消息队列中才行
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("title", "timeOut");
                message.setData(bundle);
                handler.sendMessage(message);

            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Fires once after 1500 ms unless stopTimer or another startTimer call cancels it first.
        timer.schedule(timerTask, 1500);
    }

    private Timer timer;

    private void stopTimer() {
        // Clearing startUrl disarms onLoadResource until the next onPageStarted.
        startUrl = null;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Turns broadcasts from other screens into page calls, share boards or navigation. It also
     * receives the clipped image from the picker it starts.
     */
    private class WebViewBroadCastReceiver extends BroadcastReceiver implements ClippedImagePicker.OnImageObtainedListener {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Passes the network type to the bridge, but only when the broadcast carries a
            // non-empty value.
            if ("BUILD_DETEAIL_NETWORK_NOTIFY".equals(action)) {
                String networkType = intent.getExtras().getString("BUILD_DETEAIL_NETWORK_VALUE");

                if (!TextUtils.isEmpty(networkType)) {
                    javaScriptBridge.setConnectionType(networkType);
                }
            } else if ("STEP_PAGE_RIGHT".equals(action)) {
                // Shows the right header text with the given title and keeps the function name
                // that a tap on it will run. Any exception while updating the view is silently
                // ignored.
                String title = intent.getExtras().getString("STEP_PAGE_RIGHT_TITLE");
                pagehead_tv_right_content = intent.getExtras().getString("STEP_PAGE_RIGHT_CONTENT");
                try {
                    pagehead_tv_right.setVisibility(View.VISIBLE);
                    pagehead_tv_right.setText(title);
                } catch (Exception e) {

                }

            } else if ("SHOW_PAGE_RIGHT_BTN".equals(action)) {
                try {
                    pagehead_tv_right.setVisibility(View.GONE);
                } catch (Exception e) {

                }

            } else if ("STEP_UPLOAD_BG".equals(action)) {
                // Starts the clipped image picker. The clipped result comes back to onImageCliped
                // below.
                ClippedImagePicker picker = new ClippedImagePicker();
                picker.setListener(this);
                picker.startAttach(getSupportFragmentManager());
            } else if ("STEP_NOTIFY".equals(action)) {
                // Builds a fixed-text share for the given address, using the app logo drawn on a
                // white background, and shows the step share board at the bottom of the window.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yjs_build_logo_icon);
                bitmap = FileUtils.drawableBitmapOnWhiteBg(context, bitmap);

                String url = intent.getExtras().getString("STEP_NOTIFY_URL");
                ShareContentWebpage shareContent = new ShareContentWebpage("步步夺金", "夺金买房不用钱", url, bitmap);
                ShareManager manager = new ShareManager(context, shareContent);
                manager.setWhichPage("WEBVIEW");
                StepShareBoard shareBoard = new StepShareBoard(WebViewActy.this);
                shareBoard.showAtLocation(WebViewActy.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } else if ("STEP_UPLOAD_NOTIFY".equals(action)) {
                // Does nothing but log when the device has no step sensor.
                if (!StepCountModeDispatcher.isSupportStepCountSensor(context)) {
                    System.out.println("该设备不支持计步");
                } else {

                    if (DbUtils.getDatabase() == null) {
                        DbUtils.createDb(context, "jingzhi");
                    }
                    // Rows are looked up by their "today" column against today's date string. The
                    // first row's count is sent to the page.
                    List<StepData> tStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getDay()});
                    if (tStepData.size() > 0) {
                        System.out.println("今天的步数是:" + tStepData.get(0).getStep());
                        javaScriptBridge.getInfoDetail(tStepData.get(0).getStep());
                    }
                    // The upload goes out only when rows exist for both yesterday and today,
                    // carrying today's date with yesterday's and today's counts. uploadStep
                    // handles the reply.
                    List<StepData> yStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay()});
                    if (yStepData.size() > 0) {
                        System.out.println("昨天的步数是:" + yStepData.get(0).getStep());
                        if (tStepData.size() > 0) {
                            stepPresenter.updateStep(DateUtils.getDay(), yStepData.get(0).getStep(), tStepData.get(0).getStep());
                        }
                    }
                }
            } else if ("FINISH_WEBVIEW_BY_RENZHEGN".equals(action)) {
                // Tells the data manager to update, when one exists, before closing this screen.
                if (AApplication.getAppReactPackage().getRnManager() != null) {
                    AApplication.getAppReactPackage().getRnManager().dataUpdate();
                }
                WebViewActy.this.finish();

            } else if ("FINISH_WEBVIEW".equals(action)) {
                // Broadcasts JUMP_TO_MAKEIT and then closes this screen.
                WebViewActy.this.sendBroadcast(new Intent("JUMP_TO_MAKEIT"));
                WebViewActy.this.finish();
            } else if ("WEBVIEW_RECHANGE".equals(action)) {
                WebViewActy.this.startActivity(new Intent(context, MobileRechangeActy.class));

            } else if ("WEBVIEW_SHARE_SUCCESS".equals(action)) {
                // Sends FINISH_PRE_WEBVIEW for other screens to handle; this screen stays open.
                Intent finishIntent = new Intent();
                finishIntent.setAction("FINISH_PRE_WEBVIEW");
                context.sendBroadcast(finishIntent);

            } else if ("POSTVIEW_IMAGE_URL_NOTIFY".equals(action)) {//转发至一家亲
                // Forwards a poster image to the page as a type "3" transmission, with an empty
                // third argument.
                String imageUrl = intent.getExtras().getString("POSTVIEW_IMAGE_URL");
                String buildId = intent.getExtras().getString("POSTVIEW_BUILD_ID");
                javaScriptBridge.transmitToYJFriend("3", buildId, "", imageUrl);
            } else if ("SHARE_DES_WEBVIEW_INFO".equals(action)) {//分享类型
                // Stores type, address and build id in the shared fields, then builds share
                // content for type "5" or "1". For other types, content stays null and
                // activity_name stays null.
                type = intent.getExtras().getString("type");
                url = intent.getExtras().getString("transmitContent");
                buildid = intent.getExtras().getString("buildid");
                String activity_name = null;
                content = null;
                if (type.equals("5")) {//活动
                    // Takes the value of the fourth parameter in the query string. For example,
                    // "p?a=1&b=2&c=3&name=x" splits to "name=x", which gives "x".
                    activity_name = url.split("\\?")[1].split("&")[3].split("=")[1];
                    content = new ShareContentWebpage("1家说活动分享", DateUtils.getCurrentMonth() + "福利享不停，关注活动赢1家币，赚个盆满钵赢！",
                            url, R.mipmap.yjs_build_logo_icon);
                } else if (type.equals("1")) {//楼书
                    activity_name = url.split("\\?")[1].split("&")[3].split("=")[1];
                    content = new ShareContentWebpage("1家说楼书分享", DateUtils.getCurrentMonth() + "福利享不停，关注楼书赢1家币，赚个盆满钵赢！",
                            url, R.mipmap.yjs_build_logo_icon);
                }
                // The manager keeps the build id and type, so the share result can be reported
                // back with them.
                manager = new ShareManager(context, content);
                manager.setShareBackParams(buildid, type);
                manager.setWhichPage("WEBVIEW");
                NormalCustomShareBoard shareBoard = new NormalCustomShareBoard(WebViewActy.this);
                shareBoard.setAnotherParams(activity_name, type, buildid, url, javaScriptBridge);
                shareBoard.showAtLocation(WebViewActy.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }


        /**
         * Hands the clipped bitmap to the presenter registered with this activity as its IPic
         * listener.
         */
        @Override
        public void onImageCliped(Bitmap bitmap) {
            userInfoPrensenter.changeBg(bitmap);
        }
    }

    @Override
    public void uploadStep(JSONObject jsonObject) {
        try {
            boolean success = jsonObject.getBoolean("success");
            if (!success) {
                String currentDate = jsonObject.getString("currentDate");
                List<StepData> tStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{currentDate});
                if (tStepData.size() > 0) {
                    System.out.println("今天的步数是:" + tStepData.get(0).getStep());
                }
                // The day before is computed from the reply's date, not from the device clock, so
                // a reply for an earlier date retries that date.
                List<StepData> yStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay(currentDate)});
                if (yStepData.size() > 0) {
                    System.out.println("昨天的步数是:" + yStepData.get(0).getStep());
                    if (tStepData.size() > 0) {
                        stepPresenter.updateStep(currentDate, yStepData.get(0).getStep(), tStepData.get(0).getStep());
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image root is not used; only the image address is passed on.
     */
    @Override
    public void picUrl(String imgs, String imageRoot) {
        picUrl(imgs);
    }

    @Override
    public void picUrl(String imgs) {
        // An empty address leaves the page's step background as it is.
        if (!Utils.isEmpty(imgs)) {
            javaScriptBridge.changeStepBg(imgs);

        }
    }


    @Override
    public void setPTitle(String title) {
        TextView titleText = ((TextView) findViewById(R.id.pagehead_tv_pagetitle));
        if (!"一家说".equals(title) && !"朋友圈".equals(titleText.getText().toString().trim()) && !"点点赚".equals(titleText.getText().toString().trim())) {
            // The navigation button depends on the title currently shown, before the new one is
            // applied.
            if ("楼盘详情".equals(titleText.getText().toString().trim())) {
                final TextView pagehead_tv_right_nav = ((TextView) findViewById(R.id.pagehead_tv_right_nav));
                pagehead_tv_right_nav.setVisibility(View.VISIBLE);
                pagehead_tv_right_nav.setOnClickListener(this);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            message.setData(bundle);
            handler.sendMessage(message);
        }

    }

    /**
     * Runs every posted message on the main thread. It acts only while the activity is still
     * alive, and it is also the share-result listener for share utilities.
     */
    private class MyHandler extends Handler implements IShareBack {
        private WeakReference<WebViewActy> weakReference;

        public MyHandler(WebViewActy activity) {
            weakReference = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebViewActy activity = weakReference.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                String title = bundle.getString("title");

                if ("timeOut".equals(title)) {
                    // Stops the slow load and shows the error page with its refresh button.
                    myWebView.stopLoading();
                    if (network_error_page != null)
                        network_error_page.setVisibility(View.VISIBLE);

                } else if ("jiwufu".equals(msg.obj)) {
                    // Uses the address and bitmap stored by setWuFuShare together with the title
                    // and description carried in this message. It only prepares the manager and
                    // shows no board.
                    content = new ShareContentWebpage(bundle.getString("title"), bundle.getString("desc"), url, wufuBitmap);
                    manager = new ShareManager(context, content);
                    manager.setShareBackParams(buildid, type);
                    manager.setWhichPage("WEBVIEW");

                } else if ("shareBack".equals(title)) {
                    // Share results from a share utility. Type "7" refreshes the vote and signup
                    // state, "-1" is ignored, and any other type is reported through zhuanFaBack.
                    // Type "3" first closes the previous web screen.
                    String buildid = bundle.getString("buildid");
                    String type = bundle.getString("type");
                    String transSuccess = bundle.getString("transSuccess");

                    if (type.equals("7")) {
                        javaScriptBridge.bMzhuanFa(transSuccess);
                        javaScriptBridge.freshHomepageByBaoming();
                    } else {
                        if (!"-1".equals(type)) {
                            if ("3".equals(type)) {

                                Intent finishIntent = new Intent();
                                finishIntent.setAction("FINISH_PRE_WEBVIEW");
                                context.sendBroadcast(finishIntent);
                            }
                            javaScriptBridge.zhuanFaBack(buildid, type, transSuccess);
                        }
                    }

                } else if ("guide".equals(title)) {
                    // Stores the destination, then opens the navigation chooser. Its two buttons
                    // come back through onClick.
                    destLat = bundle.getDouble("lan");
                    destLon = bundle.getDouble("lon");
                    desAddress = bundle.getString("address");
                    naviBox();

                } else if ("coupnShare".equals(title)) {
                    // Reveals the header share button. Tapping it opens the coupon share board
                    // from coupnObject.
                    final TextView pagehead_tv_right_share = ((TextView) findViewById(R.id.pagehead_tv_right_share));
                    pagehead_tv_right_share.setVisibility(View.VISIBLE);
                } else if ("share".equals(title)) {
                    // Share request from the page. Its "type" field picks the share utility; an
                    // unreadable type becomes "" and falls through to "other".
                    JSONObject shareObject = (JSONObject) msg.obj;

                    String type = "";
                    try {
                        type = shareObject.getString("type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ShareUtil shareUtil;

                    if ("1".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("loushu");
                    } else if ("3".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("haibao");
                    } else if ("5".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("huodong");
                    } else if ("7".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("toupiao");
                    } else if ("9".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("jizan");
                    } else if ("10".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("jifu");
                    } else if ("-1".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("loupan");
                    } else if ("11".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("youhuiquan");
                    } else if ("15".equals(type)) {
                        shareUtil = ShareBoardFactory.getShareUtil("xxhuodong");
                    } else
                        shareUtil = ShareBoardFactory.getShareUtil("other");

                    String transUrl = "";
                    String name = "";
                    String activeId = "";
                    String haiBaoPath = "";
                    String transSuccess = "";
                    String transComment = "";

                    // Type "3" is a poster. It is not shared directly: it opens a preview screen,
                    // or for one named activity it copies text and opens a messaging app.
                    if ("3".equals(type)) {

                        //生成二维码的url
                        try {
                            // The four keys are read in one try, so a missing key leaves it and
                            // the keys after it as "". The next two keys have their own tries.
                            transUrl = shareObject.getString("transUrl");
                            name = shareObject.getString("name");
                            activeId = shareObject.getString("activeId");
                            transComment = shareObject.getString("transComment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            transSuccess = shareObject.getString("transSuccess");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //背景图片网址
                        try {
                            haiBaoPath = shareObject.getString("haiBaoPath");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The poster address gets QR parameters with the encoded share address.
                        // For example, "p.png" with transUrl "a b" becomes
                        // "p.png?qrcode=true&qrcodeText=a+b".
                        String transmit = haiBaoPath + "?qrcode=true&qrcodeText=" + URLEncoder.encode(transUrl);
                        Intent postIntent = new Intent(context, PostPreviewActivity.class);
                        postIntent.putExtra("post_info", transmit);
                        postIntent.putExtra("ACTIVITY_ID", activeId);
                        postIntent.putExtra("ACTIVITY_TYPE", type);
                        postIntent.putExtra("ACTIVITY_NAME", name);
                        postIntent.putExtra("ACTIVITY_HUIDIAO", transSuccess);
                        postIntent.putExtra("WHICH_PAGE", "WEBVIEW");

                        // Nothing at all happens when there is no connection. Wi-Fi states 0 and 4
                        // and 2G show a toast and stop, and unknown or absent types stop without a
                        // message.
                        if (NetworkUtils.testNetworkStatus(context)) {
                            String netType = NetworkUtils.getCurrentNetworkType(context);
                            if ("wifi".equals(netType)) {
                                int wifiType = NetworkUtils.checkWifiState(context);
                                if (wifiType == 0) {
                                    ToastUitls.toastMessage("当前无网络，请连接网络！！！！", context);
                                    return;
                                }
                                if (wifiType == 4) {
                                    ToastUitls.toastMessage("当前网络太差，请更换网络重试！！！", context);
                                    return;
                                }
                            } else if ("2g".equals(netType)) {
                                ToastUitls.toastMessage("当前网络太差，请更换网络重试！！！", context);
                                return;
                            } else if ("未知".equals(netType) || "无".equals(netType)) {
                                return;
                            }
                            // Every other name opens the poster preview with request 1001.
                            // onActivityResult handles its result.
                            if(!"口令赚钱".equals(name)){
                                startActivityForResult(postIntent, 1001);
                            }else {
                                // The command text goes both to the clipboard and to a shared
                                // constant before the other app is opened.
                                ClipBoardUtil.copy(transComment, context);
                                Constants.WECHAT_PAST_CONTENT = transComment;

                                if (!ApkUtils.isInstallByread("com.tencent.mm")) {
                                    Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // Opens the launcher activity of the package checked just
                                    // above, in a new task.
                                    Intent intent = new Intent();
                                    ComponentName comp = ApkUtils.getComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setComponent(comp);
                                    context.startActivity(intent);
                                    return;
                                }
                            }
                        }

                    } else {
                        // Non-poster shares are set up by the utility, which reports results
                        // through IShareBack below.
                        shareUtil.setShareContent(shareObject, context, shareUtil);
                        shareUtil.setmIshareBack(this);
                    }


                } else {

                    // Final branch: the message value is a page title. It sets the header, toggles
                    // the navigation button for the two building titles, and rebinds the back
                    // button.
                    setPageTitle(title);
                    TextView pagehead_tv_right_nav = null;
                    try {
                        pagehead_tv_right_nav = ((TextView) findViewById(R.id.pagehead_tv_right_nav));
                    } catch (Exception e) {
                    }
                    if ("楼盘赚吧".equals(title)) {
                        pagehead_tv_right_nav.setVisibility(View.GONE);
                    }
                    if ("楼盘详情".equals(title)) {
                        pagehead_tv_right_nav.setVisibility(View.VISIBLE);
                    }
                    // This replaces the listener set in onCreate, so after any title message the
                    // back button no longer goes through onClick's pageback case.
                    LinearLayout pagehead_btn_pageback = findViewById(R.id.pagehead_btn_pageback);
                    if ("选手详情".equals(title) || "我要报名".equals(title) || "选手搜索".equals(title)) {
                        pagehead_btn_pageback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On the voting pages, back is left entirely to the page script.
                                javaScriptBridge.voteGoback();
                            }
                        });
                    } else {
                        pagehead_btn_pageback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Elsewhere, back steps the WebView history and notifies the page,
                                // or closes the screen when there is no history.
                                if (myWebView != null) {
                                    if (myWebView.canGoBack()) {
                                        myWebView.goBack();
                                        javaScriptBridge.goBack("a", "b", "c");
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        });
                    }

                }
            }
        }

        @Override
        public void IShareBack(String buildid, String type, String transSuccess) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("title", "shareBack");
            bundle.putString("buildid", buildid);
            bundle.putString("type", type);
            bundle.putString("transSuccess", transSuccess);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void setWuFuShare(JSONObject jsonObject) {
        try {
            type = jsonObject.getString("type");
            // The link and image address arrive URL-encoded and are decoded before use.
            url = URLDecoder.decode(jsonObject.getString("link"));
            buildid = jsonObject.getString("activeId");
            String imgUrl = URLDecoder.decode(jsonObject.getString("imgUrl"));
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            // An empty image address falls back to the bundled logo.
            if (Utils.isEmpty(imgUrl)) {
                wufuBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yjs_build_logo_icon);
            } else {
                wufuBitmap = FileUtils.getbitmap(imgUrl);

            }
            // Clears content left by an earlier share until the handler builds the new one.
            content = null;

            Message message = new Message();
            message.obj = "jiwufu";
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("desc", desc);
            message.setData(bundle);
            handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(JSONObject shareObject) {

        Message message = new Message();
        message.obj = shareObject;
        Bundle bundle = new Bundle();
        bundle.putString("title", "share");
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * Name of the page function that receives the uploaded image address. It survives recreation
     * through onSaveInstanceState.
     */
    private String actionName;

    @Override
    public void setWuFuScan(String actionName) {
        this.actionName = actionName;
        cameraTask();
    }


    @Override
    public void uploadWufuImage(String imgUrl) {
        javaScriptBridge.callback(actionName, imgUrl);
    }

    @Override
    public void IGuide(double lan, double lon, String address) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("title", "guide");
        bundle.putString("address", address);
        bundle.putDouble("lan", lan);
        bundle.putDouble("lon", lon);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void LocationGuide(String lan, String lon, String address, String buildName) {
        if (!Utils.isEmpty(lan))
            destLat = Double.valueOf(lan);
        else destLat = 0.0;

        if (!Utils.isEmpty(lon))
            destLon = Double.valueOf(lon);
        else destLon = 0.0;

        Intent intent = new Intent(context, BaiduMapActivity.class);
        intent.putExtra("buildName", buildName);
        intent.putExtra("address", address);
        intent.putExtra("lan", destLat);
        intent.putExtra("lon", destLon);
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myWebView != null) {
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (receiver != null) {
            // Unregistered here because onCreate registered it.
            unregisterReceiver(receiver);
        }

        // The share thumbnail is recycled only if it exists and has not been recycled already.
        if (wufuBitmap != null && !wufuBitmap.isRecycled()) {
            wufuBitmap.recycle();
        }

        if (AApplication.getAppReactPackage().getRnManager() != null) {
            AApplication.getAppReactPackage().getRnManager().activeUpdate();
        }

        //如果加载的是签到页面 需要做一些刷新工作
        if ("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/dailyAttendance/sign.html".equals(loadUrl)) {
            // loadUrl is set only for constants 7 and 10, so only those screens can send this.
            sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));
        }
    }


    private void naviBox() {
        // Shows the navigation chooser with this activity as its click listener, so its buttons
        // land in onClick.
        NaviUtil.bombBox(context, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pagehead_btn_pageback:

                // The WebView is null when the screen opened offline and was never refreshed, and
                // then back simply closes the screen.
                if (myWebView == null) {
                    WebViewActy.this.finish();
                } else if (myWebView.canGoBack()) {
                    myWebView.goBack();
                    javaScriptBridge.goBack("", "", "");
                } else {
                    WebViewActy.this.finish();
                }

                break;
            case R.id.page_fresh_btn:
                // Refresh does nothing while offline. When online, it hides the error page and
                // rebuilds the WebView setup and bridge.
                if (NetworkUtils.testNetworkStatus(context)) {
                    network_error_page.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            case R.id.pagehead_tv_right_share:
                // Builds the coupon share board from the stored page data and gives it the bridge.
                if (coupnObject != null) {
                    KQShareBoard board = new KQShareBoard(this);
                    board.setShareContent(coupnObject);
                    board.setJavaScriptBridge(javaScriptBridge);
                }
                break;
            case R.id.pagehead_tv_right:
                // Runs the page function named by the STEP_PAGE_RIGHT broadcast. For example,
                // content "showRule" becomes "javascript:showRule();".
                myWebView.loadUrl("javascript:" + pagehead_tv_right_content + "();");
                break;

            // The first button navigates by address text, the second by the stored coordinates.
            case R.id.start_baidu_map_nav:
                NaviUtil.startBaiduNavi(context, desAddress);
                break;
            case R.id.start_gaode_map_nav:
                NaviUtil.startGaodeNavi(context, destLat, destLon);
                break;
            case R.id.back_to_pre:
                WebViewActy.this.finish();
                break;
            case R.id.pagehead_tv_right_nav:
                // Asks the page for its location with empty arguments.
                javaScriptBridge.sendLocationInfoToNative("", "", "");
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // A poster result without data is ignored.
            if (data != null) {
                // Result code 1003 reports a completed forward to the page. Any other result code
                // forwards the previewed image to the page instead.
                if (resultCode == 1003) {
                    String mtype = data.getExtras().getString("type");
                    String mbuildid = data.getExtras().getString("buildid");
                    String transSuccess = data.getExtras().getString("transSuccess");
                    javaScriptBridge.zhuanFaBack(mbuildid, mtype, transSuccess);
                } else {
                    String imageUrl = data.getExtras().getString("POSTVIEW_IMAGE_URL");
                    String buildId = data.getExtras().getString("POSTVIEW_BUILD_ID");
                    javaScriptBridge.transmitToYJFriend("3", buildId, "", imageUrl);
                }
            }
        } else {
            // Only a confirmed capture is read, from the path cameraTask set or that onCreate
            // restored.
            if (resultCode == RESULT_OK && requestCode == REQUEST_ORIGINAL) {
                File file = new File(picPath);

                final Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

                // Scales to exactly 480 by 800 whatever the original proportions, then uploads.
                // The reply comes back through uploadWufuImage.
                Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 480, 800, true);
                mWufuPrensenter.uploadWufuImage(bitmap);
            }
            // 以下是关于安卓网页版资质证书上传
            if (requestCode == 1) {
                // The chooser result is only delivered when WebViewUtil holds a pending callback
                // of either kind.
                if (null == this.mWebViewUtil.getmUploadMessage() && null == this.mWebViewUtil.getmUploadCallbackAboveL())
                    return;
                // A cancelled or empty result gives null here.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // The array callback takes priority when both kinds are pending.
                if (this.mWebViewUtil.getmUploadCallbackAboveL() != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (this.mWebViewUtil.getmUploadMessage() != null) {
                    if (result != null) {
                        // A picked content address is turned into a file path and given back as a
                        // file address.
                        String path = WebViewUtil.getPath(getApplicationContext(), result);
                        Uri uri = Uri.fromFile(new File(path));
                        this.mWebViewUtil.getmUploadMessage().onReceiveValue(uri);
                    } else {
                        // With no picked item, the utility's image address is delivered instead.
                        this.mWebViewUtil.getmUploadMessage().onReceiveValue(this.mWebViewUtil.getmImageUri());
                    }
                    // Clears the pending callback after it has been answered.
                    this.mWebViewUtil.setmUploadMessage();
                }

            }
        }
    }

    @TargetApi(1)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || this.mWebViewUtil.getmUploadCallbackAboveL() == null) {
            return;
        }
        Uri[] results = null;
        // With an OK result and no data, the utility's image address is delivered.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                results = new Uri[]{this.mWebViewUtil.getmImageUri()};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Several picked items become one address each; for example, three items give a
                // three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces any clip items with one address.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }


        if (results != null) {
            this.mWebViewUtil.getmUploadCallbackAboveL().onReceiveValue(results);
            this.mWebViewUtil.setmUploadCallbackAboveL();
        } else {
            // A cancel, or an OK result with neither clip data nor a data string, still delivers
            // the utility's image address.
            results = new Uri[]{this.mWebViewUtil.getmImageUri()};
            this.mWebViewUtil.getmUploadCallbackAboveL().onReceiveValue(results);
            this.mWebViewUtil.setmUploadCallbackAboveL();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screen may be recreated while the camera is in front; onActivityResult reads picPath,
        // and the upload's answer goes to the page's function actionName.
        outState.putString("picPath", picPath);
        outState.putString("actionName", actionName);
    }

    /**
     * 从相机获取
     */
    @Override
    protected void cameraTask() {
        // Without camera permission, this only asks for the permission, and no capture starts.
        if (hasCameraPermission()) {
            sdPath = Environment.getExternalStorageDirectory().getPath();
            // A fixed file name, so each capture overwrites the previous one.
            picPath = sdPath + "/temp.png";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(picPath));
            // The camera writes the full image to that file instead of returning it in the intent,
            // and onActivityResult reads it back from picPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_ORIGINAL);
        } else {
            requestCameraPer();
        }
    }
}
