/*
 * Checks each share path of the app against a simulated WeChat. A page's script calls one of the
 * JavaScript bridges, or a share board or dialog is tapped. The intent sent to WeChat's package is
 * then read back into a SendMessageToWX request, so scene, link, title and description can be
 * checked. WeChat counts as installed only after installWeChat registers its package, so several
 * tests run a path twice: first expecting no intent, then exactly one. Poster paths rely on the
 * DrawnPage shadow to give the WebView a size and a picture to capture, and their outcome reaches
 * the asking page as a javascript: URL it loads.
 */
package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ixmerex.yijiashuo.acty.BridgeWebViewActy;
import com.ixmerex.yijiashuo.acty.KoulingActy;
import com.ixmerex.yijiashuo.acty.PostPreviewActivity;
import com.ixmerex.yijiashuo.acty.PostPreviewActy;
import com.ixmerex.yijiashuo.acty.StepWebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.acty.WebViewSysMissionActy;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeOnediana;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeSysMission;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Sharing: the share boards, the hand-over to WeChat's open SDK, the poster pages and the passcode page. */
@Config(shadows = ShareTest.DrawnPage.class)
public class ShareTest extends AppTest {

    /** The passcode boards mark their copied text as the app's own (kept for the app's life): cleared for the next test. */
    @After
    public void forgetCopiedText() {
        Constants.WECHAT_PAST_CONTENT = "";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a package named com.tencent.mm with the shadow package manager. The app's
     * installed check and the intents aimed at that package both rely on this.
     */
    private static void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /** A phone on 4G (the poster pages share only on a good network). */
    private static void onLte() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network of subtype LTE, marked available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /** The web engine's part: the page takes the space it is given and draws as a picture (Robolectric's WebView does neither). */
    @Implements(WebView.class)
    public static class DrawnPage extends ShadowWebView {
        @ForType(View.class)
        interface AsAView {
            @Direct
            void onMeasure(int width, int height);

            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @RealObject
        private WebView real;

        @Implementation
        protected void onMeasure(int width, int height) {
            reflector(AsAView.class, real).onMeasure(width, height);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(AsAView.class, real).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected Picture capturePicture() {
            // A 300x500 picture filled red, so a capture of the page yields non-empty image data,
            // which the poster tests check.
            Picture picture = new Picture();
            picture.beginRecording(300, 500).drawColor(Color.RED);
            picture.endRecording();
            return picture;
        }
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.acty_webview));
    }

    /** The page finishes loading, as the WebView reports it. */
    private static void loaded(Activity a) {
        WebView view = a.findViewById(R.id.acty_webview);
        // Both callbacks are fired by hand with the last URL the page loaded, since Robolectric
        // loads nothing. Code waiting for the finish event moves on after this.
        web(a).getWebViewClient().onPageStarted(view, web(a).getLastLoadedUrl(), null);
        web(a).getWebViewClient().onPageFinished(view, web(a).getLastLoadedUrl());
    }

    /** The intents that went to WeChat since the last look (the open SDK starts WeChat's entry screen with a request). */
    private static List<Intent> toWeChat() {
        List<Intent> out = new ArrayList<>();
        // Drains the whole queue of started activities. Intents for other packages are read and
        // dropped here, so later checks no longer see them.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) out.add(i);
        }
        return out;
    }

    private static Intent nextToWeChat() {
        List<Intent> got = new ArrayList<>();
        // Ends as soon as at least one WeChat intent has been collected. Exactly one must have
        // come, so two queued together fail the check.
        waitFor(() -> got.addAll(toWeChat()) || !got.isEmpty());
        assertEquals(1, got.size());
        return got.get(0);
    }

    /** Waits for the share request sent to WeChat and reads it back as WeChat would. */
    private static SendMessageToWX.Req sent() {
        Intent i = nextToWeChat();
        // A share request targets WeChat's entry activity. Opening WeChat or the image share
        // screen use other classes and are checked with nextToWeChat instead.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", i.getComponent().getClassName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the intent's extras, as the receiving side does. Every share
        // read this way must carry a thumbnail.
        req.fromBundle(i.getExtras());
        assertTrue(req.message.thumbData.length > 0);
        return req;
    }

