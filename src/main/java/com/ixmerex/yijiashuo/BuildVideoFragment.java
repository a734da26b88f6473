/*
 * Shows a video page by loading the static videoUrl into a WebView that exposes a JavaScriptBridge
 * to the page as "bridge". The URL comes back from saved state before loading, so a recreated
 * fragment reloads the same page. onDestroy tears the WebView down and resets the static.
 */
package com.ixmerex.yijiashuo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talterel.android.util.WebViewUtil;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

public class BuildVideoFragment extends BaseFragment {
    /**
     * Static. It must be set before onActivityCreated loads it, and it is reset to "" in onDestroy
     * so a later instance starts empty; a recreated instance takes it back from its saved state.
     */
    public static String videoUrl = "";
    private WebView myWebView;
    private JavaScriptBridge javaScriptBridge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yjs_fragment_build_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the static before loadWebUrl reads it, because the value may have been
            // reset by another instance's onDestroy.
            videoUrl = savedInstanceState.getString("videoUrl");
        }
        loadWebUrl();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoUrl", videoUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl() {
        // Runs from onActivityCreated, after onCreateView, so getView() is the inflated layout.
        myWebView = getView().findViewById(R.id.acty_webview);
        javaScriptBridge = new JavaScriptBridge(getActivity(), myWebView, "HomeFragment");
        // The page's scripts reach the bridge under the name "bridge".
        myWebView.addJavascriptInterface(javaScriptBridge, "bridge");
        WebViewUtil webViewUtil = new WebViewUtil(getActivity());
        // Passes null as the second argument; WebViewUtil applies its WebView settings here.
        webViewUtil.setWebviewProperty(myWebView, null);
        // 让被加载的WebView 知道是谁调用了它。
        webViewUtil.setJavaScriptBridge(javaScriptBridge);
        // Loads whatever is in the static at this point; an empty string is passed as is.
        myWebView.loadUrl(videoUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != myWebView) {
            // Teardown order: hide, pause, drop child views, destroy, then null the field so a
            // repeated call skips this block.
            myWebView.setVisibility(View.GONE);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        // Reset to "" so a later instance does not load the old URL.
        videoUrl = "";

    }
}
