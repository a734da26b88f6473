/*
 * Shows the 赚吧 page as a pull-to-refresh WebView. In guest mode onActivityCreated hides the
 * progress bar and refresh container and only offers a login dialog. In that mode no page loads,
 * no receiver is registered, and myWebView, javaScriptBridge and page_fresh_layout stay null.
 * Otherwise it wires the error layout, refresh colors and a receiver for three actions, then
 * loadWebUrl attaches a JavaScriptBridge and loads the page. The receiver retitles the header and
 * drives the bridge, the header button opens a four-item menu, and MyViewClient swaps in the error
 * layout on load failure.
 */
package com.ixmerex.yijiashuo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.PopMenuUtil;
import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.talterel.android.widget.OkCancelDialog;
import com.talterel.android.widget.RefreshLayout;
import com.ixmerex.yijiashuo.acty.MsgCenterActy;
import com.ixmerex.yijiashuo.acty.MyWallertWebViewActy;
import com.ixmerex.yijiashuo.acty.ThreeDistributionActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.publicData.IPublicSecurity;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

public class MakeItFragment extends BaseFragment implements IPublicSecurity, SwipeRefreshLayout.OnRefreshListener {
    private WebView myWebView;
    private RefreshLayout swipe_container;
    private JavaScriptBridge javaScriptBridge;
    private LinearLayout page_fresh_layout;
    private AccelerateProgressView accelerateProgressView;
    /**
     * Non-null only outside guest mode; onDestroy unregisters it only then.
     */
    private WalletFragmentBroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yjs_fragment_make_it, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPageTitle("赚吧");
        TextView top_right = findViewById(R.id.pagehead_tv_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(this);

        // In guest mode the dialog's OK button opens login through ApkUtils.passengerLogin, and
        // nothing in this branch touches the WebView.
        if (Constants.IF_PASSENGER_LOGIN) {
            accelerateProgressView = findViewById(R.id.page_head_progressbar);
            accelerateProgressView.setVisibility(View.GONE);

            swipe_container = findViewById(R.id.swipe_container);
            swipe_container.setVisibility(View.GONE);
            OkCancelDialog okcanceldialog = new OkCancelDialog(getActivity());
            okcanceldialog.setTitle("提示");
            okcanceldialog.setMessage("此功能需要登录权限是否前往登录");
            okcanceldialog.setOkButtonText("前往登录");
            okcanceldialog.setOnOKClickedListener(new OkCancelDialog.OnOKClickedListener() {
                @Override
                public void onOKClicked() {
                    //进入登录页面
                    ApkUtils.passengerLogin(getActivity());
                }
            });
            okcanceldialog.show();
        } else {
            //错误页面处理
            page_fresh_layout = findViewById(R.id.page_error_layout);
            TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
            page_fresh_btn.setTextColor(getActivity().getResources().getColor(R.color.home_user_background_red));
            page_fresh_btn.setOnClickListener(this);

            //进度条
            accelerateProgressView = findViewById(R.id.page_head_progressbar);

            //刷新页面处理
            swipe_container = findViewById(R.id.swipe_container);
            swipe_container.setColorSchemeResources(R.color.color_bule2,
                    R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
            swipe_container.setOnRefreshListener(this);

            // 注册监听钱包详情页面修改标题的操作
            receiver = new WalletFragmentBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("WalletFragment_Title_Notify");
            intentFilter.addAction("fresh_home_wallet_page");
            intentFilter.addAction("FRESH_MOBILE_RECHANGE_PAGE");
            // Only senders holding Constants.BROADCAST_PERMISSION reach it. It is registered
            // before loadWebUrl, but broadcasts are delivered on the main thread after this method
            // returns, so the bridge already exists when onReceive first runs.
            getActivity().registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
            loadWebUrl();
        }
    }

    /**
     * 加载赚吧页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        // Each call builds a new JavaScriptBridge tagged "WalletFragment", gives it to both the
        // page and WebViewUtil, sets a new client, and loads the page at its YJ_myYJ anchor. It
        // runs on creation, from the error refresh button and on the fresh_home_wallet_page
        // broadcast.
        myWebView = getView().findViewById(R.id.acty_webview);
        javaScriptBridge = new JavaScriptBridge(getActivity(), myWebView, "WalletFragment");
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        WebViewUtil webViewUtil = new WebViewUtil(getActivity());
        webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);
        webViewUtil.setJavaScriptBridge(javaScriptBridge);
        myWebView.setWebViewClient(new MyViewClient());
        myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ");
    }

    /**
     * These IPublicSecurity callbacks have empty bodies, so calls to them have no effect here.
     */
    @Override
    public void getSecurity(String securityKey) {

    }

    @Override
    public void refreshAttentionBuild(String hongbaoKey, String hongbaoId) {

    }

    @Override
    public void hongbaoInfo(String hongbao) {

    }

    @Override
    public void onRefresh() {
        // Reloads the same address without a new bridge, then clears the spinner at once rather
        // than when the page finishes.
        myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ");
        swipe_container.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first for every click, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.page_fresh_btn:
                // Undoes MyViewClient.onReceivedError: container and WebView become visible and
                // the error layout is hidden, then a full reload with a new bridge runs.
                swipe_container.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.VISIBLE);
                page_fresh_layout.setVisibility(View.GONE);
                loadWebUrl();
                break;
            case R.id.pagehead_tv_right:
                TextView pagehead_tv_pagetitle = findViewById(R.id.pagehead_tv_pagetitle);
                PopMenuUtil popMenuUtil = new PopMenuUtil(getActivity());
                popMenuUtil.addItem("我参与的");
                popMenuUtil.addItem("我的收入");
                popMenuUtil.addItem("消息中心");
                popMenuUtil.addItem("团队");
                popMenuUtil.setOnItemClickListener(new MyOnItemClick());
                // The order of addItem calls fixes the indexes MyOnItemClick switches on. The
                // second argument is the title width times 15, divided by 24 in integer
                // arithmetic: a 240 px title gives 150.
                popMenuUtil.showAsDropDown(pagehead_tv_pagetitle, pagehead_tv_pagetitle.getWidth() * 15 / 24);
                break;
        }
    }

    private class MyOnItemClick implements PopMenuUtil.OnItemClickListener {

        @Override
        public void onItemClick(int index) {
            // The guest check comes first, so in guest mode every item leads to login. Otherwise
            // index 0 opens WebViewActy with NORMAL_WEBVIEW_COSTANT 6, and 1 and 2 open their
            // activities. Index 3 opens only when NetworkUtils.testNetworkStatus returns true, and
            // any other index does nothing.
            if (Constants.IF_PASSENGER_LOGIN) {
                //进入登录页面
                ApkUtils.passengerLogin(getActivity());
            } else {
                switch (index) {
                    case 0:
                        Intent intent = new Intent(getActivity(), WebViewActy.class);
                        intent.putExtra("NORMAL_WEBVIEW_COSTANT", 6);
                        startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MyWallertWebViewActy.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), MsgCenterActy.class));
                        break;
                    case 3:
                        if (NetworkUtils.testNetworkStatus(getActivity())) {
                            startActivity(new Intent(getActivity(), ThreeDistributionActy.class));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 动态触发页面自动刷新的行为
     */
    private class WalletFragmentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only outside guest mode, so the bridge used below has already been set by
            // loadWebUrl.
            String action = intent.getAction();
            if ("WalletFragment_Title_Notify".equals(action)) {
                Bundle bundle = intent.getExtras();
                String title = bundle.getString("WalletFragment_Title");
                setPageTitle(title);
                LinearLayout pagehead_btn_pageback = findViewById(R.id.pagehead_btn_pageback);
                TextView pagehead_tv_right = findViewById(R.id.pagehead_tv_right);
                // The root title 赚吧 restores the menu button and hides back. Any other title shows
                // back and wires it to ask the page to go back through the bridge instead of
                // leaving the fragment; each such broadcast sets a new listener.
                if (title.equals("赚吧")) {
                    pagehead_btn_pageback.setVisibility(View.GONE);
                    pagehead_tv_right.setVisibility(View.VISIBLE);
                } else {
                    pagehead_btn_pageback.setVisibility(View.VISIBLE);
                    pagehead_tv_right.setVisibility(View.GONE);
                    pagehead_btn_pageback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击返回按钮时通知网页返回
                            javaScriptBridge.goBack("a", "b", "c");
                        }
                    });
                }
            } else if ("fresh_home_wallet_page".equals(action)) {
                // A full reload, including a new bridge and client.
                loadWebUrl();
            } else if ("FRESH_MOBILE_RECHANGE_PAGE".equals(action)) {
                //刷新钱包页面
                javaScriptBridge.freshWalletPageSomething();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁Webview
        if (myWebView != null) {
            // Hide and pause come first, then child views are dropped, then destroy; nulling the
            // field marks the WebView as gone.
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            // 移除webview的所有子View
            myWebView.removeAllViews();
            // 销毁webview
            myWebView.destroy();
            myWebView = null;
        }
        //销毁监听器
        if (receiver != null) {
            // Skipped in guest mode, where no receiver was registered; unregistering a receiver
            // that was never registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(receiver);
        }
    }

    private class MyViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False keeps every navigation inside this WebView.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Logs each finished page to standard output.
            System.out.println("onPageFinished");
        }

        /**
         * Hides the failed WebView and the whole refresh container, and resets the title to 赚吧
         * because the title broadcast may have changed it. It then shows the error layout, whose
         * button restores both views.
         */
        private void onReceivedError(WebView view) {
            view.setVisibility(WebView.INVISIBLE);
            swipe_container.setVisibility(View.GONE);
            setPageTitle("赚吧");
            page_fresh_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On newer platforms the default request-based callback forwards only main-frame
            // failures to this older overload.
            onReceivedError(view);
        }

        /**
         * 证书错误时停止加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load without showing the error layout, so the refresh button is not
            // offered for certificate failures.
            handler.cancel();
        }
    }
}
