/*
 * Robolectric tests drive the app's React Native screens and its RN module as the pages would, and
 * check what each step starts, shows or emits. Each React screen is opened for real, and its root
 * view's component name and launch options are read back as one sorted string, with the signed-in
 * token and account masked so the expected text stays fixed. Module calls go through rn(), and
 * their effects are read in one of three ways: the activity they start (opened or started), the
 * dialog they show (click), or the events collected in RCTDeviceEventEmitter.EMITTED (lastEvent).
 * The @Before step clears the static login state and the event list, because both outlive a single
 * test.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.renleTor.RNManager;
import com.talterel.android.util.ApkUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.*;

/** The React Native screens (component and launch options) and the RN module's calls, made as their pages make them. */
public class ReactNativeTest extends AppTest {
    /**
     * Static, so the count keeps rising across every test in the run and each signIn gets its own
     * number; the first call makes "1381100" + "0001" = "13811000001".
     */
    private static int phones = 0;
    /**
     * Set fresh in reset before each test; opened falls back to this context's started activities.
     */
    private Application app;
    /**
     * The number last signed in with; the spokesman test expects it inside the poster's QR link.
     */
    private String phone;

    /**
     * Static flags, user info, token, account and the emitted-event list all persist between
     * tests, so they are cleared here. Otherwise a guest flag or a stale event from one test would
     * change the next test's results, and lastEvent could return an old event.
     */
    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        Constants.IF_PASSENGER_LOGIN = false;
        Constants.IS_FROM_PASSENGER_LOGIN = false;
        LoginPrensenter.setUserInfoModel(null);
        HttpProxy.set_token("");
        HttpProxy.set_account(null);
        RCTDeviceEventEmitter.EMITTED.clear();
    }

    /**
     * Pre-increments the shared counter before formatting, so no two sign-ins in one run use the
     * same phone.
     */
    private void signIn() throws Exception {
        phone = "1381100" + String.format("%04d", ++phones);
        signIn(phone, "pw");
    }

    /**
     * The module instance comes from the application's React package, so calls on it act on
     * whatever screens are currently open.
     */
    private static RNManager rn() {
        return AApplication.getAppReactPackage().getRnManager();
    }

    /**
     * setup() takes the activity through create, start and resume, so its React root view is
     * attached when this returns.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The component and launch options of the screen's React root, the account's own values named. */
    private static String react(Activity a) {
        // Copying the options into a TreeMap sorts the keys alphabetically, which is why every
        // expected string lists buildId before canSetTouchId before id, and so on.
        ReactRootView root = find(a.getWindow().getDecorView());
        TreeMap<String, Object> options = new TreeMap<>();
        for (String key : root.getAppProperties().keySet()) options.put(key, root.getAppProperties().get(key));
        // Swapping the live token and account for TOKEN and USER keeps the expected strings the
        // same whichever account is signed in.
        return (root.getJSModuleName() + " " + options).replace(HttpProxy.get_token(), "TOKEN").replace(HttpProxy.get_account(), "USER");
    }

    /**
     * Depth-first search in child order, returning the first ReactRootView found, or null when the
     * tree has none.
     */
    private static ReactRootView find(View view) {
        if (view instanceof ReactRootView) return (ReactRootView) view;
        // The instanceof test in the loop condition stops at leaf views, so the cast is reached
        // only for a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The screen started last (from the page or, for the module's own context, the app) with its extras. */
    private String opened(Activity from) {
        // getNextStartedActivity consumes the most recent start, so a later call will not report
        // the same screen twice.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        // Module calls made from the application context start screens through the app, not the
        // page, so the app's queue is checked second.
        if (i == null) i = Shadows.shadowOf(app).getNextStartedActivity();
        // A null return is how tests assert that a call opened nothing, for example
        // goToAccountSafe("other").
        if (i == null) return null;
        TreeMap<String, Object> extras = new TreeMap<>();
        if (i.getExtras() != null) for (String key : i.getExtras().keySet()) extras.put(key, i.getExtras().get(key));
        // The short class name is relative to the app package, giving forms like
        // ".acty.WebViewActy"; extras are sorted in braces, and the braces are left out when there
        // are no extras.
        return i.getComponent().getShortClassName() + (extras.isEmpty() ? "" : " " + extras);
    }

    /**
     * Each entry holds the event name at [0] and its payload at [1]. The list must not be empty,
     * so callers wait for an event or have just caused one.
     */
    private static Object[] lastEvent() {
        return RCTDeviceEventEmitter.EMITTED.get(RCTDeviceEventEmitter.EMITTED.size() - 1);
    }

    private static void click(int id) {
        // The id is used twice: first to find the dialog that holds that view, then to click the
        // view itself.
        dialogWith(id).findViewById(id).performClick();
    }

    /**
     * Writes a blank 40×30 PNG where the app expects a photo, standing in for what the camera or
     * gallery would supply. The parent directories are created first, because a camera output path
     * may point into a folder that does not exist yet.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private WebViewActy webPage() {
        // Mode 7 with a portal URL gives a WebViewActy whose WebView has the JavaScriptBridge
        // registered, so page calls can be made the way JS would make them.
        return launch(new Intent(app, WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", 7)
                .putExtra("APP_OTHER_NUM_URL", "https://www.portal.example/img/index.html"));
    }

    private static JavaScriptBridge bridge(Activity a) {
        // The interface is looked up under the name "bridge", the name the web page calls it by.
        return (JavaScriptBridge) Shadows.shadowOf((WebView) a.findViewById(R.id.acty_webview)).getJavascriptInterface("bridge");
    }

    // ------------------------------------------------------------------ screens

    @Test
    public void eachReactScreenStartsItsPageWithItsLaunchOptions() throws Exception {
        signIn();
        WebViewActy web = webPage();
        // The JSON id and buildId come out as launch options id=5 and buildId=9, with routeName
        // Coupon_detail added.
        bridge(web).gotoCouponPage("{\"id\":\"5\",\"buildId\":\"9\"}", "", "");
        assertEquals("yjsPersonal {buildId=9, canSetTouchId=false, id=5, loginToken=TOKEN, routeName=Coupon_detail, userId=USER}",
                react(launch(started(web))));
        assertEquals("yjsPersonal {loginToken=TOKEN, routeName=Coupon_list, userId=USER}", react(open(CouponListActy.class)));
        assertEquals("yjsPersonal {HXunReadCount=0, loginToken=TOKEN, routeName=MsgContainer}", react(open(MsgCenterActy.class)));
        assertEquals("yjsPersonal {canSetTouchId=false, loginToken=TOKEN, routeName=AccountSafeContainer, touchIDset=false, userId=USER}",
                react(open(SetPayPwdActy.class)));
        assertEquals("yjsPersonal {canSetTouchId=false, loginToken=TOKEN, routeName=ThreeDistributionIndex, touchIDset=false, userId=USER}",
                react(open(ThreeDistributionActy.class)));
        // The article id is a static field read when the screen is created, so it is set before
        // open; it becomes the id option.
        FengshuiDetail.FSID = "12";
        assertEquals("yjsPersonal {id=12, loginToken=TOKEN, routeName=FamilyArticleDetail, type=fengshui, userId=USER}",
                react(open(FengshuiDetail.class)));
        FangchanDetail.FCID = "11";
        // Kept as a controller so the screen can later be taken through pause, stop and destroy.
        ActivityController<FangchanDetail> article = Robolectric.buildActivity(FangchanDetail.class).setup();
        assertEquals("yjsPersonal {id=11, loginToken=TOKEN, routeName=FamilyArticleDetail, type=lore, userId=USER}", react(article.get()));
        // closing an article clears its id for the next one and refreshes the pages behind
        article.pause().stop().destroy();
        assertEquals("", FangchanDetail.FCID);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("FRESH_MOBILE_RECHANGE_PAGE", sent.get(sent.size() - 1).getAction());
        // signing in again closes every React screen
        CouponListActy list = open(CouponListActy.class);
        // The always-true wait lets the broadcast be handled before isFinishing is checked.
        app.sendBroadcast(new Intent("FINISH_ACTIVITY"));
        waitFor(() -> true);
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSpokesmanActivityPageMakesItsQrPosterAndSharesIt() throws Exception {
        signIn();
        // Registers build "3" on the test server, so the 3.png picture used later can be
        // downloaded.
        server.addBuild("3", "滨江苑", 0);
        WebViewActy web = webPage();
        bridge(web).gotoADPage("https://www.portal.example/img/spokes.html?OutlineSpokesmanId=42", "", "");
        SpokeManNewActy page = launch(started(web));
        // headerImg and name come from the signed-in user's info; spokenActId=42 is taken from the
        // link's OutlineSpokesmanId.
        assertEquals("yjsPersonal {headerImg=" + LoginPrensenter.getUserInfomation().getImageUrl() + ", loginToken=TOKEN, name="
                + LoginPrensenter.getUserInfomation().getName() + ", routeName=SpokesManActIndex, spokenActId=42, userId=USER}", react(page));

        WritableMap prize = new WritableNativeMap();
        prize.putString("code", "https://www.portal.example/spokes/42?from=" + phone);
        prize.putString("prizeName", "扫地机器人");
        prize.putString("prizeurl", "https://www.portal.example/img/build/3.png");
        prize.putString("userName", "小李");
        prize.putString("userHeader", "https://www.portal.example/img/build/3.png");
        // The map fills the share poster. Each RNsharePic call is followed by one click, so each
        // share gets its own dialog.
        rn().RNsharePic(prize);
        click(R.id.wechat);
        // With the share app's package not installed, the first share stops at this toast; the
        // poster views are still filled in.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("小李", ((TextView) page.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("扫地机器人", ((TextView) page.findViewById(R.id.goodsTitle)).getText().toString());
        // The QR image is decoded back with ZXing, reading its ARGB pixels as luminance and then
        // binarizing them, to prove it encodes the code string exactly, phone number included.
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.zixing_image1)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("https://www.portal.example/spokes/42?from=" + phone,
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing this package makes the next share go through and start the target activity.
        Shadows.shadowOf(app.getPackageManager()).installPackage(weChat);
        File poster = new File(page.getExternalCacheDir(), "share_view4.jpg");
        rn().RNsharePic(prize);
        click(R.id.wechat);
        Intent share = started(page);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        // The share intent carries the poster file's Uri as the first stream extra, and the file
        // must have been written with content.
        assertEquals(Uri.fromFile(poster), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertTrue(poster.length() > 0);
        rn().RNsharePic(prize);
        // The other dialog button sends the same poster to the second share target.
        click(R.id.wechat_circle);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", started(page).getComponent().getClassName());

        // a picture the page hands over is downloaded for sharing; one that can't be had is told
        String img = "https://www.portal.example/img/build/3.png";
        rn().sharePic(img);
        // The download lands at the local file ApkUtils maps the URL to; the wait ends once that
        // file has content.
        waitFor(() -> ApkUtils.getFileByUrl(page, img).length() > 0);
        // Resetting clears the earlier toasts, so only a toast from this failed download can end
        // the wait.
        ShadowToast.reset();
        // The test server has no none.png, so the download fails.
        rn().sharePic("https://www.portal.example/img/build/none.png");
        waitFor(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSpokesmanLinkWithMoreParametersOpensWithItsIdAlone() throws Exception {
        signIn();
        WebViewActy web = webPage();
        bridge(web).gotoADPage("https://www.portal.example/img/spokes.html?OutlineSpokesmanId=42&from=share", "", "");
        assertEquals(SpokeManNewActy.class.getName(), started(web).getComponent().getClassName());
        // Only the OutlineSpokesmanId value is stored, "42" and not "42&from=share".
        assertEquals("42", Constants.SPOKEN_ACTY_ID);
    }

    @Test
    public void theFriendGridTakesOrPicksPhotosUploadsThemAndHandsThemToThePage() throws Exception {
        signIn();
        FriendCircleActy grid = open(FriendCircleActy.class);
        assertEquals("yjsPersonal {loginToken=TOKEN, routeName=FamilyFriendGrid, userId=USER}", react(grid));
        rn().openCamera("");
        // openCamera shows the photo dialog and asks for the camera permission, so the permission
        // request can be checked before any button is clicked.
        dialogWith(R.id.take_photo);
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(grid).getLastRequestedPermission().requestedPermissions[0]);
        // Delivering a denial through the activity's own result callback produces this toast.
        grid.onRequestPermissionsResult(Shadows.shadowOf(grid).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未授予摄像头权限，请开启！！！", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.take_photo);
        Intent camera = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the EXTRA_OUTPUT path the app chose, so the result carries null
        // data; the app must read the photo from that path.
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs in the background, so the test waits for the getPhotoInfo event.
        waitFor(() -> !RCTDeviceEventEmitter.EMITTED.isEmpty());
        assertEquals("getPhotoInfo", lastEvent()[0]);
        WritableMap photo = (WritableMap) lastEvent()[1];
        assertTrue(photo.getString("imgUrl"), photo.getString("imgUrl").startsWith(server.baseUrl() + "/img/upload/"));
        assertEquals("", photo.getString("imgRoot"));

        // Cleared so the wait below ends on the gallery upload, not on the camera event already in
        // the list.
        RCTDeviceEventEmitter.EMITTED.clear();
        rn().openCamera("");
        click(R.id.album_photo);
        Intent pick = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals("android.intent.action.PICK", pick.getAction());
        File picked = png(new File(app.getCacheDir(), "picked.png"));
        // A picked image comes back as the data Uri of the result intent.
        Shadows.shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !RCTDeviceEventEmitter.EMITTED.isEmpty());
        String second = ((WritableMap) lastEvent()[1]).getString("imgUrl");
        // Each upload gets its own URL, so the second must differ from the first.
        assertTrue(second, second.startsWith(server.baseUrl() + "/img/upload/") && !second.equals(photo.getString("imgUrl")));
    }

    @Test
    public void theFriendGridIgnoresAnEmptyPickAndKeepsThePhotoWhenRecreatedUnderTheCamera() throws Exception {
        signIn();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<FriendCircleActy> controller = Robolectric.buildActivity(FriendCircleActy.class).setup();
        FriendCircleActy grid = controller.get();
        rn().openCamera("");
        click(R.id.album_photo);
        Intent pick = Shadows.shadowOf(grid).getNextStartedActivity();
        // A result with no data Uri is dropped: no upload happens and no event is sent.
        Shadows.shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        assertTrue(RCTDeviceEventEmitter.EMITTED.isEmpty());

        rn().openCamera("");
        click(R.id.take_photo);
        Intent camera = Shadows.shadowOf(grid).getNextStartedActivity();
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The result goes to a recreated activity. The camera output path must outlive the first
        // instance for the upload to still happen.
        Shadows.shadowOf(controller.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !RCTDeviceEventEmitter.EMITTED.isEmpty());
        assertTrue(((WritableMap) lastEvent()[1]).getString("imgUrl").startsWith(server.baseUrl() + "/img/upload/"));
    }

    // ------------------------------------------------------------------ RNManager: native screens

    @Test
    public void pageCallsOpenTheNativeScreens() throws Exception {
        signIn();
        CouponListActy page = open(CouponListActy.class);
        // Each call below is checked through opened, which consumes the started screen, so every
        // assertion sees only that call's effect.
        rn().pushToNativeVC("myWallet");
        assertEquals(".acty.MyWallertWebViewActy", opened(page));
        try {
            rn().pushToNativeVC("unknown");
            fail();
        } catch (JSApplicationIllegalArgumentException expected) {
        }
        // The build id is put into the detail URL's query, and the title extra is set.
        rn().goToBuildInfo(42);
        assertEquals(".acty.WebViewActy {APP_OTHER_NUM_URL=https://www.portal.example/img/YJPersonal/index.html#YJ_louPanDetail?userFrom=1&buildId=42,"
                + " APP_OTHER_NUM_URL_TITLE=楼盘详情, NORMAL_WEBVIEW_COSTANT=7}", opened(page));
        rn().goToAccountSafe("forgetPassword");
        assertEquals(".acty.ForgetPwdActy", opened(page));
        rn().goToAccountSafe("firstSetPassword");
        assertEquals(".acty.SavePwdActy", opened(page));
        // A value that is neither forgetPassword nor firstSetPassword starts nothing.
        rn().goToAccountSafe("other");
        assertNull(opened(page));
        rn().authentication("UserIdentity", "1");
        assertEquals(".acty.WebViewActy {APP_OTHER_NUM_URL=https://www.portal.example/h5/v1.4.7/img/YJPersonal/realName/certification.html,"
                + " NORMAL_WEBVIEW_COSTANT=7}", opened(page));
        try {
            // Any type other than the one tried above is rejected with an exception that JS sees.
            rn().authentication("other", "0");
            fail();
        } catch (JSApplicationIllegalArgumentException expected) {
        }
        rn().goToSpokesmanIndexUrl("");
        SpokeManActy spokesman = launch(started(page));
        assertEquals("yjsPersonal {canSetTouchId=false, loginToken=TOKEN, routeName=SpokesmanIndex, touchIDset=false, userId=USER}",
                react(spokesman));
        // Only the top screen (the spokesman page) is finished; the coupon page under it stays
        // open.
        rn().finishCurrentActivity();
        assertTrue(spokesman.isFinishing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void pushToOtherVcOpensTheWebScreenOfEachPageType() throws Exception {
        signIn();
        CouponListActy page = open(CouponListActy.class);
        String act = "https://www.portal.example/img/act/3.html";
        // Each row holds page type, URL and the expected opened screen, or null when nothing
        // should start. The assertion message names the failing row.
        String[][] cases = {
                {"中奖消息", "", ".acty.WebViewSingleActy {WEBVIEW_ONEINDIANA_NORMAL=https://www.portal.example/img/act/OneIndaina/yjsOIFiles/luck/LuckRecordList.html}"},
                {"活动提醒", act, ".acty.WebViewActy {APP_OTHER_NUM_URL=" + act + ", NORMAL_WEBVIEW_COSTANT=7}"},
                {"团队订单查询", act, ".acty.WebViewActy {APP_OTHER_NUM_URL=" + act + ", NORMAL_WEBVIEW_COSTANT=10}"},
                {"订单报备", act, ".acty.WebViewActy {APP_OTHER_NUM_URL=" + act + ", NORMAL_WEBVIEW_COSTANT=10}"},
                {"活动提醒", "https://www.portal.example/img/rLogin.html", ".acty.BridgeWebViewActy {APP_OTHER_NUM_URL=https://www.portal.example/img/rLogin.html}"},
                {"spokesman", "", null},
                {"spokesman", act + "?t=16", ".acty.WebViewGoldCoinActy {WEBVIEW_GOLDCOIN_URL=" + act + "?t=16}"},
                {"other", act + "#YJ_louPanDetail", ".acty.WebViewActy {APP_OTHER_NUM_URL=" + act + "#YJ_louPanDetail, APP_OTHER_NUM_URL_TITLE=楼盘详情, NORMAL_WEBVIEW_COSTANT=7}"},
                {"other", act, ".acty.WebViewActy {APP_OTHER_NUM_URL=" + act + ", NORMAL_WEBVIEW_COSTANT=7}"},
                {"bubuduofang", "", ".acty.WebViewOneIndianaActy {WEBVIEW_ONEINDIANA_URL=https://www.portal.example/h5/v1.4.7/img/act/OneIndaina/yjsOIFiles/IndianaFirstPage.html}"},
                {"duojinhongbao", "", ".acty.WebViewActy {NORMAL_WEBVIEW_COSTANT=9}"},
        };
        for (String[] c : cases) {
            rn().pushToOtherVC(c[0], c[1]);
            assertEquals(c[0] + " " + c[1], c[2], opened(page));
        }
        // JS leaves the url out (null) for a page type that needs none
        rn().pushToOtherVC("duojinhongbao", null);
        assertEquals(".acty.WebViewActy {NORMAL_WEBVIEW_COSTANT=9}", opened(page));
        // a guest is sent to sign in first
        Constants.IF_PASSENGER_LOGIN = true;
        rn().pushToOtherVC("duojinhongbao", "");
        assertEquals(".acty.UserLoginActy", opened(page));
        assertTrue(Constants.IS_FROM_PASSENGER_LOGIN);
    }

    // ------------------------------------------------------------------ RNManager: callbacks, page calls, events

    @Test
    public void locationAndDeviceNameComeBackThroughTheirCallbacks() {
        open(CouponListActy.class);
        Constants.latitude = 31.25;
        Constants.longitude = 121.5;
        List<Object[]> answers = new ArrayList<>();
        // Each callback receives Object[]: false at [0], and a WritableNativeArray at [1] whose
        // first map holds the answer.
        rn().pushGetGPSMsgCallbackEvent(answers::add);
        rn().getDeviceNameCallbackEvent(answers::add);
        assertEquals(false, answers.get(0)[0]);
        WritableMap place = (WritableMap) ((WritableNativeArray) answers.get(0)[1]).toArrayList().get(0);
        // Latitude and longitude are handed back as strings, so 31.25 comes back as "31.25".
        assertEquals("31.25,121.5", place.getString("latitude") + "," + place.getString("longitude"));
        assertEquals(false, answers.get(1)[0]);
        assertEquals(Build.BRAND, ((WritableMap) ((WritableNativeArray) answers.get(1)[1]).toArrayList().get(0)).getString("deviceName"));
    }

    @Test
    public void theKeyboardIsAskedFor() {
        open(CouponListActy.class);
        rn().cardUse("");
        // cardUse sends no data from the call; it emits one event whose payload is callKeyboard.
        assertEquals("sentAlipayInfo=callKeyboard", lastEvent()[0] + "=" + lastEvent()[1]);
    }

    @Test
    public void thePageHidesAndShowsTheMainScreensBottomBar() {
        // The main screen stays alive under the coupon page, so the module's calls reach its
        // bottom bar.
        View bar = open(MainActivity.class).findViewById(R.id.main_group_bottom);
        open(CouponListActy.class);
        // The change is applied asynchronously, so each state is waited for. "hiden" hides the bar
        // and "show" brings it back.
        rn().ShowBottom("hiden");
        waitFor(() -> bar.getVisibility() == View.GONE);
        rn().ShowBottom("show");
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePageHearsOfTheRealNameCheckClosedPagesAndNewMessages() throws Exception {
        signIn();
        SpokeManActy page = open(SpokeManActy.class);
        // A spokesman check with status 0 opens the materials page at its baseInfo anchor.
        rn().authentication("spokesman", "0");
        Intent realName = started(page);
        assertEquals("https://www.portal.example/h5/v1.4.7/img/YJPersonal/realName/materials.html#baseInfo", realName.getStringExtra("APP_OTHER_NUM_URL"));
        ActivityController<WebViewActy> web = Robolectric.buildActivity(WebViewActy.class, realName).setup();
        // Status 2 closes the web page and emits dataUpdate with an empty payload; destroying it
        // then emits activeUpdate.
        bridge(web.get()).backToPreWebview("{\"status\":\"2\"}", "", "");
        waitFor(() -> true);
        assertTrue(web.get().isFinishing());
        assertEquals("dataUpdate=", lastEvent()[0] + "=" + lastEvent()[1]);
        web.pause().stop().destroy();
        assertEquals("activeUpdate=", lastEvent()[0] + "=" + lastEvent()[1]);

        ActivityController<MsgCenterActy> center = Robolectric.buildActivity(MsgCenterActy.class).setup();
        center.pause().stop();
        // Cleared after stop, so indexes 0 and 1 hold the events from the restart: updataMsg with
        // msgInfo first, then the unread count 0.
        RCTDeviceEventEmitter.EMITTED.clear();
        center.restart().start().resume();
        assertEquals("updataMsg=msgInfo", RCTDeviceEventEmitter.EMITTED.get(0)[0] + "=" + RCTDeviceEventEmitter.EMITTED.get(0)[1]);
        assertEquals("updataHXMsg=0", RCTDeviceEventEmitter.EMITTED.get(1)[0] + "=" + RCTDeviceEventEmitter.EMITTED.get(1)[1]);
    }
}
