/*
 * Robolectric tests that drive the web screens by launching each activity through AppTest's launch
 * helper and then playing the page's part. The tests call the shadow WebViewClient or
 * WebChromeClient callbacks, or call the JavaScript interface registered as "bridge" directly.
 * They then read back the shadow's last loaded URL, the head-bar title and the visibility of the
 * error views. A signed-in session is made by adding a user to the BackendServer and storing its
 * phone and token in HttpProxy before the screen opens. Queued work is drained with waitFor, and
 * navigation is checked through the intent the activity started.
 */
package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screens built like the general container: the JsBridge page, the wallet, the passcode page, the agreement. */
public class WebContainerPagesTest extends AppTest {
    /**
     * The shop helper loads this URL into the bridge page, and the first test checks that it
     * reaches the web view unchanged.
     */
    private static final String SHOP = "https://www.app-host.example/app/v1.4.7/ShoppingMall";

    /**
     * Casts the view with this id to WebView before taking its shadow, so an id naming any other
     * view type throws ClassCastException.
     */
    private static ShadowWebView web(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id));
    }

    /**
     * Reads the head-bar title, which both page titles and bridge setTitle calls write into.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.pagehead_tv_pagetitle)).getText().toString();
    }

    /** The page calls a native handler as the JsBridge page script does: it loads a message URL. */
    private static void call(BridgeWebView view, String handler, String data) throws Exception {
        // The message carries the handler name, its data as a string (nested JSON travels as text,
        // not as an object) and a fixed callback id for routing the reply. Uri.encode
        // percent-encodes the JSON so it survives inside the URL. The URL goes through the
        // client's shouldOverrideUrlLoading, the same entry a navigation from the page takes.
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_cb_1");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BridgeWebView.MESSAGE_URL + Uri.encode(message.toString()));
        // Runs the handler's queued work before the caller asserts on its effect.
        waitFor(() -> true);
    }

    private static BridgeWebViewActy shop(BackendServer.User me) {
        // Account and token are stored before the launch, so they are in place when the page later
        // asks for the token.
        HttpProxy.set_account(me.phone);
        HttpProxy.set_token(me.token);
        return launch(new Intent(RuntimeEnvironment.getApplication(), BridgeWebViewActy.class).putExtra("APP_OTHER_NUM_URL", SHOP));
    }

    @Test
    public void theJsBridgePageSetsItsTitleGetsTheTokenAndAsksForNotifications() throws Exception {
        BackendServer.User me = server.addUser("13900000081", "pw1234");
        BridgeWebViewActy a = shop(me);
        BridgeWebView view = a.findViewById(R.id.acty_bridge_webview);
        assertEquals(SHOP, shadowOf(view).getLastLoadedUrl());
        call(view, "setTitle", "{\"title\":\"家居商城\"}");
        assertEquals("家居商城", title(a));
        call(view, "getToken", "");
        // The reply to getToken comes back as a loaded URL, so the user's token shows up quoted as
        // responseData inside it.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"responseData\":\"" + me.token + "\""));
        // after two seconds the page is asked whether to offer the notification prompt
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // idleFor moves the main looper's clock two seconds ahead, which runs the delayed task
        // that loads the ifOpenNotify call.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("ifOpenNotify"));
        call(view, "openNotify", "");
        // The dialog that openNotify shows leads through confirm_open to the app's notification
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_open).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started(a).getAction());
        // the error page, and refresh
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", SHOP);
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_error_page).getVisibility());
        a.findViewById(R.id.page_fresh_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.network_error_page).getVisibility());
    }

    @Test
    public void theJsBridgePageCallsAddsAFriendByPhoneAndShares() throws Exception {
        BackendServer.User me = server.addUser("13900000083", "pw1234");
        BackendServer.User adviser = server.addUser("13900000084", "pw1234");
        BridgeWebViewActy a = shop(me);
        BridgeWebView view = a.findViewById(R.id.acty_bridge_webview);
        call(view, "callTel", "{\"tel\":\"4008001234\",\"headImage\":\"\",\"name\":\"王顾问\"}");
        Dialog tel = ShadowDialog.getLatestDialog();
        assertEquals("王顾问", ((TextView) tel.findViewById(R.id.my_nickname)).getText().toString());
        tel.findViewById(R.id.confirm).performClick();
        // Confirming the call dialog turns the data's tel field into a tel: URI.
        assertEquals("tel:4008001234", started(a).getDataString());

        call(view, "friendForTel", "{\"tel\":\"" + adviser.phone + "\"}");
        // The wait needs three things: the server has recorded the friendship, the newest dialog
        // has a dismiss view, and that dialog is not the call dialog still registered as latest.
        // The last condition keeps the old dialog from passing the check.
        waitFor(() -> me.friends.contains(adviser.phone) && ShadowDialog.getLatestDialog().findViewById(R.id.dissmiss_dialog) != null
                && ShadowDialog.getLatestDialog() != tel);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming the success dialog reports addFriendSuccess back to the page through a loaded
        // URL.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("addFriendSuccess"));
        // the share goes to the spokesman ShareUtil (here its passcode action, WeChat not installed)
        call(view, "share", "{\"transTitle\":\"代言人\",\"transDesc\":\"d\",\"transUrl\":\"u\",\"type\":\"1\",\"transComment\":\"￥D1￥\"}");
        // The toast is the only sign checked that the share reached the branch for a missing app,
        // so the wait polls until it appears.
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWalletPageOpensFromTheBridgeAndFollowsThePagesTitle() {
        // The wallet is reached from the bridge of an open container in mode 7 rather than by
        // launching it directly.
        WebViewActy page = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActy.class)
                .putExtra("NORMAL_WEBVIEW_COSTANT", 7).putExtra("APP_OTHER_NUM_URL", "https://www.portal.example/img/index.html"));
        ((JavaScriptBridge) web(page, R.id.acty_webview).getJavascriptInterface("bridge")).goToWollet("", "", "");
        // The wallet loads its own URL, not the container's page URL.
        MyWallertWebViewActy w = launch(started(page));
        assertEquals("https://www.wallet.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_myWollet", web(w, R.id.acty_webview).getLastLoadedUrl());
        assertEquals("我的钱包", title(w));
        JavaScriptBridge b = (JavaScriptBridge) web(w, R.id.acty_webview).getJavascriptInterface("bridge");
        // A bridge setTitle shows up only after waitFor runs the queued work.
        b.setTitle("账单明细", "", "");
        waitFor(() -> true);
        assertEquals("账单明细", title(w));
        // fill_eight shows under a sub-page title and hides again once the title is back to the
        // wallet's own.
        assertEquals(View.VISIBLE, w.findViewById(R.id.fill_eight).getVisibility());
        b.setTitle("我的钱包", "", "");
        waitFor(() -> true);
        assertEquals(View.GONE, w.findViewById(R.id.fill_eight).getVisibility());
        // With no history, the back button finishes the activity.
        w.findViewById(R.id.pagehead_btn_pageback).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void theWalletPageLoadedThroughARedirectLeavesNoLoadTimerRunning() throws Exception {
        MyWallertWebViewActy w = launch(new Intent(RuntimeEnvironment.getApplication(), MyWallertWebViewActy.class));
        WebView view = w.findViewById(R.id.acty_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Reflection reads the private timer field, which the page-load steps fill in and which
        // the activity gives no other way to reach.
        java.lang.reflect.Field timer = MyWallertWebViewActy.class.getDeclaredField("timer");
        timer.setAccessible(true);
        List<Timer> timers = new ArrayList<>();
        // Each start may put a new Timer in the field, so both are kept. Checking only the last
        // one would miss a timer left behind by the first start.
        for (int start = 0; start < 2; start++) { // a redirect starts the page twice before it finishes
            client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
            timers.add((Timer) timer.get(w));
        }
        // One finish after two starts, as a redirect produces.
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        for (Timer t : timers) { // a cancelled timer takes no more tasks, so none of them can time the page out
            // Timer.schedule throws IllegalStateException only once the timer has been cancelled,
            // so a passing check means each captured timer was cancelled.
            assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() { public void run() { } }, 0));
        }
    }

    @Test
    public void thePosterPreviewAndThePasscodePageReloadOnRefreshAfterAnError() {
        String post = "https://www.portal.example/img/post.html";
        // The poster preview takes its URL under post_info, along with activity extras. The
        // passcode page takes its URL under PASSWORD_URL. Both then go through the same steps.
        for (Intent open : new Intent[]{new Intent(RuntimeEnvironment.getApplication(), PostPreviewActy.class).putExtra("post_info", post)
                .putExtra("ACTIVITY_ID", "21").putExtra("ACTIVITY_TYPE", "3").putExtra("ACTIVITY_NAME", "微信好友"),
                new Intent(RuntimeEnvironment.getApplication(), KoulingActy.class).putExtra("PASSWORD_URL", post)}) {
            Activity p = launch(open);
            WebView view = p.findViewById(R.id.acty_webview);
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", post);
            // These pages show a dialog on error first. dlg_ok dismisses it before the error
            // layout is checked.
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            assertEquals(View.VISIBLE, p.findViewById(R.id.page_error_layout).getVisibility());
            p.findViewById(R.id.page_fresh_btn).performClick();
            assertEquals(View.GONE, p.findViewById(R.id.page_error_layout).getVisibility());
            // Refresh has to bring the web view back as well as hide the error layout, and has to
            // reload the same URL.
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(post, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void thePasscodePageTakesItsTitleFromThePage() {
        KoulingActy k = launch(new Intent(RuntimeEnvironment.getApplication(), KoulingActy.class)
                .putExtra("PASSWORD_URL", "https://www.portal.example/img/kouling.html"));
        // Before any setTitle, the head bar holds the page's default title.
        assertEquals("口令页面预览", title(k));
        ((JavaScriptBridge) web(k, R.id.acty_webview).getJavascriptInterface("bridge")).setTitle("春季看房团", "", "");
        waitFor(() -> true);
        assertEquals("春季看房团", title(k));
    }

    @Test
    public void theUserAgreementLoadsAndReloadsOnPull() {
        AppProtocolActy p = launch(new Intent(RuntimeEnvironment.getApplication(), AppProtocolActy.class));
        assertEquals("用户协议", title(p));
        // The agreement URL is only checked after the main looper has run 100 ms of delayed work.
        shadowOf(p.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowWebView web = web(p, R.id.app_protocol_webview);
        assertEquals("http://www.app.example/img/protocol.html", web.getLastLoadedUrl());
        ((WebView) p.findViewById(R.id.app_protocol_webview)).loadUrl("http://www.app.example/img/other.html");
        p.onRefresh();
        shadowOf(p.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("http://www.app.example/img/protocol.html", web.getLastLoadedUrl());
    }
}
