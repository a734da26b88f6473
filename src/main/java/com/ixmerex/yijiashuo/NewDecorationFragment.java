/*
 * Shows a web page inside a bridge WebView with pull-to-refresh and an error panel.
 * onActivityCreated loads the page when the network check passes; otherwise it shows the error
 * panel. The retry button and a swipe both reload through loadWebUrl. onDestroy exits the helper
 * from the most recent load.
 */
package com.ixmerex.yijiashuo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalBridgeWebviewUtils;
import com.talterel.android.widget.RefreshLayout;

public class NewDecorationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Listens through this fragment's onRefresh.
     */
    private RefreshLayout swipe_container;

    private LinearLayout page_error_layout;// 页面错误布局
    private NormalBridgeWebviewUtils normalBridgeWebviewUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yjs_fragment_new_mzg, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipe_container = findViewById(R.id.swipe_container);
        // 设置下拉刷新
        swipe_container.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        swipe_container.setOnRefreshListener(this);

        page_error_layout = findViewById(R.id.page_error_layout);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);

        // 加载网页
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
        // Each call builds a new helper and overwrites the field, so onDestroy exits only the
        // latest one.
        normalBridgeWebviewUtils = new NormalBridgeWebviewUtils(getActivity());
        // The error panel is handed to the helper along with the page address. The last argument
        // is null.
        normalBridgeWebviewUtils.initWebview(myWebView, "https://www.app-host.example/app/v1.4.7/Mzg", page_error_layout, null);

    }

    @Override
    public void onRefresh() {
        loadWebUrl();
        // The spinner is cleared as soon as the load is started, not when the page finishes.
        swipe_container.setRefreshing(false);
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
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    // The error panel is hidden only when the network check passes; otherwise it
                    // stays visible and no load starts.
                    page_error_layout.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            default:
                break;
        }
    }
}
