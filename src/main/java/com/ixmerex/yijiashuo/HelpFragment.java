/*
 * Shows the help web page in a BridgeWebView that NormalBridgeWebviewUtils sets up. With no
 * network at start, the error layout is shown instead. Its refresh button retries, and only once
 * the network is back does it hide the error layout and load again. The web helper is released in
 * onDestroy if it was ever created.
 */
package com.ixmerex.yijiashuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalBridgeWebviewUtils;

/**
 * 帮助（主页第4个tab）：帮助网页，断网时显示错误页，可点击重新加载
 */
public class HelpFragment extends BaseFragment {
    /**
     * Shown when offline, and also passed to initWebview.
     */
    private LinearLayout page_error_layout;// 页面错误布局

    /**
     * Null until the first load; onDestroy checks for that. Each retry replaces it with a new
     * helper.
     */
    private NormalBridgeWebviewUtils normalBridgeWebviewUtils;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 与赚吧页相同的网页布局（错误页 + BridgeWebView）
        return inflater.inflate(R.layout.yjs_fragment_new_makeit, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page_error_layout = findViewById(R.id.page_error_layout);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);
        if (NetworkUtils.testNetworkStatus(getActivity())) {
            loadWebUrl();
        } else {
            page_error_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载webView页面
     */
    private void loadWebUrl() {
        BridgeWebView myWebView = findViewById(R.id.acty_webview);
        normalBridgeWebviewUtils = new NormalBridgeWebviewUtils(getActivity());
        normalBridgeWebviewUtils.initWebview(myWebView, "https://www.app-host.example/app/v1.4.7/help", page_error_layout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (normalBridgeWebviewUtils != null) {
            normalBridgeWebviewUtils.exitWebview();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.page_fresh_btn:
                // Without network the error layout stays visible and nothing is loaded.
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    page_error_layout.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            default:
                break;
        }
    }
}
