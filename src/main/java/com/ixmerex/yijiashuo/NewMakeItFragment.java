/*
 * Shows the earn page in a bridge WebView with an error panel and a retry button. It loads at
 * start only when the network check passes. Its receiver either rebuilds the whole page or asks
 * the existing helper to reload the earn data. The receiver is registered in onActivityCreated and
 * unregistered in onDestroy, where the latest helper is also exited.
 */
package com.ixmerex.yijiashuo;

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
import com.talterel.android.util.NetworkUtils;
import com.talterel.android.util.NormalBridgeWebviewUtils;

public class NewMakeItFragment extends BaseFragment {
    private LinearLayout page_error_layout;// 页面错误布局

    private NormalBridgeWebviewUtils normalBridgeWebviewUtils;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yjs_fragment_new_makeit, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page_error_layout = findViewById(R.id.page_error_layout);
        findViewById(R.id.page_fresh_btn).setOnClickListener(this);
        // Without a network connection nothing loads, so the helper stays null until a retry or a
        // FRESH_MOBILE_RECHANGE_PAGE broadcast.
        if (NetworkUtils.testNetworkStatus(getActivity())) {
            loadWebUrl();
        } else {
            page_error_layout.setVisibility(View.VISIBLE);
        }
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("FRESH_MOBILE_RECHANGE_PAGE");
        mIntentFilter.addAction("FRESH_ZB_RJS");
        getActivity().registerReceiver(makeitFragmentBroadCastReceiver,
                mIntentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    /**
     * 加载webView页面
     */
    private void loadWebUrl() {
        BridgeWebView myWebView = findViewById(R.id.acty_webview);
        // A new helper replaces the field on every load, and onDestroy exits only the last one.
        normalBridgeWebviewUtils=new NormalBridgeWebviewUtils(getActivity());
        normalBridgeWebviewUtils.initWebview(myWebView,"https://www.app-host.example/app/v1.4.7/earn",page_error_layout,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (normalBridgeWebviewUtils != null) {
            normalBridgeWebviewUtils.exitWebview();
        }
        if (makeitFragmentBroadCastReceiver != null) {
            getActivity().unregisterReceiver(makeitFragmentBroadCastReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.page_fresh_btn:
                if (NetworkUtils.testNetworkStatus(getActivity())) {
                    // The error panel is hidden only when the check passes, so a failed retry
                    // leaves it showing.
                    page_error_layout.setVisibility(View.GONE);
                    loadWebUrl();
                }
                break;
            default:
                break;
        }
    }

    /**
     * FRESH_MOBILE_RECHANGE_PAGE is also heard by MeFragment, so one broadcast both reloads this
     * page and refetches user info there.
     */
    public BroadcastReceiver makeitFragmentBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("FRESH_MOBILE_RECHANGE_PAGE".equals(action)) {
                // Rebuilds the helper and reloads the whole page, unlike FRESH_ZB_RJS, which
                // reloads only the earn data.
                loadWebUrl();
            }else if ("FRESH_ZB_RJS".equals(action)){
                // The null check covers the case where no page has loaded yet. The broadcast is
                // then dropped rather than starting a load.
                if (normalBridgeWebviewUtils!=null)
                    normalBridgeWebviewUtils.loadData("earn");
            }
        }
    };
}
