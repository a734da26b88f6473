/*
 * Robolectric tests of the general web container WebViewActy and the screens its JavaScriptBridge
 * opens. Each test opens the container with a mode number under NORMAL_WEBVIEW_COSTANT, usually
 * with a URL, then acts as the page by calling the bridge registered as "bridge" or the shadow's
 * client callbacks. Results are read from the javascript: URLs the container loads to reply to the
 * page, the intents it starts, the broadcasts it sends, and its dialogs, toasts and clipboard.
 * Helpers hide the plumbing: open builds the intent, signIn registers a user and stores its
 * credentials in HttpProxy, network fakes the connection, png writes an image where the camera or
 * crop step would, and sent and field read results.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.DateUtils;
import com.talterel.android.util.Utils;
import com.talterel.android.widget.StepShareBoard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer;

import static org.junit.Assert.*;

/** The general web container WebViewActy, its JavaScript bridge, and the web screens built the same way. */
public class WebContainerTest extends AppTest {
    /**
     * The fragment names the property-detail route with buildId=3. Opened in mode 7 with this URL,
     * the container shows the right nav button checked below.
     */
    private static final String BUILD_PAGE = "https://www.portal.example/img/YJPersonal/index.html#YJ_louPanDetail?userFrom=1&buildId=3";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A null url or title leaves that extra out, so the container falls back to the mode's
     * default. For example, open(3, null, null) loads the phone-recharge bill page, as the error
     * test checks.
     */
    private static WebViewActy open(int mode, String url, String title) {
        Intent intent = new Intent(app(), WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", mode);
        if (url != null) intent.putExtra("APP_OTHER_NUM_URL", url);
        if (title != null) intent.putExtra("APP_OTHER_NUM_URL_TITLE", title);
        return launch(intent);
    }

    private static ShadowWebView web(Activity a) {
        return Shadows.shadowOf((WebView) a.findViewById(R.id.acty_webview));
    }

    /**
     * The interface is looked up afresh on each call because a refresh registers a new bridge
     * object.
     */
    private static JavaScriptBridge bridge(Activity a) {
        return (JavaScriptBridge) web(a).getJavascriptInterface("bridge");
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.pagehead_tv_pagetitle)).getText().toString();
    }

    /**
     * Returns the server-side user so tests can check what the app sent to it, such as steps.
     */
    private static BackendServer.User signIn(String phone) {
        BackendServer.User u = server.addUser(phone, "pw1234");
        HttpProxy.set_account(u.phone);
        HttpProxy.set_token(u.token);
        return u;
    }

    /** The phone's network (Robolectric's default one counts as 2G, which the poster refuses). */
    private static void network(int type, int subtype) {
        // Both the detailed state and the state are CONNECTED. TYPE_MOBILE with NETWORK_TYPE_LTE
        // passes the poster's check, and TYPE_WIFI with subtype 0 is reported to the page as
        // "wifi".
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED));
    }

    private static File png(File file) throws Exception {
        // Creates any missing parent directories, then writes a 40x30 ARGB PNG. PNG is lossless,
        // so the quality value has no effect. Returns the same file so callers can build a Uri
        // from it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void eachRequestedModeLoadsItsPageWithItsTitle() {
        String site = "https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/";
        // A TreeMap walks the modes in ascending order, so the first failing mode is the same on
        // every run.
        Map<Integer, String[]> modes = new TreeMap<>();
        modes.put(1, new String[]{site + "sendMessage/appsendMessageList.html", "点点赚"});
        modes.put(3, new String[]{site + "index.html?#YJ_chongZhiDetail", "手机充值账单"});
        modes.put(5, new String[]{site + "index.html?#YJ_1jiFenXiaoLian", "分销链"});
        modes.put(6, new String[]{site + "index.html?#YJ_myTuiGuang", "我的推广"});
        modes.put(7, new String[]{BUILD_PAGE, "楼盘详情"});
        modes.put(8, new String[]{site + "index.html#YJ_myYJ", "赚吧"});
        modes.put(9, new String[]{site + "kaijiang/list.html", "红包抽奖"});
        // Mode 10 is given an empty title, and the head bar is expected to show exactly that.
        modes.put(10, new String[]{"https://www.portal.example/img/order.html", ""});
        for (Map.Entry<Integer, String[]> mode : modes.entrySet()) {
            WebViewActy a = open(mode.getKey(), mode.getValue()[0], mode.getValue()[1]);
            assertEquals(mode.getValue()[0], web(a).getLastLoadedUrl());
            assertEquals(mode.getValue()[1], title(a));
        }
        // a coupon page has the wallet's head bar
        WebViewActy coupon = open(7, "https://www.portal.example/img/newCoupon/getSuccess.html", "卡券");
        // The screen dump has to name pagehead_btn_pageback_img, the wallet-style back image.
        assertTrue(screen(coupon).contains("pagehead_btn_pageback_img"));
    }

    @Test
    public void thePageSetsTheTitleAndTheBackButtonFollowsItsHistory() {
        WebViewActy a = open(7, "https://www.portal.example/img/act.html", null);
        WebView view = a.findViewById(R.id.acty_webview);
        // Progress below 100 shows the head progress bar, and 100 hides it.
        web(a).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_head_progressbar).getVisibility());
        web(a).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, a.findViewById(R.id.page_head_progressbar).getVisibility());
        web(a).getWebChromeClient().onReceivedTitle(view, "活动");
        waitFor(() -> true);
        assertEquals("活动", title(a));
        // A bridge setTitle replaces the title the page reported, after waitFor runs it.
        bridge(a).setTitle("活动详情", "", "");
        waitFor(() -> true);
        assertEquals("活动详情", title(a));
        // With history, back calls goBack once and also loads the page's YJSay.goBack hook.
        // Without history, back finishes the activity.
        web(a).setCanGoBack(true);
        a.findViewById(R.id.pagehead_btn_pageback).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertEquals("javascript:YJSay.goBack();", web(a).getLastLoadedUrl());
        web(a).setCanGoBack(false);
        a.findViewById(R.id.pagehead_btn_pageback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anErrorShowsTheErrorPageAndRefreshLoadsAgain() {
        WebViewActy a = open(3, null, null);
        WebView view = a.findViewById(R.id.acty_webview);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        web(a).getWebViewClient().onReceivedError(view, -2, "host lookup", web(a).getLastLoadedUrl());
        View error = a.findViewById(R.id.network_error_page);
        assertEquals(View.VISIBLE, error.getVisibility());
        JavaScriptBridge before = bridge(a);
        a.findViewById(R.id.page_fresh_btn).performClick();
        assertEquals(View.GONE, error.getVisibility());
        // A reference comparison: refresh must register a new bridge object.
        assertTrue(before != bridge(a));
        assertEquals("https://www.h5-site.example/h5/v1.4.7/img/YJPersonal/index.html?#YJ_chongZhiDetail", web(a).getLastLoadedUrl());
        // back_to_pre on the error page closes the container.
        a.findViewById(R.id.back_to_pre).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBuildPageReachesThePageFromItsBridgeThreadAndChatsOnlyForAUser() {
        WebViewActy a = open(7, BUILD_PAGE, "楼盘详情");
        // A real WebView calls JavaScript interface methods off the main thread, so these calls go
        // through fromPage. Their replies still end up loaded into the view.
        fromPage(() -> bridge(a).sendLocationInfoToNative("", "", ""));
        assertEquals("javascript:sendLocationInfoToNative();", web(a).getLastLoadedUrl());
        web(a).setCanGoBack(true);
        fromPage(() -> bridge(a).goBack("", "", ""));
        assertEquals("javascript:YJSay.goBack();", web(a).getLastLoadedUrl());
        // With no user info model, sendMessage starts nothing.
        LoginPrensenter.setUserInfoModel(null); // a guest has no chat account
        fromPage(() -> bridge(a).sendMessage("老周", "", "13800001187"));
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        BackendServer.User u = signIn("13900000187");
        // Once a user model is set, the chat screen's userId is the "yjs" prefix plus the phone
        // the page passed, not the signed-in user's.
        LoginPrensenter.setUserInfoModel(new UserInfoModel("", 1, "0", 1, u.name, 1, "0", "", "yjs" + u.phone, "0", u.phone));
        fromPage(() -> bridge(a).sendMessage("老周", "", "13800001187"));
        assertEquals("yjs13800001187", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void headBarButtonsRunWhatThePageAsks() {
        WebViewActy build = open(7, BUILD_PAGE, "楼盘详情");
        // The build page's right nav button calls the page's sendLocationInfoToNative.
        assertEquals(View.VISIBLE, build.findViewById(R.id.pagehead_tv_right_nav).getVisibility());
        build.findViewById(R.id.pagehead_tv_right_nav).performClick();
        assertEquals("javascript:sendLocationInfoToNative();", web(build).getLastLoadedUrl());
        // (the coupon share button that CardShareRightTopBtn shows is ShareTest's)
        // the right button of a mode-10 page runs the function the page names, until the page hides it
        WebViewActy order = open(10, "https://www.portal.example/img/order.html", null);
        // The JSON gives the button's text and funcName. A click then loads javascript:funcName();
        // until hideRightTopBtn hides the button.
        bridge(order).showRightTopBtn("{\"text\":\"规则\",\"funcName\":\"showRule\"}", "", "");
        waitFor(() -> true);
        TextView right = order.findViewById(R.id.pagehead_tv_right);
        assertEquals("规则", right.getText().toString());
        right.performClick();
        assertEquals("javascript:showRule();", web(order).getLastLoadedUrl());
        bridge(order).hideRightTopBtn("", "", "");
        waitFor(() -> true);
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void telMailSmsAndGeoLinksOpenTheirApps() {
        WebViewActy a = open(7, "https://www.portal.example/img/contact.html", null);
        WebView view = a.findViewById(R.id.acty_webview);
        // Each scheme is handled by the container: it returns true and starts ACTION_VIEW with the
        // link unchanged as data.
        for (String link : new String[]{"tel:4008001234", "mailto:a@b.example", "smsto:10086", "geo:30.5,114.3"}) {
            assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, link));
            Intent sent = started(a);
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(link, sent.getDataString());
        }
        // An https link returns false, so the web view loads it itself.
        assertFalse(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.portal.example/img/next.html"));
    }

    @Test
    public void anInputFileGetsThePickedPicture() {
        WebViewActy a = open(7, "https://www.portal.example/img/renzheng.html", null);
        WebView view = a.findViewById(R.id.acty_webview);
        // A one-slot array holds the callback's result because the lambda cannot assign to a local
        // variable.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        // The params are null, and the container still starts an ACTION_CHOOSER intent.
        web(a).getWebChromeClient().onShowFileChooser(view, callback, null);
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked Uri from the result data reaches the page's callback as a one-element array.
        Shadows.shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);
    }

    @Test
    public void posterSharesReturnToThePageAndThePasscodeIsCopied() {
        // Mobile LTE, so the poster is not refused as it is on the default 2G network.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        WebViewActy a = open(7, "https://www.portal.example/img/active.html", null);
        // A non-empty haiBaoPath under a non-passcode name opens the poster preview screen.
        bridge(a).transmitNew("{\"type\":\"3\",\"name\":\"海报\",\"activeId\":\"21\",\"transUrl\":\"https://www.portal.example/a?id=21\","
                + "\"transComment\":\"\",\"transSuccess\":\"zfOk\",\"haiBaoPath\":\"https://www.portal.example/img/post.html\"}");
        Intent poster = started(a);
        assertEquals(PostPreviewActivity.class.getName(), poster.getComponent().getClassName());
        // the poster shared, or posted to the friend circle: the page hears of it
        Shadows.shadowOf(a).receiveResult(poster, 1003, new Intent().putExtra("type", "3").putExtra("buildid", "21").putExtra("transSuccess", "zfOk"));
        assertEquals("javascript:zfOk(21,3);", web(a).getLastLoadedUrl());
        // Result code 1002 yields transmitToYJFriend(type,buildid,'',"image"). This result intent
        // has no type, so the 3 comes from the earlier transmitNew data.
        Shadows.shadowOf(a).receiveResult(poster, 1002, new Intent().putExtra("POSTVIEW_IMAGE_URL", "i.jpg").putExtra("POSTVIEW_BUILD_ID", "21"));
        assertEquals("javascript:transmitToYJFriend(3,21,'',\"i.jpg\");", web(a).getLastLoadedUrl());
        // the passcode poster copies the passcode for WeChat, which is not installed here
        bridge(a).transmitNew("{\"type\":\"3\",\"name\":\"口令赚钱\",\"activeId\":\"22\",\"transUrl\":\"u\",\"transComment\":\"￥K22￥\",\"haiBaoPath\":\"p\"}");
        waitFor(() -> true);
        assertEquals("￥K22￥", ClipBoardUtil.paste(a));
        assertEquals("￥K22￥", Constants.WECHAT_PAST_CONTENT);
        // The static is reset so later tests do not see this passcode.
        Constants.WECHAT_PAST_CONTENT = "";
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theWuFuPhotoIsTakenUploadedAndHandedToThePage() throws Exception {
        signIn("13900000071");
        WebViewActy a = open(7, "https://www.portal.example/img/jiwufu.html", null);
        // Denying first forces takePicture to request the permission. The grant is then delivered
        // by hand because Robolectric does not call onRequestPermissionsResult.
        Shadows.shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        bridge(a).takePicture("showWufu", "", "");
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(Shadows.shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = started(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result has null data, so the photo is read from temp.png in external
        // storage, written here before the result arrives.
        png(new File(Environment.getExternalStorageDirectory(), "temp.png"));
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> web(a).getLastLoadedUrl().startsWith("javascript:showWufu("));
        // Escaped slashes are undone before comparing. The page gets the uploaded image's URL
        // under the server's /img/upload/ path.
        assertTrue(web(a).getLastLoadedUrl().replace("\\/", "/").startsWith("javascript:showWufu(\"" + server.baseUrl() + "/img/upload/"));
    }

    @Test
    public void theWuFuPhotoReachesThePageRecreatedWhileTheCameraWasInFront() throws Exception {
        signIn("13900000078");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A controller is kept so the activity can be recreated while the camera intent is
        // pending.
        ActivityController<WebViewActy> controller = Robolectric.buildActivity(WebViewActy.class, new Intent(app(), WebViewActy.class)
                .putExtra("NORMAL_WEBVIEW_COSTANT", 7).putExtra("APP_OTHER_NUM_URL", "https://www.portal.example/img/jiwufu.html")).setup();
        bridge(controller.get()).takePicture("showWufu", "", "");
        Intent camera = started(controller.get());
        png(new File(Environment.getExternalStorageDirectory(), "temp.png"));
        // recreate replaces the activity. The result goes to the new instance, which still has to
        // call showWufu with the uploaded URL.
        WebViewActy a = controller.recreate().get();
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> web(a).getLastLoadedUrl().replace("\\/", "/").startsWith("javascript:showWufu(\"" + server.baseUrl() + "/img/upload/"));
    }

    @Test
    public void theWuFuShareIsPreparedWithoutTouchingTheTitle() throws Exception {
        WebViewActy a = open(7, "https://www.portal.example/img/jiwufu.html", null);
        bridge(a).setTitle("集五福", "", "");
        // The link is percent-encoded here, and the share content stores it decoded. The title set
        // just before must stay as it was.
        bridge(a).newTransmit("{\"type\":\"10\",\"link\":\"https%3A%2F%2Fwww.portal.example%2Fwufu%3Fid%3D8\",\"activeId\":\"8\","
                + "\"imgUrl\":\"\",\"title\":\"我集齐了五福\",\"desc\":\"一起来\"}", "", "");
        waitFor(() -> true);
        assertEquals("集五福", title(a));
        // The share content is a private field, so it is read by reflection.
        Object content = field(a, "content");
        assertEquals("我集齐了五福", field(content, "title"));
        assertEquals("https://www.portal.example/wufu?id=8", field(content, "url"));
    }

    @Test
    public void theStepGameReportsTheStepsAndShares() {
        BackendServer.User u = signIn("13900000072");
        Shadows.shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // The step database is created before the two rows, one for today and one for yesterday,
        // are inserted.
        DbUtils.createDb(app(), "jingzhi");
        for (String[] day : new String[][]{{DateUtils.getDay(), "4321"}, {DateUtils.getBeforeDay(), "1234"}}) {
            StepData data = new StepData();
            data.setToday(day[0]);
            data.setStep(day[1]);
            DbUtils.insert(data);
        }
        WebViewActy a = open(7, "https://www.portal.example/img/StepHouse.html", null);
        bridge(a).uploadStep("", "", "");
        // uploadStep sends both days to the server keyed by ISO date, and hands today's count to
        // the page through getInfoDetail.
        waitFor(() -> "4321".equals(u.steps.get(LocalDate.now().toString())));
        assertEquals("1234", u.steps.get(LocalDate.now().minusDays(1).toString()));
        assertEquals("javascript:getInfoDetail(\"4321\");", web(a).getLastLoadedUrl());
        bridge(a).shareStep("https://www.portal.example/img/StepHouse.html?share=1", "", "");
        waitFor(() -> true);
        // shareStep opens a StepShareBoard popup.
        assertTrue(Shadows.shadowOf(app()).getLatestPopupWindow() instanceof StepShareBoard);
    }

    @Test
    public void aNewStepBackgroundIsPickedCroppedUploadedAndHandedToThePage() throws Exception {
        signIn("13900000077");
        WebViewActy a = open(7, "https://www.portal.example/img/StepHouse.html", null);
        // changeBg shows a dialog whose album_photo choice starts ACTION_PICK.
        bridge(a).changeBg("", "", "");
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.album_photo).performClick();
        Intent album = started(a);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = png(new File(app().getCacheDir(), "picked.png"));
        // The picked file's Uri comes back, and the container then starts a crop intent.
        Shadows.shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result also has null data, so the image uploaded is temp.jpg in
        // Constants.IMAGE_SAVE_DIR, written here first.
        png(new File(Constants.IMAGE_SAVE_DIR, "temp.jpg"));
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> web(a).getLastLoadedUrl().startsWith("javascript:changeStepBg("));
        assertTrue(web(a).getLastLoadedUrl().replace("\\/", "/").startsWith("javascript:changeStepBg(\"" + server.baseUrl() + "/img/upload/"));
    }

    @Test
    public void aPropertyShowsOnTheMapAndNavigatesByTheChosenApp() {
        WebViewActy a = open(7, BUILD_PAGE, "楼盘详情");
        // The first argument is latitude and longitude joined by '&'. The map screen it opens must
        // show the name, the address and the latitude.
        bridge(a).setLocation("30.52&114.31", "江景楼盘", "江滨路1号");
        Intent map = started(a);
        String shown = screen(launch(map));
        assertTrue(shown, shown.contains("江景楼盘") && shown.contains("江滨路1号") && shown.contains("30.52"));
        String guide = "{\"latitude\":\"30.52\",\"longitude\":\"114.31\",\"salesAddress\":\"江滨路1号\"}";
        // The JSON gives the destination. The first navigation choice starts RoutePlanningActy
        // with ENDLAT and ENDLON parsed as doubles.
        bridge(a).guideFunction(guide, "", "");
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_gaode_map_nav).performClick();
        Intent route = started(a);
        assertEquals(RoutePlanningActy.class.getName(), route.getComponent().getClassName());
        assertEquals(30.52, route.getDoubleExtra("ENDLAT", 0), 0);
        assertEquals(114.31, route.getDoubleExtra("ENDLON", 0), 0);
        // guideFunction is called again to get a fresh choice dialog. The second choice gives the
        // not-installed toast here.
        bridge(a).guideFunction(guide, "", "");
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_baidu_map_nav).performClick();
        assertEquals(a.getString(R.string.baidu_is_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the class of the next started intent and, when key is non-null, one of its extras.
     * Returns the intent so callers can check more or launch it.
     */
    private static Intent opens(Activity from, Class<?> screen, String key, Object value) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (key != null) assertEquals(value, intent.getExtras().get(key));
        return intent;
    }

    @Test
    public void bridgeCallsOpenNativeAndWebScreensWithTheirExtras() {
        BackendServer.User u = signIn("13900000073");
        LoginPrensenter.setUserInfoModel(new UserInfoModel("", 1, "0", 1, u.name, 1, "0", "", "yjs" + u.phone, "0", u.phone));
        WebViewActy a = open(7, "https://www.portal.example/img/index.html", null);
        JavaScriptBridge b = bridge(a);
        b.goToZhuanBa("", "", "");
        opens(a, WebViewActy.class, "NORMAL_WEBVIEW_COSTANT", 8);
        b.changPageToActiveContent("https://www.portal.example/img/act/9.html", "", "");
        opens(a, WebViewActy.class, "APP_OTHER_NUM_URL", "https://www.portal.example/img/act/9.html");
        b.gotoNewPage("{\"url\":\"https://www.portal.example/img/new.html\",\"name\":\"新业务\"}", "", "");
        assertEquals("新业务", opens(a, WebViewActy.class, "APP_OTHER_NUM_URL", "https://www.portal.example/img/new.html")
                .getStringExtra("APP_OTHER_NUM_URL_TITLE"));
        // The distribution-chain page URL maps to mode 5, the same pairing as in the modes table.
        b.gotoADPage("https://www.portal.example/img/YJPersonal/index.html#YJ_1jiFenXiaoLian", "", "");
        opens(a, WebViewActy.class, "NORMAL_WEBVIEW_COSTANT", 5);
        b.goToNextVC("designer", "https://www.app.example/h5/v1.4.7/img/act/FaXian/case.html", "");
        String next = "https://www.app.example/h5/v1.4.7/img/act/FaXian/case.html";
        // goToNextVC with "designer" opens WebViewSingleFindTintActy, which, once launched, loads
        // the URL it was given.
        assertEquals(next, web(launch(opens(a, WebViewSingleFindTintActy.class, "WEBVIEW_FIND_CENTER_NEXT_URL", next))).getLastLoadedUrl());
        b.gotoStepPage("https://www.portal.example/img/StepHouse.html", "", "");
        opens(a, StepWebViewActy.class, "WEBVIEW_ONEINDIANA_URL", "https://www.portal.example/img/StepHouse.html");
        b.showImage("https://www.portal.example/img/p.png", "", "");
        opens(a, ShowImageActy.class, "imageurl", "https://www.portal.example/img/p.png");
        b.gotoCouponPage("{\"id\":\"5\",\"buildId\":\"9\"}", "", "");
        opens(a, CouponDetailActy.class, null, null);
        // gotoCouponPage passes its id and buildId through static Constants, not extras, so no
        // extra is checked.
        assertEquals("5", Constants.COUPON_ID);
        assertEquals("9", Constants.COUPON_BUILD);
        b.scanQRCode("", "", "");
        opens(a, CaptureActy.class, "FONT_PAGE_CAREMA", false);
        b.chongzhi("", "", "");
        opens(a, MobileRechangeActy.class, null, null);
        b.goToUserInfo("", "", "");
        opens(a, UserInfoActy.class, null, null);
        b.gotoRNCPPacketPage("");
        opens(a, CouponListActy.class, null, null);
        b.gotoRNDistributionPage("", "", "");
        opens(a, ThreeDistributionActy.class, null, null);
        b.gotoAdvance("", "", "");
        String withdrawal = screen(launch(opens(a, WithdrawalsActy.class, null, null)));
        // The withdrawal screen's text must carry routeName=Withdrawals and the signed-in phone as
        // userId.
        assertTrue(withdrawal, withdrawal.contains("routeName=Withdrawals") && withdrawal.contains("userId=" + u.phone));
        b.callTel("4008001234", "", "");
        assertEquals("tel:4008001234", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeKeepsTheTokenStorageAndAlarms() {
        BackendServer.User u = signIn("13900000074");
        network(ConnectivityManager.TYPE_WIFI, 0);
        WebViewActy a = open(7, "https://www.portal.example/img/index.html", null);
        JavaScriptBridge b = bridge(a);
        // getToken answers synchronously with the stored token, and the storage calls round-trip a
        // value by key.
        assertEquals(u.token, b.getToken("", "", ""));
        b.nativeStorageSetItem("activeUrl", "https://www.portal.example/img/act/9.html", "");
        assertEquals("https://www.portal.example/img/act/9.html", b.nativeStorageGetItem("activeUrl", "", ""));
        b.getConnectionType("", "", "");
        waitFor(() -> true);
        // The connection type is sent back through YJSay.setConnectionType as "wifi" for the Wi-Fi
        // network set above.
        assertEquals("javascript:YJSay.setConnectionType(\"wifi\");", web(a).getLastLoadedUrl());
        // alarmMe takes an id, a delay in ms and a URL. getAlarmList joins the ids in call order
        // as "12,1".
        b.alarmMe("12", 3600000L, "https://www.portal.example/img/act/12.html");
        b.alarmMe("1", 7200000L, "https://www.portal.example/img/act/1.html");
        assertEquals("12,1", b.getAlarmList("", "", ""));
        Intent alarm = sent("alert_tip");
        assertEquals(1, alarm.getIntExtra("id", 0));
        assertEquals("https://www.portal.example/img/act/1.html", alarm.getStringExtra("extraUrl"));
        // The last alert_tip broadcast is for id 1. Its clockTime is now plus the delay minus
        // 300000 ms: 7200000 - 300000 = 6900000 ms ahead, with 5000 ms of slack.
        assertEquals(System.currentTimeMillis() + 7200000L - 300000L, alarm.getLongExtra("clockTime", 0), 5000);
    }

    @Test
    public void bridgeSignsInAndOutAndClosesAfterTheRealNameCheck() {
        signIn("13900000075");
        WebViewActy a = open(7, "https://www.portal.example/img/index.html", null);
        bridge(a).login("", "", "");
        opens(a, UserLoginActy.class, null, null);
        // A second user is signed in so reLogin has a token to clear.
        signIn("13900000076");
        bridge(a).reLogin("", "", "");
        Intent login = opens(a, UserLoginActy.class, null, null);
        // reLogin opens the login screen as a new task, clearing the old one, and empties the
        // stored token.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Utils.isEmpty(HttpProxy.get_token()));
        // the real-name pages report their result, and the container closes
        WebViewActy renzheng = open(7, "https://www.portal.example/img/renzheng.html", null);
        // Status 2 from the real-name page finishes the container and broadcasts that status under
        // SHIMING_RENZHENG_NOTIFY_VALUE.
        bridge(renzheng).backToPreWebview("{\"status\":\"2\"}", "", "");
        waitFor(() -> true);
        assertTrue(renzheng.isFinishing());
        assertEquals("2", sent("SHIMING_RENZHENG_NOTIFY").getStringExtra("SHIMING_RENZHENG_NOTIFY_VALUE"));
    }

    /** The last broadcast of this action. */
    private static Intent sent(String action) {
        // Scans every broadcast and keeps the last match, so it returns null when none has this
        // action.
        Intent last = null;
        for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
