/*
 * Hosts a web page whose address comes from the launching intent's "WEBVIEW_ONEINDIANA_URL" extra,
 * exposes a JavaScript bridge to it and feeds it step counts read from the local StepData table. A
 * receiver registered in onCreate handles two actions: one opens an image picker whose clipped
 * bitmap goes to the user-info presenter, the other sends today's steps to the page and uploads
 * today's and yesterday's steps through the step presenter. Share requests are posted as messages
 * to a handler, which shows a share board at the bottom of the window. javaScriptBridge is
 * assigned only in loadWebUrl, so picUrl and the receiver's step path need the page to have been
 * loaded first.
 */
package com.ixmerex.yijiashuo.acty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.talterel.android.util.DateUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalWebviewUtils;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.ClippedImagePicker;
import com.talterel.android.widget.StepShareBoard;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IShareStep;
import com.ixmerex.yijiashuo.stepcount.step.IStep;
import com.ixmerex.yijiashuo.stepcount.step.StepPresenter;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;
import com.ixmerex.yijiashuo.stepcount.step.utils.StepCountModeDispatcher;
import com.ixmerex.yijiashuo.userInfo.IPic;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeOnediana;
import com.ixmerex.yijiashuo.wxapi.ShareContentWebpage;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
玩法webview
 */

public class StepWebViewActy extends BaseActivity implements IStep, IPic, IShareStep {
    private WebView myWebView;
    private LinearLayout network_error_page;

    private String loadUrlForOndiana;
    private NormalWebviewUtils normalWebviewUtils;

    private AccelerateProgressView accelerateProgressView;
    private StepBroadCastReceiver receiver;

    private StepPresenter stepPresenter;
    private UserInfoPrensenter userInfoPrensenter;
    /**
     * A Handler built with no looper argument binds to the thread that constructs the activity, so
     * shareStep's messages are handled there.
     */
    MyHandler handler = new MyHandler(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        // The launching intent must carry extras; the URL is read once here and reused by every
        // reload from the refresh button.
        loadUrlForOndiana = getIntent().getExtras().getString("WEBVIEW_ONEINDIANA_URL");
        setContentView(R.layout.yjs_acty_mywallert_webview);
        setPageTitleReturnListener(null);
        setPageTitle("步步夺房");
        accelerateProgressView = findViewById(R.id.page_head_progressbar);
        receiver = new StepBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        stepPresenter = new StepPresenter(context,this);
        userInfoPrensenter= new UserInfoPrensenter(context,(IPic) this);

        // Both actions share one receiver, and onReceive tells them apart by the action string.
        filter.addAction("STEP_UPLOAD_NOTIFY");
        filter.addAction("STEP_UPLOAD_BG");

        filter.setPriority(1);
        // Only senders holding Constants.BROADCAST_PERMISSION can reach this receiver.
        registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);

