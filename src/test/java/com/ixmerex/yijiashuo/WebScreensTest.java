/*
 * Drives the app's web-page screens under Robolectric. Each test launches a screen with an intent
 * carrying its start URL, takes the JavaScript interface registered as "bridge" on that screen's
 * WebView, and calls bridge methods the way the page script would. It then checks the effects
 * through the WebView's last loaded URL, the page-head views, started intents, dialogs, toasts,
 * broadcasts and the server object's per-user records. The page and bridge helpers expect every
 * screen to hold its WebView at R.id.acty_webview. Tests that need a user call signIn first, which
 * also creates the step database. Gallery replaces MediaStore image saving only in the test
 * configured with it.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.comyou.qrscan.QRScanManager;
import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;
import com.ixmerex.yijiashuo.wxapi.*;
import com.talterel.android.util.ApkUtils;
import com.talterel.android.util.DateUtils;
import com.talterel.android.widget.ClippedImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screens beside the general container, each with the bridge it attaches, called as its page calls it. */
public class WebScreensTest extends AppTest {
    /**
     * Start URLs shared by several tests. Assertions compare loaded URLs with these strings
     * exactly, so any change in how a screen builds or rewrites its URL fails the match.
     */
    private static final String ORDERS = "https://www.app.example/h5/v1.4.7/img/goldCoin/orderList.html";
    private static final String LOTTERY = "https://www.app.example/h5/v1.4.7/img/YJPersonal/lottery/index.html";
    private static final String FAXIAN = "https://www.app.example/h5/v1.4.7/img/act/FaXian/home_index.html";

    /**
     * Uses the inherited two-argument signIn with a fixed password, then creates the "jingzhi"
     * step database. The step game test inserts rows through DbUtils after calling this, so the
     * database must be created here first.
     */
    private static void signIn(String phone) throws Exception {
        signIn(phone, "123456");
        DbUtils.createDb(RuntimeEnvironment.getApplication(), "jingzhi"); // the step store the main screen opens at start
    }

    /**
     * Builds an explicit intent with one string extra. Tests that need more extras chain putExtra
     * onto the result, as the find-centre tests do with APP_NEW_FIND_CENTER_VALUE.
     */
    private static Intent intent(Class<?> type, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
    }

