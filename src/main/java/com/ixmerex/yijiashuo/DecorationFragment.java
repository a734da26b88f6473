/*
 * Shows the 发现 page in a WebView. onActivityCreated wires the header button and the error layout,
 * then calls loadWebUrl. loadWebUrl attaches a JavaScriptBridgeFind under the name "bridge",
 * applies WebViewUtil settings with the progress bar, and picks one of three addresses by login
 * state. A load failure in MyViewClient swaps the WebView for the error layout, whose refresh
 * button swaps back and calls loadWebUrl again. onDestroy tears the WebView down and nulls the
 * field.
 */
package com.ixmerex.yijiashuo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.util.WebViewUtil;
import com.talterel.android.widget.AccelerateProgressView;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeFind;

/**
 * ClassName: 发现页面所对应的Fragment
 */
public class DecorationFragment extends BaseFragment {
    private WebView myWebView;
    /**
     * Set only by loadWebUrl, so it stays null until the first load; the header-button handler
     * checks for that.
     */
    private JavaScriptBridgeFind javaScriptBridge;
    private AccelerateProgressView accelerateProgressView;
    private LinearLayout page_fresh_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yjs_fragment_mywallet, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPageTitle("发现");

        findViewById(R.id.pagehead_tv_right).setOnClickListener(this);

        //错误页面处理
        page_fresh_layout = findViewById(R.id.page_error_layout);
        TextView page_fresh_btn = findViewById(R.id.page_fresh_btn);
        page_fresh_btn.setTextColor(getActivity().getResources().getColor(R.color.home_user_background_red));
        page_fresh_btn.setOnClickListener(this);

        // 进度条
        accelerateProgressView = findViewById(R.id.page_head_progressbar);
        // Runs last so the progress bar field is already set when WebViewUtil receives it;
        // loadWebUrl also needs getView(), which exists only after onCreateView.
        loadWebUrl();
    }

    /**
     * 加载发现页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        // Each call, including one from the refresh button, builds a new bridge and WebViewUtil
        // and registers the bridge again under "bridge", so the javaScriptBridge field used by the
        // header button holds the newest one.
        myWebView = getView().findViewById(R.id.acty_webview);
        javaScriptBridge = new JavaScriptBridgeFind(getActivity(), myWebView);
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        WebViewUtil webViewUtil = new WebViewUtil(getActivity());
        webViewUtil.setWebviewProperty(myWebView, accelerateProgressView);
        myWebView.setWebViewClient(new MyViewClient());
        // 游客模式下加载的发现页面
        if (Constants.IF_PASSENGER_LOGIN) {
            // Guest mode is tested first, so a guest never reaches the account comparison.
            // Otherwise only an exact match of HttpProxy.get_account() with the one listed value
            // adds check=1, and any other account, null included, gets the plain page.
            myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/tempFindIndex.html");
        }
        // 加载已登录、测试号的发现页面
        else if ("13800000000".equals(HttpProxy.get_account())) {
            myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/findIndex.html?check=1");
        }
        // 加载已登录、非测试号发现页面
        else {
            myWebView.loadUrl("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/findIndex.html");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_fresh_btn:
                // Reverses onReceivedError: the WebView becomes visible, the error layout is
                // hidden, and then a fresh load runs with a new bridge.
                myWebView.setVisibility(View.VISIBLE);
                page_fresh_layout.setVisibility(View.GONE);
                loadWebUrl();
                break;
            // 清除查询条件
            case R.id.pagehead_tv_right:
                if (javaScriptBridge != null) {
                    javaScriptBridge.clearSelectTerm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hide and pause come first, then child views are dropped, then destroy; nulling the field
        // lets later null checks see that the WebView is gone.
        if (myWebView != null) {
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            // 移除webview的所有子View
            myWebView.removeAllViews();
            // 销毁webview
            myWebView.destroy();
            myWebView = null;
        }
    }

    private class MyViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every navigated URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Hides both the callback's view and myWebView and resets the title before showing the
         * error layout.
         */
        private void onReceivedError(WebView view) {
            view.setVisibility(WebView.INVISIBLE);
            myWebView.setVisibility(View.GONE);
            setPageTitle("发现");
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
            // Only cancels; the error layout is not shown for certificate failures.
            handler.cancel();
        }
    }
}