        network_error_page = findViewById(R.id.network_error_page);
        findViewById(R.id.back_to_pre).setOnClickListener(this);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);
        findViewById(R.id.pagehead_btn_pageback).setOnClickListener(this);
        // With no network the page is not loaded, and myWebView, javaScriptBridge and
        // normalWebviewUtils stay null until a refresh succeeds.
        if (NetworkUtils.testNetworkStatus(context)) {
            loadWebUrl();
        } else {
            network_error_page.setVisibility(View.VISIBLE);
        }


    }



    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        // Each call, from onCreate or from a successful refresh, creates a new bridge and a new
        // client and loads the URL again.
        myWebView = findViewById(R.id.acty_webview);
        WebViewUtil webViewUtil = new WebViewUtil(context);
        webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);//设置webview属性

        //js交互
        javaScriptBridge = new JavaScriptBridgeOnediana(context, myWebView);
        javaScriptBridge.setShareStep(this);
        // Page scripts reach the bridge as the global object named "bridge".
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");


        normalWebviewUtils = new NormalWebviewUtils(context);
        normalWebviewUtils.setWebViewClient(myWebView, network_error_page);

        myWebView.loadUrl(loadUrlForOndiana);
        // Resize mode shrinks the window for the soft keyboard, so input fields in the page stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }


    private JavaScriptBridgeOnediana javaScriptBridge;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // normalWebviewUtils is null when the page was never loaded.
        if (null != normalWebviewUtils) {
            normalWebviewUtils.exitWebview();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }



    @Override
    public void shareStep(String url, String title, String content) {

        // Packs the share arguments into a bundle tagged "shareStep" so the handler, which
        // dispatches on the "title" key, builds the share UI on its own thread; callers on other
        // threads can use this safely.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("title","shareStep");
        bundle.putString("stepUrl",url);
        bundle.putString("stepTitle",title);
        bundle.putString("stepContent",content);
        message.setData(bundle);
        handler.sendMessage(message);

    }

    @Override
    public void picUrl(String imgs, String imageRoot) {
        // Empty image strings are ignored; otherwise the image and its root are passed to the
        // bridge to change the page background.
        if (!Utils.isEmpty(imgs)){
            //改变背景
            javaScriptBridge.changeStepBg(imgs,imageRoot);
        }
    }

    @Override
    public void picUrl(String data) {

    }

    @Override
    public void uploadStep(JSONObject data) {
        // A missing "success" or "currentDate" key throws JSONException, which is printed and ends
        // the method without an upload.
        try {
            boolean success = data.getBoolean("success");
            // Steps are uploaded only when the server reports failure.
            if (!success) {//进入上传步数
                String currentDate = data.getString("currentDate");

                List<StepData> tStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{currentDate});
                if (tStepData.size() > 0) {
                    System.out.println("今天的步数是:" + tStepData.get(0).getStep());
                }

                // The day before currentDate is queried the same way; for example, today's row
                // "1200" and yesterday's row "800" give updateStep(currentDate, "800", "1200"),
                // with yesterday's value before today's.
                List<StepData> yStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay(currentDate)});
                if (yStepData.size() > 0) {
                    System.out.println("昨天的步数是:" + yStepData.get(0).getStep());

                    // An upload happens only when both days have a row.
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
     * Non-static, so it reads the activity's presenters and bridge directly.
     */
    private class StepBroadCastReceiver extends BroadcastReceiver implements ClippedImagePicker.OnImageObtainedListener {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("STEP_UPLOAD_BG".equals(action)){//更新背景
                ClippedImagePicker picker =new ClippedImagePicker();
                picker.setListener(this);
                // The picker attaches to the activity's fragment manager and reports the clipped
                // image to onImageCliped.
                picker.startAttach(getSupportFragmentManager());
            }else if ("STEP_UPLOAD_NOTIFY".equals(action)) {//更新计步或者说更新jssdk

                //1.判断设备支不支持计步
                if (!StepCountModeDispatcher.isSupportStepCountSensor(context)) {
                    System.out.println("该设备不支持计步");
                    ToastUitls.toastMessage("该设备不支持计步",context);
                }else{//设备支持计步
                    //2.判断本地有没有数据
                    if (DbUtils.getDatabase() == null) {
                        DbUtils.createDb(context, "jingzhi");

                    }
                    List<StepData> tStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getDay()});
                    if (tStepData.size() > 0) {
                        System.out.println("今天的步数是:" + tStepData.get(0).getStep());
                        // The stored step string is passed to the page unchanged.
                        javaScriptBridge.getInfoDetail(tStepData.get(0).getStep());
                    }else{
                        // With no row for today, the page is sent "0".
                        javaScriptBridge.getInfoDetail("0");
                    }

                    List<StepData> yStepData = DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getBeforeDay()});
                    if (yStepData.size() > 0) {
                        System.out.println("昨天的步数是:" + yStepData.get(0).getStep());

                        // With a row for yesterday, the upload needs today's row too; otherwise
                        // nothing is sent.
                        if (tStepData.size() > 0) {
                            stepPresenter.updateStep(DateUtils.getDay(), yStepData.get(0).getStep(), tStepData.get(0).getStep());
                        }

                    } else {//昨天没有步数，就传过去0
                        // Without yesterday's row, yesterday is sent as "0" and today as its row
                        // or "0"; with no rows at all the call is updateStep(today, "0", "0").
                        stepPresenter.updateStep(DateUtils.getDay(), "0",tStepData.size()>0?tStepData.get(0).getStep():"0");
                    }

                }
            }
        }

        @Override
        public void onImageCliped(Bitmap bitmap) {
            // The presenter was given this activity as its IPic callback.
            userInfoPrensenter.changeBg(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back moves through the page's history first and closes the activity only when there
            // is no history or no WebView.
            case R.id.pagehead_btn_pageback://回退键
                if (myWebView == null) {
                    finish();
                } else {
                    if (myWebView.canGoBack()) {
                        myWebView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.back_to_pre:
                finish();
                break;
            case R.id.page_fresh_btn://网页刷新
                // Without a network the error page stays visible and nothing reloads.
                if (NetworkUtils.testNetworkStatus(context)) {//重新布局
                    network_error_page.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
        }

    }

    private class MyHandler extends Handler{
        private WeakReference<StepWebViewActy> weakReference;
        public MyHandler(StepWebViewActy activity){
            weakReference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StepWebViewActy activity = weakReference.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                String title = bundle.getString("title");
                // Messages not tagged "shareStep" are ignored.
                if ("shareStep".equals(title)) {
                    // The app logo is the thumbnail for the shared web page.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.yjs_build_logo_icon);

                    String stepUrl = bundle.getString("stepUrl");
                    String stepTitle = bundle.getString("stepTitle");
                    String stepContent = bundle.getString("stepContent");

                    ShareContentWebpage shareContent = new ShareContentWebpage(stepTitle,
                            stepContent, stepUrl, bitmap);

                    // The manager is built with the content and the page tag "WEBVIEW" and not
                    // kept; the share board is then shown at the bottom of the window's decor
                    // view.
                    new ShareManager(activity.context,
                            shareContent).setWhichPage("WEBVIEW"); // 初始化分享管理
                    StepShareBoard shareBoard = new StepShareBoard(StepWebViewActy.this);
                    shareBoard.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);

                }
            }
        }


    }
}