    private static String link(SendMessageToWX.Req req) {
        // Only for link shares: an image share's media object is not a WXWebpageObject, and the
        // cast would fail.
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    private static PopupWindow board() {
        // Waits until the latest popup exists and is showing, then returns that popup.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when no clip is set.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private static WebViewActy page(String url) {
        // Opens WebViewActy in mode 7 with the page URL as an extra. The share tests reach that
        // page's bridge through it.
        return launch(new Intent(app(), WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", 7).putExtra("APP_OTHER_NUM_URL", url));
    }

    @Test
    public void aWebPageSharesItsLinkToWeChatFriendsAndTellsThePage() {
        installWeChat();
        WebViewActy a = page("https://www.app.example/act/5.html");
        ((JavaScriptBridge) web(a).getJavascriptInterface("bridge")).transmitNew("{\"name\":\"微信好友\",\"transTitle\":\"春季活动\","
                + "\"transDesc\":\"福利享不停\",\"transUrl\":\"https://www.app.example/s/5\",\"buildId\":\"5\",\"transComment\":\"\","
                + "\"transSuccess\":\"zfOk\",\"type\":\"5\",\"activeId\":\"42\"}");
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://www.app.example/s/5", link(req));
        assertEquals("春季活动", req.message.title);
        assertEquals("福利享不停", req.message.description);
        // The page is told by loading its success function with activeId and type: activeId 42 and
        // type "5" give javascript:zfOk(42,5);.
        waitFor(() -> "javascript:zfOk(42,5);".equals(web(a).getLastLoadedUrl()));
    }

    @Test
    public void passcodeEarningCopiesTheCommentAndOpensWeChatOrSaysItIsNotInstalled() {
        WebViewActy a = page("https://www.app.example/act/6.html");
        JavaScriptBridge b = (JavaScriptBridge) web(a).getJavascriptInterface("bridge");
        // Passcode earning copies transComment and only opens WeChat, with no share request.
        String share = "{\"name\":\"口令赚钱\",\"transComment\":\"￥K6￥\",\"buildId\":\"6\",\"transTitle\":\"t\",\"transDesc\":\"d\",\"transUrl\":\"u\",\"type\":\"5\"}";
        b.transmitNew(share);
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // The copy happens even when WeChat is missing.
        assertEquals("￥K6￥", clip());
        assertTrue(toWeChat().isEmpty());

        installWeChat();
        b.transmitNew(share);
        // With WeChat present, the same call opens its launcher screen.
        assertEquals("com.tencent.mm.ui.LauncherUI", nextToWeChat().getComponent().getClassName());
    }

    @Test
    public void theJsBridgePageSharesToWeChatFriendsAndIsAnswered() throws Exception {
        installWeChat();
        signIn("13822220006", "pw1234");
        BridgeWebViewActy a = launch(new Intent(app(), BridgeWebViewActy.class)
                .putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/app/v1.4.7/ShoppingMall"));
        BridgeWebView view = a.findViewById(R.id.acty_bridge_webview);
        JSONObject message = new JSONObject().put("handlerName", "share").put("callbackId", "js_cb_1")
                .put("data", "{\"transTitle\":\"代言人\",\"transDesc\":\"d\",\"transUrl\":\"https://www.app.example/d/1\",\"type\":\"3\"}");
        // Delivers the message the way the jsbridge library's script does: a URL made of the
        // MESSAGE_URL prefix and the URL-encoded JSON. Its data field is itself a JSON string.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BridgeWebView.MESSAGE_URL + Uri.encode(message.toString()));
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://www.app.example/d/1", link(req));
        // The handler answers on the callbackId by loading a script that carries responseData
        // success.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"responseData\":\"success\""));
    }

    @Test
    public void couponBoardSharesToMomentsOrHandsOnToThePersonalCentre() {
        installWeChat();
        WebViewActy a = page("https://www.app.example/coupon.html");
        JavaScriptBridge b = (JavaScriptBridge) web(a).getJavascriptInterface("bridge");
        // Stores the share for the head's share button. The two trailing arguments are passed
        // empty.
        b.CardShareRightTopBtn("{\"transTitle\":\"红包券\",\"transDesc\":\"领券\",\"transUrl\":\"https://www.app.example/c/9\",\"type\":\"11\"}", "", "");
        waitFor(() -> true);
        a.findViewById(R.id.pagehead_tv_right_share).performClick();
        // wechat_circle shares to the timeline scene, and a success toast follows.
        dialogWith(R.id.wechat_circle).findViewById(R.id.wechat_circle).performClick();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://www.app.example/c/9", link(req));
        assertEquals("红包券", req.message.title);
        waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.pagehead_tv_right_share).performClick();
        // circle_layout sends nothing to WeChat. It hands over to the page by loading its
        // transmitToYJPersonalForNative function.
        dialogWith(R.id.circle_layout).findViewById(R.id.circle_layout).performClick();
        assertEquals("javascript:transmitToYJPersonalForNative();", web(a).getLastLoadedUrl());
    }

    @Test
    public void stepBoardSharesTheStepPageOnceWeChatIsThereAndCancelClosesIt() {
        StepWebViewActy a = launch(new Intent(app(), StepWebViewActy.class)
                .putExtra("WEBVIEW_ONEINDIANA_URL", "https://www.app.example/h5/v1.4.7/img/act/StepHouse/index.html"));
        JavaScriptBridgeOnediana b = (JavaScriptBridgeOnediana) web(a).getJavascriptInterface("bridge");
        b.shareStep("https://www.app.example/step/share", "步步夺房", "我今天走了1234步");
        // Without WeChat this tap sends nothing.
        board().getContentView().findViewById(R.id.wechat).performClick();
        assertTrue(toWeChat().isEmpty());

        installWeChat();
        b.shareStep("https://www.app.example/step/share", "步步夺房", "我今天走了1234步");
        board().getContentView().findViewById(R.id.wechat).performClick();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://www.app.example/step/share", link(req));
        assertEquals("我今天走了1234步", req.message.description);

        // A third share is cancelled: the board closes and no intent follows.
        b.shareStep("https://www.app.example/step/share", "步步夺房", "又走了");
        PopupWindow again = board();
        again.getContentView().findViewById(R.id.cancle).performClick();
        assertFalse(again.isShowing());
        waitFor(() -> true);
        assertTrue(toWeChat().isEmpty());
    }

    /** A page shares a poster (type 3): the page that asks and the poster preview it starts. */
    private static WebViewActy posterAsked(String name, String phone) throws Exception {
        // Signs in and sets a good network before the page asks, since the poster pages share only
        // on one. The name field picks the target, and haiBaoPath is the poster page that the
        // preview loads. The caller reads the preview's intent with started.
        signIn(phone, "pw1234");
        onLte();
        WebViewActy a = page("https://www.app.example/act/poster.html");
        ((JavaScriptBridge) web(a).getJavascriptInterface("bridge")).transmitNew("{\"type\":\"3\",\"name\":\"" + name + "\","
                + "\"transUrl\":\"https://www.app.example/q/7\",\"activeId\":\"7\",\"transComment\":\"\",\"transSuccess\":\"zfOk\","
                + "\"haiBaoPath\":\"https://www.app.example/poster/7.html\"}");
        return a;
    }

    /** The preview finishes with its result, which goes back to the page that started it. */
    private static void returns(WebViewActy a, Intent started, PostPreviewActivity p) {
        waitFor(p::isFinishing);
        // Robolectric does not route an activity result by itself, so the preview's result code
        // and intent are handed to the asking page by hand.
        shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void posterIsCapturedAndSharedToWeChatThenThePageIsTold() throws Exception {
        installWeChat();
        WebViewActy a = posterAsked("微信朋友圈", "13822220001");
        Intent i = started(a);
        PostPreviewActivity p = launch(i);
        // The preview loads haiBaoPath with a QR flag and the URL-encoded transUrl, e.g.
        // ?qrcode=true&qrcodeText=https%3A%2F%2Fwww.app.example%2Fq%2F7.
        assertEquals("https://www.app.example/poster/7.html?qrcode=true&qrcodeText=" + URLEncoder.encode("https://www.app.example/q/7"),
                web(p).getLastLoadedUrl());
        // The capture starts only on the finish event. The DrawnPage picture makes the image data
        // non-empty.
        loaded(p);
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        returns(a, i, p);
        // Back on the page, success calls zfOk with activeId 7 and type 3.
        assertEquals("javascript:zfOk(7,3);", web(a).getLastLoadedUrl());
    }

    @Test
    public void posterForTheFriendCircleIsUploadedAndThePageGetsItsAddress() throws Exception {
        // This target needs no WeChat: the captured poster is uploaded to the test backend, and
        // its address is passed to the page.
        WebViewActy a = posterAsked("一家说朋友圈", "13822220005");
        Intent i = started(a);
        PostPreviewActivity p = launch(i);
        loaded(p);
        returns(a, i, p);
        // JSON-escaped slashes are undone before matching. The call carries type 3, activeId 7, an
        // empty string and the upload URL with a numeric file name.
        assertTrue(web(a).getLastLoadedUrl().replace("\\/", "/").matches("javascript:transmitToYJFriend\\(3,7,'',\"http://127\\.0\\.0\\.1:\\d+/img/upload/\\d+\\.jpg\"\\);"));
        assertTrue(toWeChat().isEmpty());
    }

    @Test
    public void olderPosterPageCapturesThePosterAndPostsItToTheFriendCircle() throws Exception {
        signIn("13822220002", "pw1234");
        WebViewActy a = page("https://www.app.example/act/8.html");
        PostPreviewActy p = launch(new Intent(app(), PostPreviewActy.class).putExtra("post_info", "https://www.app.example/poster/8.html")
                .putExtra("ACTIVITY_ID", "8").putExtra("ACTIVITY_TYPE", "5").putExtra("ACTIVITY_NAME", "夏日").putExtra("WHICH_PAGE", "WEBVIEW"));
        loaded(p);
        p.findViewById(R.id.pagehead_tv_right).performClick();
        // Before the page is ready, the head button only toasts a wait message.
        assertEquals("页面正在加载，请稍等~~~", ShadowToast.getTextOfLatestToast());
        // The button is tapped again on each round of the wait until a board has opened.
        waitFor(() -> { p.findViewById(R.id.pagehead_tv_right).performClick(); return shadowOf(app()).getLatestPopupWindow() != null; });
        board().getContentView().findViewById(R.id.circle).performClick();
        waitFor(p::isFinishing);
        // The call shows up on the page opened earlier, with type 3, activity id 8, an empty
        // string and the uploaded poster's address.
        assertTrue(web(a).getLastLoadedUrl().replace("\\/", "/").matches("javascript:transmitToYJFriend\\(3,8,'',\"http://127\\.0\\.0\\.1:\\d+/img/upload/\\d+\\.jpg\"\\);"));
    }

    @Test
    public void aWebPageForwardOpensTheBoardWhoseFriendCircleGoesBackToThePage() {
        WebViewActy a = page("https://www.app.example/act/9.html");
        String link = "https://www.app.example/act/detail.html?a=1&b=2&c=3&name=夏日&by=Tom's";
        ((JavaScriptBridge) web(a).getJavascriptInterface("bridge")).transmit("https://www.app.example/t?5&&44&&" + URLEncoder.encode(link), "", "");
        board().getContentView().findViewById(R.id.circle).performClick();
        // The link comes back as the literal that JSONObject.quote gives. Its apostrophe and &
        // signs test that quoting, and the last argument is a one-element array holding an empty
        // string.
        assertEquals("javascript:transmitToYJFriend(5,44," + JSONObject.quote(link) + ",['']);", web(a).getLastLoadedUrl());
    }

    @Test
    public void passcodePageSharesItsLinkAndTellsThePage() throws Exception {
        installWeChat();
        signIn("13822220003", "pw1234");
        KoulingActy k = launch(new Intent(app(), KoulingActy.class).putExtra("PASSWORD_URL", "https://www.app.example/kouling.html"));
        // The passcode page loads the PASSWORD_URL extra as given.
        assertEquals("https://www.app.example/kouling.html", web(k).getLastLoadedUrl());
        JavaScriptBridge b = (JavaScriptBridge) web(k).getJavascriptInterface("bridge");
        String link = "https://www.app.example/act/detail.html?a=1&b=2&c=3&name=春季";
        b.transmit("https://www.app.example/t?5&&42&&" + URLEncoder.encode(link), "", "");
        board().getContentView().findViewById(R.id.wechat).performClick();
        // Confirming this dialog copies the passcode message before the share goes out.
        dialogWith(R.id.confirm).findViewById(R.id.confirm).performClick();
        // The copied text names the activity from the link's name parameter (春季) and holds a
        // passcode between ￥ signs.
        assertTrue(clip().matches("复制这条信息，打开手机一家说即可看到\\|活动--春季\\|￥\\w+￥密码口令。App下载地址:.*"));
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(link, link(req));
        // The title here is fixed, not taken from the page.
        assertEquals("1家说活动分享", req.message.title);
        // This page is told through YJSay.zhuanFa, with id 42 and type 5.
        waitFor(() -> "javascript:YJSay.zhuanFa(42,5);".equals(web(k).getLastLoadedUrl()));

        // the passcode alone: copied, the board closes, nothing goes to WeChat
        b.transmit("https://www.app.example/t?5&&43&&" + URLEncoder.encode(link), "", "");
        PopupWindow board = board();
        board.getContentView().findViewById(R.id.kouling).performClick();
        Dialog copy = dialogWith(R.id.confirm);
        // This copy dialog hides its cancel button.
        assertEquals(View.GONE, copy.findViewById(R.id.cancle).getVisibility());
        copy.findViewById(R.id.confirm).performClick();
        assertFalse(board.isShowing());
        assertTrue(toWeChat().isEmpty());
    }

    @Test
    public void missionPictureShareCountsTheTaskOnceWeChatIsThere() throws Exception {
        signIn("13822220004", "pw1234");
        WebViewSysMissionActy a = launch(new Intent(app(), WebViewSysMissionActy.class));
        JavaScriptBridgeSysMission b = (JavaScriptBridgeSysMission) web(a).getJavascriptInterface("bridge");
        // The QR link is given first; action type 7 then opens the share dialog.
        b.qrInfo("https://www.app.example/invite?u=1", "", "");
        b.actionType("7", "", "");
        dialogWith(R.id.wechat).findViewById(R.id.wechat).performClick();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat();
        // The same dialog stays open after the not-installed toast, so its wechat button is tapped
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", nextToWeChat().getComponent().getClassName());
        // The backend counts one mission share once the image share has gone out.
        waitFor(() -> server.user("13822220004").missionShares == 1);
    }
}
