/*
 * Hosts the home tab. On start it requests version info, starts location, asks for the activity
 * dialog, loads the home page in a bridge WebView, and listens for six broadcast actions. The
 * WebView helper is given this fragment as its IScan, so qrScan leads into cameraTask. cameraTask
 * opens CaptureActy when the camera permission is held, or asks for it otherwise. onDestroy exits
 * the WebView helper, unregisters the receiver and stops location.
 */
package com.ixmerex.yijiashuo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ixmerex.yijiashuo.acty.CaptureActy;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalBridgeWebviewUtils;
import com.talterel.android.util.PayUtil;
import com.ixmerex.yijiashuo.actyDailog.HomeDialog;
import com.ixmerex.yijiashuo.appversion.ApkVersion;
import com.ixmerex.yijiashuo.commonInterface.IScan;
import com.ixmerex.yijiashuo.location.LocationDeal;
import com.ixmerex.yijiashuo.receiver.OneShotAlarm;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

import pub.devrel.easypermissions.EasyPermissions;

public class NewHomeFragment extends BaseFragment implements IScan, EasyPermissions.PermissionCallbacks {
    private LinearLayout page_error_layout;// 页面错误布局
    private NormalBridgeWebviewUtils normalBridgeWebviewUtils;
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy. It handles
     * dialogs, reloads, friend requests, payment and alarms.
     */
    private HomeFragmentBroadcastReceiver receiver;

    private UserInfoPrensenter prensenter;

    private LocationDeal locationDeal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yjs_fragment_new_home, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ApkVersion(getActivity()).getApkVersionInfo();//获取版本信息
        locationDeal = new LocationDeal(getActivity());//后台定位
        locationDeal.initLocationCity();//开启定位
        new HomeDialog(getActivity()).getActyDialogInfo();//请求活动页信息
        page_error_layout = findViewById(R.id.page_error_layout);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);
        // 加载网页
        if (NetworkUtils.testNetworkStatus(getActivity())) {
            loadWebUrl();
        } else {
            page_error_layout.setVisibility(View.VISIBLE);
        }
        // Used only by the receiver's com.action.addFirend branch.
        prensenter = new UserInfoPrensenter(getActivity(), this);
        receiver = new HomeFragmentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("build_info_notify");//领取小区红包弹窗
        filter.addAction("FRESH_HOME_PAGE");//刷新首页界面
        filter.addAction("com.action.addFirend");//添加好友
        filter.addAction("BUILD_COUPON_NOTIFY");//支付通知
        filter.addAction("FRESH_HOME_RJS");
        filter.addAction("alert_tip");//闹钟提醒
        // Only senders holding Constants.BROADCAST_PERMISSION reach this receiver.
        getActivity().registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
    }

    /**
     * 加载webView页面
     */
    private void loadWebUrl() {
        BridgeWebView myWebView = findViewById(R.id.acty_webview);
        normalBridgeWebviewUtils = new NormalBridgeWebviewUtils(getActivity());
        normalBridgeWebviewUtils.initWebview(myWebView, "https://www.app-host.example/app/v1.4.7/", page_error_layout, null);

        // Set on each reload because loadWebUrl replaces the helper. Without it, a rebuilt page
        // could not reach qrScan.
        normalBridgeWebviewUtils.setIscan(this);

    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.page_fresh_btn:
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    page_error_layout.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            case R.id.pagehead_btn_right:
                // The camera flow can start from the header button or from the page through
                // qrScan.
                cameraTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (normalBridgeWebviewUtils != null) {
            normalBridgeWebviewUtils.exitWebview();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Stops the location work started by initLocationCity in onActivityCreated.
        locationDeal.unregisterLocationInfo();
    }

    @Override
    public void qrScan() {
        cameraTask();
    }

    @Override
    protected void cameraTask() {
        // hasCameraPermission and requestCameraPer come from BaseFragment.
        super.cameraTask();
        if (hasCameraPermission()) {
            Intent intent = new Intent(getActivity(), CaptureActy.class);
            intent.putExtra("FONT_PAGE_CAREMA", false);//首页扫描
            startActivity(intent);
        } else {
            requestCameraPer();
        }
    }

    private class HomeFragmentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("build_info_notify".equals(action)) {
                // This branch expects a build_info string extra and hands it to HomeDialog to show
                // the red-packet dialog.
                String buildInfo = intent.getExtras().getString("build_info");
                new HomeDialog(getActivity()).redpocketForBuild(buildInfo);
            } else if ("FRESH_HOME_PAGE".equals(action)) {
                loadWebUrl();
            } else if("com.action.addFirend".equals(action)){
                // The friend name arrives in the userName extra and goes to the presenter.
                String userName = intent.getExtras().getString("userName");
                prensenter.addFriendByName(userName);
            } else if("BUILD_COUPON_NOTIFY".equals(action)){
                // The order text from BUILD_COUPON_PAY_ORDER_INFO is passed to PayUtil.jumpZfb.
                String orderInfo = intent.getExtras().getString("BUILD_COUPON_PAY_ORDER_INFO");
                PayUtil payUtil=new PayUtil(getActivity());
                payUtil.jumpZfb(orderInfo);
            } else if ("FRESH_HOME_RJS".equals(action)) {
                // The helper exists only after a page load. If the network check failed at start,
                // this broadcast is ignored until a reload happens.
                if (normalBridgeWebviewUtils != null)
                    normalBridgeWebviewUtils.loadData("index");
            } else if ("alert_tip".equals(action)) {
                // clockTime is a wall-clock time in milliseconds for RTC_WAKEUP. The request code
                // is (int) clockTime, so only its low 32 bits count. FLAG_CANCEL_CURRENT replaces
                // an earlier pending alarm with the same code, so two alerts with the same
                // clockTime leave only the second. From API 19, AlarmManager.set is inexact, so
                // delivery may be deferred.
                Intent intentClock = new Intent("ELITOR_CLOCK");
                intentClock.setClass(context, OneShotAlarm.class);
                long clockTime = intent.getExtras().getLong("clockTime");
                intentClock.putExtra("extraUrl", intent.getExtras().getString("extraUrl"));
                intentClock.putExtra("clockTime", clockTime);
                intentClock.putExtra("id", intent.getExtras().getInt("id"));
                PendingIntent pi = PendingIntent.getBroadcast(context, (int) clockTime, intentClock, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, clockTime, pi);
            }
        }
    }
}