    /**
     * Returns only the latest URL the WebView was asked to load, javascript: URLs included. A
     * bridge call that runs script on the page therefore shows up here as its javascript: string,
     * and it hides any earlier load.
     */
    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.acty_webview)).getLastLoadedUrl();
    }

    /**
     * The cast is unchecked, so the return type is whatever the caller assigns to. A wrong target
     * type fails with ClassCastException at that assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T bridge(Activity a) {
        return (T) shadowOf((WebView) a.findViewById(R.id.acty_webview)).getJavascriptInterface("bridge");
    }

    private static String title(Activity a) {
        // Runs waitFor once, with a condition that already holds, before reading the title view.
        // Title checks rely on this step instead of reading straight after setTitle.
        waitFor(() -> true);
        return ((TextView) a.findViewById(R.id.pagehead_tv_pagetitle)).getText().toString();
    }

    /**
     * Describes the next started intent as one string. An explicit intent gives its short class
     * name, e.g. ".acty.SavePwdActy". An implicit one gives its action plus data, e.g.
     * "android.intent.action.DIAL tel:4000000000". Returns null when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = started(a);
        return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName();
    }

    /** Puts an app on the phone (WeChat, Taobao). */
    private static void install(String pkg) {
        // A PackageInfo holding only the package name is enough for the shadow package manager to
        // list the app. Tests call this before the step whose result depends on the app being
        // present, such as a share-button tap or a tbopen link.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Writes a 40x30 PNG, creating parent directories first. The step game uses it both as the
     * picked album image and as the temp.jpg file that must exist before the picker's 32003 result
     * arrives.
     */
    private static File png(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void goldCoinMallTakesTitleButtonPayAndAddressFromItsPage() {
        WebViewGoldCoinActy a = launch(intent(WebViewGoldCoinActy.class, "WEBVIEW_GOLDCOIN_URL", ORDERS));
        assertEquals(ORDERS, page(a));
        JavaScriptBridgeGoldCoin b = bridge(a);
        fromPage(b::callPayKeyboard);
        assertEquals("javascript:YJSay.callPayKeyBoard()", page(a));
        // showRightTopBtn takes a JSON object. Its "text" becomes the right page-head label, and
        // tapping that label loads "javascript:" + funcName + "();" on the page.
        b.setTitle("金币商城", "", "");
        b.showRightTopBtn("{\"text\":\"规则\",\"funcName\":\"showRule\"}", "", "");
        assertEquals("金币商城", title(a));
        TextView right = a.findViewById(R.id.pagehead_tv_right);
        assertEquals("规则", right.getText().toString());
        right.performClick();
        assertEquals("javascript:showRule();", page(a));
        // callPay is checked only after a waitFor pass. The page then shows the same keyboard
        // script that callPayKeyboard produced.
        b.callPay("", "", "");
        waitFor(() -> true);
        assertEquals("javascript:YJSay.callPayKeyBoard()", page(a));
        // The first argument picks the screen: "setPwd" opens SavePwdActy and "forgetPwd" opens
        // ForgetPwdActy.
        b.setPayPwd("setPwd", "", "");
        assertEquals(".acty.SavePwdActy", next(a));
        b.setPayPwd("forgetPwd", "", "");
        assertEquals(".acty.ForgetPwdActy", next(a));

        // The address list starts for a result with request code 0. Choosing an address through
        // the RN manager finishes the list, and its result is fed back by hand. The screen then
        // calls YJSay.transferAddress with name, phone and detail, each quoted, in that order.
        b.gotoAddressPage("", "", "");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, pick.requestCode);
        Activity list = launch(pick.intent);
        AApplication.getAppReactPackage().getRnManager().chooseAddress("张三", "13800001111", "东城区1号");
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("javascript:YJSay.transferAddress(\"张三\",\"13800001111\",\"东城区1号\");", page(a));
    }

    @Test
    public void goldCoinMallSharesMakesQrPosterOpensPagesReloadsAndCloses() {
        WebViewGoldCoinActy a = launch(intent(WebViewGoldCoinActy.class, "WEBVIEW_GOLDCOIN_URL", ORDERS));
        JavaScriptBridgeGoldCoin b = bridge(a);
        // transmitNew takes a JSON share description. Its transComment value is what reaches the
        // clipboard, which is only checked once it appears.
        b.transmitNew("{\"name\":\"口令赚钱\",\"transComment\":\"￥k1￥\",\"transTitle\":\"t\",\"transDesc\":\"d\",\"transUrl\":\"u\",\"buildId\":\"1\",\"transSuccess\":\"s\"}");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clip.hasPrimaryClip() && "￥k1￥".contentEquals(clip.getPrimaryClip().getItemAt(0).getText()));

        // The messaging app must be installed before the share button is tapped. Here that is done
        // before the share starts at all.
        install("com.tencent.mm");
        // lotteryShare draws a QR code for the given link into zixing_image. It writes the poster
        // share_view5.jpg to the external cache directory and opens a dialog with share buttons.
        b.lotteryShare("https://www.app.example/qr?id=7", "", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wechat) != null);
        assertNotNull(((ImageView) a.findViewById(R.id.zixing_image)).getDrawable());
        File poster = new File(a.getExternalCacheDir(), "share_view5.jpg");
        assertTrue(poster.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        Intent wx = started(a);
        // The share intent targets the app's image-share screen by class name and passes the
        // poster as a one-item EXTRA_STREAM list of file URIs.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
        assertEquals(List.of(Uri.fromFile(poster)), wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        poster.setLastModified(0); // a poster with another code is drawn afresh, not taken from the earlier file
        b.lotteryShare("https://www.app.example/qr?id=8", "", "");
        waitFor(() -> poster.lastModified() != 0);

        // changPageTo routes by URL. The lottery URL opens WebViewGoldSingleCoinActy with the URL
        // under WEBVIEW_GOLDCOIN_URL, while the goods detail URL opens another
        // WebViewGoldCoinActy.
        b.changPageTo(LOTTERY, "", "");
        Intent lottery = started(a);
        assertEquals(WebViewGoldSingleCoinActy.class.getName(), lottery.getComponent().getClassName());
        assertEquals(LOTTERY, lottery.getStringExtra("WEBVIEW_GOLDCOIN_URL"));
        b.changPageTo("https://www.app.example/goodsDetail.html", "", "");
        assertEquals(".acty.WebViewGoldCoinActy", next(a));
        b.callTel("4000000000", "", "");
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", next(a));

        b.callPayKeyboard(); // the page shows something else until the reload
        // freshPage reloads the start URL. The reload is waited for because it replaces the
        // keyboard script loaded just before.
        b.freshPage("", "", "");
        waitFor(() -> ORDERS.equals(page(a)));
        b.finishPage("", "", "");
        waitFor(a::isFinishing);
    }

    @Test
    public void goldCoinLotteryTakesPictureButtonAndAddressReloadsAndTellsRechargeOnClose() {
        // Built through an ActivityController so the test can deliver a new intent and destroy the
        // screen later.
        ActivityController<WebViewGoldSingleCoinActy> c = Robolectric.buildActivity(WebViewGoldSingleCoinActy.class,
                intent(WebViewGoldSingleCoinActy.class, "WEBVIEW_GOLDCOIN_URL", LOTTERY)).setup();
        WebViewGoldSingleCoinActy a = c.get();
        assertEquals(LOTTERY, page(a));
        JavaScriptBridgeGoldCoin b = bridge(a);
        b.setTitle("幸运抽奖", "", "");
        // With type "picture", the right button is the image button pagehead_btn_right instead of
        // the text label, and funcName still names the script run on tap.
        b.showRightTopBtn("{\"type\":\"picture\",\"imgUrl\":\"https://www.app.example/img/r.png\",\"funcName\":\"myPrize\"}", "", "");
        assertEquals("幸运抽奖", title(a));
        View right = a.findViewById(R.id.pagehead_btn_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals("javascript:myPrize();", page(a));
        b.gotoAddressPage("", "", "");
        // The result is faked with code 1 and the three ADDRESS_INFO_ extras. The keys must match
        // the ones the screen reads exactly as written, or the transferAddress call changes.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("ADDRESS_INFO_NAME", "李四")
                .putExtra("ADDRESS_INFO_TEl", "139").putExtra("ADDRESS_INFO_DETAIL", "西城区"));
        assertEquals("javascript:YJSay.transferAddress(\"李四\",\"139\",\"西城区\");", page(a));
        // A new intent with another URL loads that URL in the same activity instead of starting a
        // second one.
        c.newIntent(intent(WebViewGoldSingleCoinActy.class, "WEBVIEW_GOLDCOIN_URL", LOTTERY + "?round=2"));
        assertEquals(LOTTERY + "?round=2", page(a));
        b.finishPage("", "", "");
        waitFor(a::isFinishing);
        c.destroy();
        // The check follows c.destroy(), the teardown where the test title places the recharge
        // notice to other screens.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "FRESH_MOBILE_RECHANGE_PAGE".equals(i.getAction())));
    }

    @Test
    public void oneYuanListTakesTitleOpensDetailAndReloadsAfterAddress() throws Exception {
        signIn("13811110001");
        String list = "https://www.portal.example/h5/v1.4.7/img/act/OneIndaina/yjsOIFiles/IndianaList.html";
        WebViewOneIndianaActy a = launch(intent(WebViewOneIndianaActy.class, "WEBVIEW_ONEINDIANA_URL", list));
        assertEquals(list, page(a));
        // This title appears before any setTitle call, so it is the screen's own initial title.
        assertEquals("步步夺房", title(a));
        JavaScriptBridgeOnediana b = bridge(a);
        b.setTitle("一元夺宝", "", "");
        assertEquals("一元夺宝", title(a));
        // getToken hands the page the signed-in user's token, as recorded by the server for that
        // phone.
        assertEquals(server.user("13811110001").token, b.getToken("", "", ""));
        // gotoOneIndaina opens WebViewSingleActy with the link under WEBVIEW_ONEINDIANA_NORMAL.
        b.gotoOneIndaina("https://www.portal.example/detail.html?id=3", "", "");
        Intent detail = started(a);
        assertEquals(WebViewSingleActy.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.portal.example/detail.html?id=3", detail.getStringExtra("WEBVIEW_ONEINDIANA_NORMAL"));
        b.callPayKeyboard(); // the page shows something else until the reload
        // finishAddress reloads the list URL. The keyboard script loaded just before lets the test
        // see the reload happen.
        b.finishAddress("", "", "");
        waitFor(() -> list.equals(page(a)));
        // reLogin opens the login screen and leaves LoginManager without a token.
        b.reLogin("", "", "");
        assertEquals(".acty.UserLoginActy", next(a));
        assertTrue(com.talterel.android.util.Utils.isEmpty(LoginManager.getToken()));
    }

    @Test
    public void oneYuanDetailPaysUploadsAFileAndReloadsAfterRealName() {
        String url = "https://www.portal.example/img/act/OneIndaina/yjsOIFiles/luck/LuckRecordList.html";
        WebViewSingleActy a = launch(intent(WebViewSingleActy.class, "WEBVIEW_ONEINDIANA_NORMAL", url));
        assertEquals(url, page(a));
        JavaScriptBridgeOnediana b = bridge(a);
        fromPage(b::callPayKeyboard);
        assertEquals("javascript:YJSay.callPayKeyBoard()", page(a));
        b.setTitle("商家活动", "", "");
        assertEquals("商家活动", title(a));
        b.callPay("", "", "");
        waitFor(() -> true);
        assertEquals("javascript:YJSay.callPayKeyBoard()", page(a));

        WebView web = a.findViewById(R.id.acty_webview);
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> chosen[0] = v;
        // The file chooser is opened for a result with request code 1. The URI in the returned
        // data reaches the page's callback as a one-element array.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/5")));
        assertEquals("content://media/external/images/5", chosen[0][0].toString());

        // This broadcast makes the screen reload its start URL.
        a.sendBroadcast(new Intent("FRESH_WEBVIEWSINGLE_PAGE"));
        waitFor(() -> url.equals(page(a)));
    }

    @Test
    public void stepGameSendsStepsUploadsThemChangesBackgroundAndShares() throws Exception {
        signIn("13811110002");
        Context app = RuntimeEnvironment.getApplication();
        // A step-counter sensor is added before the screen starts, and two rows are inserted:
        // today with 1234 steps and the previous day with 800.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        for (String[] d : new String[][]{{DateUtils.getDay(), "1234"}, {DateUtils.getBeforeDay(), "800"}}) {
            StepData s = new StepData();
            s.setToday(d[0]);
            s.setStep(d[1]);
            DbUtils.insert(s);
        }
        String url = "https://www.app.example/h5/v1.4.7/img/act/StepHouse/index.html";
        StepWebViewActy a = launch(intent(StepWebViewActy.class, "WEBVIEW_ONEINDIANA_URL", url));
        assertEquals(url, page(a));
        assertEquals("步步夺房", title(a));
        JavaScriptBridgeOnediana b = bridge(a);
        // uploadStep sends both rows, so the server holds two days. The page receives today's
        // count through getInfoDetail. The server keys days by ISO date, as LocalDate.now() gives.
        b.uploadStep("", "", "");
        waitFor(() -> server.user("13811110002").steps.size() == 2);
        assertEquals("javascript:getInfoDetail(\"1234\");", page(a));
        assertEquals("1234", server.user("13811110002").steps.get(java.time.LocalDate.now().toString()));

        b.changeBg("", "", "");
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(ClippedImagePicker.TAG) != null);
        ClippedImagePicker picker = (ClippedImagePicker) a.getSupportFragmentManager().findFragmentByTag(ClippedImagePicker.TAG);
        // The album button is tapped, then the picker gets result 32002 with the picked PNG.
        // temp.jpg is written under IMAGE_SAVE_DIR before the 32003 result, which has no data.
        ShadowDialog.getLatestDialog().findViewById(R.id.album_photo).performClick();
        picker.onActivityResult(32002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(a.getCacheDir(), "album.png"))));
        png(new File(Constants.IMAGE_SAVE_DIR), "temp.jpg");
        picker.onActivityResult(32003, Activity.RESULT_OK, null);
        waitFor(() -> page(a).startsWith("javascript:changeStepBg("));
        // Escaped slashes are turned back into "/" before matching. The pattern expects the
        // uploaded image's full URL on the local host with a numeric file name, then its relative
        // /img/upload path.
        assertTrue(page(a), page(a).replace("\\/", "/").matches("javascript:changeStepBg\\(\"http://127\\.0\\.0\\.1:\\d+/img/upload/\\d+\\.jpg\",\"/img/upload/\\d+\\.jpg\"\\);"));

        // shareStep takes link, title and text, and shows its share choices in a popup window, not
        // a dialog.
        b.shareStep("https://www.app.example/step/share", "步步夺房", "我今天走了1234步");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void findCentreLevelOneReachesLevelTwoThroughNewIntentAndHandlesLinks() {
        // APP_NEW_FIND_CENTER_VALUE 1 marks this screen as level one. Level two later gets the
        // value 2.
        Intent start = intent(WebViewSingleFindTintActy.class, "WEBVIEW_FIND_CENTER_NEXT_URL", FAXIAN).putExtra("APP_NEW_FIND_CENTER_VALUE", 1);
        ActivityController<WebViewSingleFindTintActy> c = Robolectric.buildActivity(WebViewSingleFindTintActy.class, start).setup();
        WebViewSingleFindTintActy a = c.get();
        assertEquals(FAXIAN, page(a));
        assertEquals("美装购", title(a));
        JavaScriptBridgeFind b = bridge(a);
        b.setTitle("发现", "", "");
        assertEquals("发现", title(a));
        // checkNeedLimited answers the page with checkShow, passing the value of
        // Constants.IS_MZG_TAOBAO_EXIST in single quotes.
        b.checkNeedLimited("", "", "");
        waitFor(() -> true);
        assertEquals("javascript:checkShow('" + Constants.IS_MZG_TAOBAO_EXIST + "');", page(a));

        WebView web = a.findViewById(R.id.acty_webview);
        // Driving page start and finish by hand makes the screen load canOpenTb(0) at this point,
        // before the tbopen app is installed.
        shadowOf(web).getWebViewClient().onPageStarted(web, FAXIAN, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, FAXIAN);
        assertEquals("javascript:canOpenTb(0);", page(a));
        fromPage(() -> b.canOpenTb("1"));
        assertEquals("javascript:canOpenTb(1);", page(a));
        fromPage(b::clearSelectTerm);
        assertEquals("javascript:clearSelectTerm();", page(a));
        fromPage(b::checkShow);
        assertEquals("javascript:checkShow('" + Constants.IS_MZG_TAOBAO_EXIST + "');", page(a));
        // Without the app, a tbopen link is not overridden and a toast is shown instead. A tel:
        // link is always handled, with an ACTION_VIEW intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tbopen://item?id=1"));
        assertEquals("您没有安装淘宝", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001112222"));
        assertEquals(Intent.ACTION_VIEW + " tel:4001112222", next(a));
        // Once the app is installed, the same tbopen link is handled and opened with ACTION_VIEW.
        install("com.taobao.taobao");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tbopen://item?id=1"));
        assertEquals(Intent.ACTION_VIEW + " tbopen://item?id=1", next(a));
        b.designerCall("13900001111", "", "");
        assertEquals(Intent.ACTION_DIAL + " tel:13900001111", next(a));
        // gotoNewPage takes JSON with a "url", and the gold-coin URL opens a WebViewGoldCoinActy.
        b.gotoNewPage("{\"url\":\"" + ORDERS + "\"}", "", "");
        assertEquals(".acty.WebViewGoldCoinActy", next(a));

        String meitu = "https://www.app-host.example/h5/v1.4.7//img/act/FaXian/meituDetail.html#pageoff_set=3";
        // goToNextVC first starts this same singleTask screen again. Delivering that intent to
        // level one then starts level two with value 2 and the URL unchanged, double slash and
        // fragment included.
        b.goToNextVC("meituDetailVC", meitu, "");
        Intent again = started(a);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(again));
        c.newIntent(again);
        Intent two = started(a);
        assertEquals(WebViewSingleFindTintTwoActy.class.getName(), two.getComponent().getClassName());
        assertEquals(2, two.getIntExtra("APP_NEW_FIND_CENTER_VALUE", 0));
        assertEquals(meitu, page(launch(two)));
    }

    private static int launchMode(Intent i) {
        try {
            // Reads the launch mode declared in the manifest. The checked lookup exception is
            // rethrown unchecked so a missing component fails the test.
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The phone's gallery (a device the host lacks): keeps the pictures saved to it. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Static, so it outlives a single test. The test that uses it clears it first.
         */
        static final List<String> SAVED = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            SAVED.add(path);
            return "content://media/external/images/media/" + SAVED.size();
        }
    }

    @Test
    @Config(shadows = Gallery.class)
    public void findCentreSavesAPictureSetToThePhoneAndDownloadsOneForWeChat() {
        Gallery.SAVED.clear();
        // The picture URL below belongs to build 9001, which is added to the server first.
        server.addBuild("9001", "图一", 0);
        String pic = "https://www.app.example/img/build/9001.png";
        WebViewSingleFindTintActy one = launch(intent(WebViewSingleFindTintActy.class, "WEBVIEW_FIND_CENTER_NEXT_URL", FAXIAN)
                .putExtra("APP_NEW_FIND_CENTER_VALUE", 1));
        JavaScriptBridgeFind b1 = bridge(one);
        // savePic downloads each picArr entry and saves it to the gallery. The saved path is the
        // file ApkUtils.getFileByUrl maps the URL to, and the toast marks completion.
        b1.savePic("{\"picArr\":[\"" + pic + "\"]}", "", "");
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(ApkUtils.getFileByUrl(one, pic).getPath()), Gallery.SAVED);

        WebViewSingleFindTintTwoActy two = launch(intent(WebViewSingleFindTintTwoActy.class, "WEBVIEW_FIND_CENTER_NEXT_URL", FAXIAN)
                .putExtra("APP_NEW_FIND_CENTER_VALUE", 2));
        JavaScriptBridgeFind b2 = bridge(two);
        // sharePic downloads the picture and opens the share dialog. The app is installed after
        // the dialog shows but before the tap, which is when it is needed.
        b2.sharePic("{\"picArr\":[\"" + pic + "\"]}", "", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wechat_circle) != null);
        install("com.tencent.mm");
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_circle).performClick();
        Intent wx = started(two);
        // The circle button targets the timeline share screen and passes the downloaded file as
        // the single EXTRA_STREAM entry.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wx.getComponent().getClassName());
        assertEquals(List.of(Uri.fromFile(ApkUtils.getFileByUrl(two, pic))), wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void olderFindScreenClearsFiltersAndTakesTitleByBroadcast() {
        WebViewSingleFindActy a = launch(intent(WebViewSingleFindActy.class, "WEBVIEW_FIND_CENTER_NEXT_URL",
                "https://www.app-host.example/img/act/FaXian/FaXian.html#FX_HOME"));
        assertEquals("https://www.app-host.example/img/act/FaXian/FaXian.html#FX_HOME", page(a));
        // This older screen sets a white status bar and starts with a "清除" right label. Tapping it
        // runs clearSelectTerm on the page.
        assertEquals(Color.WHITE, a.getWindow().getStatusBarColor());
        TextView clear = a.findViewById(R.id.pagehead_tv_right);
        assertEquals("清除", clear.getText().toString());
        clear.performClick();
        assertEquals("javascript:clearSelectTerm();", page(a));
        ((JavaScriptBridgeFind) bridge(a)).setTitle("家装灵感", "", "");
        assertEquals("家装灵感", title(a));
    }

    @Test
    public void missionsShareCardsAndOpenRealName() throws Exception {
        signIn("13811110003");
        WebViewSysMissionActy a = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewSysMissionActy.class));
        // Started with no extras, the missions screen loads its own fixed URL.
        assertEquals("https://www.app-host.example/h5/v1.4.7/img/act/missionSys/systemMangerment.html", page(a));
        JavaScriptBridgeSysMission b = bridge(a);
        b.setTitle("赚任务", "", "");
        assertEquals("赚任务", title(a));
        // qrInfo draws a QR code for the link into zixing_image3.
        b.qrInfo("https://www.app.example/invite?u=13811110003", "", "");
        waitFor(() -> true);
        assertNotNull(((ImageView) a.findViewById(R.id.zixing_image3)).getDrawable());
        // Action type "7" renders the card share_view2.jpg to the external cache directory and
        // opens the share dialog. After a share, the server counts one mission share for the user.
        b.actionType("7", "", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wechat) != null);
        File card = new File(a.getExternalCacheDir(), "share_view2.jpg");
        assertTrue(card.exists());
        install("com.tencent.mm");
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_circle).performClick();
        assertEquals(List.of(Uri.fromFile(card)), started(a).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        waitFor(() -> server.user("13811110003").missionShares == 1);

        // Action type "14" opens the real-name materials page until a SHIMING_RENZHENG_NOTIFY
        // broadcast with value "1" arrives. After that, it opens the certification page.
        b.actionType("14", "", "");
        Intent real = started(a);
        assertTrue(real.getStringExtra("APP_OTHER_NUM_URL").endsWith("realName/materials.html#baseInfo"));
        a.sendBroadcast(new Intent("SHIMING_RENZHENG_NOTIFY").putExtra("SHIMING_RENZHENG_NOTIFY_VALUE", "1"));
        waitFor(() -> true);
        b.actionType("14", "", "");
        assertTrue(started(a).getStringExtra("APP_OTHER_NUM_URL").endsWith("realName/certification.html"));
    }

    @Test
    public void missionsScanFollowsTheRecommendedBuild() throws Exception {
        signIn("13811110004");
        server.addBuild("9002", "示例楼盘", 0);
        // The camera permission is granted before action type "4", so the scanner starts with
        // request code 1001 and FONT_PAGE_CAREMA set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewSysMissionActy a = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewSysMissionActy.class));
        ((JavaScriptBridgeSysMission) bridge(a)).actionType("4", "", "");
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, scan.requestCode);
        assertTrue(scan.intent.getBooleanExtra("FONT_PAGE_CAREMA", false));
        Activity scanner = launch(scan.intent);
        // The scanned text carries build 9002, added above, and ends in 7. After the dialog is
        // confirmed, the server records that 7 as manager:7 for the build.
        QRScanManager.deliverScanResult("YJSay.type=build&&9002&示例楼盘&Ann&7");
        assertTrue(scanner.isFinishing());
        shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dlg_ok).performClick();
        waitFor(() -> "关注OK！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("manager:7", server.user("13811110004").builds.get("9002"));
    }

    @Test
    public void missionsScanOfABuildCodeWithoutTheRecommenderAsksNothing() throws Exception {
        signIn("13811110005");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewSysMissionActy a = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewSysMissionActy.class));
        ((JavaScriptBridgeSysMission) bridge(a)).actionType("4", "", "");
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Dialog before = ShadowDialog.getLatestDialog();
        // A result with code 1002 whose text holds only the type and build id opens no dialog, so
        // the latest dialog is the same object as before.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1002,
                new Intent("SCAN_BUILD_INFO_NOTIFY").putExtra("SCAN_BUILD_INFO", "YJSay.type=build&&9002"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void zhuanbaPageOpenedOfflineTakesAPullAndTheRechargeBroadcast() {
        // With no active network, neither the recharge broadcast nor a pull-to-refresh loads the
        // page, and the error page stays visible.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebViewMakeItActy a = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewMakeItActy.class));
        a.sendBroadcast(new Intent("FRESH_MOBILE_RECHANGE_PAGE"));
        waitFor(() -> true);
        a.onRefresh();
        assertEquals(View.VISIBLE, a.findViewById(R.id.network_error_page).getVisibility());
    }

    @Test
    public void zhuanbaPageFollowsItsTitleOpensMenuAndRefreshes() {
        // Static flag set before launch, because the screen reads it while starting.
        Constants.IF_PASSENGER_LOGIN = false;
        WebViewMakeItActy a = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewMakeItActy.class));
        String url = "https://www.h5-portal.example/h5/v1.4.7/img/YJPersonal/index.html#YJ_myYJ";
        assertEquals(url, page(a));
        JavaScriptBridge b = bridge(a);
        View right = a.findViewById(R.id.pagehead_tv_right);
        b.setTitle("我参与的", "", "");
        assertEquals("我参与的", title(a));
        // The right menu label is hidden for other titles and shown only when the title is "赚吧".
        assertEquals(View.GONE, right.getVisibility());
        WebView web = a.findViewById(R.id.acty_webview);
        // With back history available, the back button runs YJSay.goBack on the page instead of
        // closing the screen.
        shadowOf(web).setCanGoBack(true);
        a.findViewById(R.id.pagehead_btn_pageback).performClick();
        assertEquals("javascript:YJSay.goBack();", page(a));
        b.setTitle("赚吧", "", "");
        assertEquals("赚吧", title(a));
        assertEquals(View.VISIBLE, right.getVisibility());

        right.performClick();
        android.widget.ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // The second menu row, index 1, opens the wallet screen.
        shadowOf(menu).performItemClick(1);
        assertEquals(".acty.MyWallertWebViewActy", next(a));

        // onRefresh reloads the start URL and turns the refresh indicator off.
        a.onRefresh();
        assertEquals(url, page(a));
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipe_container)).isRefreshing());
    }
}
