package com.ixmerex.yijiashuo;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** WebView as the platform has it for apps targeting 18 and above: a call from any thread but the main one throws. */
@Implements(WebView.class)
public class MainThreadWebView extends ShadowWebView {
    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        checkThread();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        checkThread();
        return super.canGoBack();
    }
}
