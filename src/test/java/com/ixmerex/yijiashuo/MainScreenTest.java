/*
 * Tests the app's start and its main screen against the local backend. Start screens cover the
 * choice between guide, ad cover and login, and the React Native manager calls that leave the
 * login and ad screens. On MainActivity the tests cover tabs, the back key, the permission
 * request, saved links and jumps, push and chat, step counting, the user check, city list,
 * clipboard passcodes, web errors, the version offer, location, the pop-up and the me tab. reset()
 * clears sign-in state and remembers the starting network so network() can switch it off and back
 * on. Screens are followed through the intents each activity starts: nextFrom when nothing may
 * start, the superclass's started when the test must wait.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.location.LocationPrensenter;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.CityModel;
import com.ixmerex.yijiashuo.password.PasswordManager;
import com.ixmerex.yijiashuo.service.DownAPKService;
import com.ixmerex.yijiashuo.stepcount.step.pojo.StepData;
import com.ixmerex.yijiashuo.stepcount.step.service.StepService;
import com.ixmerex.yijiashuo.stepcount.step.utils.DbUtils;
import com.talterel.android.util.ClipBoardUtil;
import com.talterel.android.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;

/** The program's start and its main screen (issue 3). */
public class MainScreenTest extends AppTest {
    private Application app;
    /**
     * The network active when the test began; network(true) restores it and network(false)
     * replaces it with null.
     */
    private NetworkInfo online;
    /**
     * Static, so phone numbers keep rising across the tests and each sign-in adds a new user to
     * the class's backend.
     */
    private static int phones = 0;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Guest flags, the pending jump URL, the home-dialog flag and the session in
        // LoginPrensenter and HttpProxy are reset, so each test starts signed out with nothing
        // pending.
        Constants.IF_PASSENGER_LOGIN = false;
        Constants.IS_FROM_PASSENGER_LOGIN = false;
        Constants.ACTIVITY_JUMP_URL = "";
        Constants.CLICK_HOME_DIALOG = false;
        LoginPrensenter.setUserInfoModel(null);
        HttpProxy.set_token("");
        HttpProxy.set_account(null);
        HttpProxy.set_password(null);
    }

    /** A user signed in the way LoginManager keeps it; returns the phone. */
    private String signIn() throws Exception {
        // The fixed prefix plus a four-digit counter, so the first call gives 13700000001.
        String phone = "1370000" + String.format("%04d", ++phones);
        signIn(phone, "pw");
        return phone;
    }

    /**
     * Returns only the activity, so its controller is lost; tests that must end the activity build
     * it through their own controller.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return main;
    }

    /**
     * Sets the active network that ConnectivityManager reports.
     */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    /**
     * Actions of every broadcast sent since the shadow was last cleared, in sending order.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    /**
     * The screen class an intent names. A null intent, as nextFrom gives when nothing started,
     * fails here with a NullPointerException.
     */
    private static Class<?> screenOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Idles the main looper once and takes the next started intent, or null. Unlike started it
     * does not wait, so it suits checks that nothing was started.
     */
    private static Intent nextFrom(Activity a) {
        waitFor(() -> true);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /**
     * Moves the pager to its last item, for example item 3 of four, where the test then clicks the
     * button that leads on.
     */
    private static Activity guideAtLastPage(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.viewPager_lib);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> true);
        return guide;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The URL the WebView's shadow recorded as loaded last.
     */
    private static String url(WebView web) {
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    // ------------------------------------------------------------------ the start

    @Test
    public void firstRunOpensTheGuideAndItsLastPageTheAdALaterRunGoesStraightToTheAd() throws Exception {
        // A second backend serving one ad cover; the property points the app at it for this test.
        // The finally block stops it and points back at the class's server, so later tests see no
        // ad.
        BackendServer ads = BackendServer.start(0);
        ads.addCover("9", 3, "https://www.app.example/ad/9");
        System.setProperty("yjs.backend", ads.baseUrl());
        try {
            // On this first run AppStartActy starts the guide. From the guide's last page the
            // button leads to CoverActy, with the ad's id and link kept in Constants and its image
            // expected as a file: URI.
            Activity start = Robolectric.buildActivity(AppStartActy.class).setup().get();
            Activity guide = launch(started(start));
            assertEquals(GuideActy.class, guide.getClass());
            guideAtLastPage(guide).findViewById(R.id.guide_goto_main).performClick();
            assertEquals(CoverActy.class, screenOf(started(guide)));
            assertEquals("9", Constants.adId);
            assertEquals("https://www.app.example/ad/9", Constants.adUrl);
            assertTrue(Constants.adImage.startsWith("file:"));

            // Cleared so the second start must load the ad again, showing that a later run goes
            // straight to the cover.
            Constants.adId = "";
            Activity later = Robolectric.buildActivity(AppStartActy.class).setup().get();
            assertEquals(CoverActy.class, screenOf(started(later)));
            assertEquals("9", Constants.adId);
        } finally {
            ads.stop();
            System.setProperty("yjs.backend", server.baseUrl());
        }
    }

    /**
     * The class's backend has no cover, so the guide and a later start both lead to login.
     * Offline, AppStartActy and the guide lead there at once, which nextFrom sees without waiting.
     */
    @Test
    public void withoutAdsOrNetworkTheGuideAndALaterRunOpenTheLoginScreen() throws Exception {
        Activity guide = guideAtLastPage(launch(started(Robolectric.buildActivity(AppStartActy.class).setup().get())));
        guide.findViewById(R.id.guide_goto_main).performClick();
        assertEquals(UserLoginActy.class, screenOf(started(guide)));
        assertEquals(UserLoginActy.class, screenOf(started(Robolectric.buildActivity(AppStartActy.class).setup().get())));

        network(false);
        Activity offline = Robolectric.buildActivity(AppStartActy.class).setup().get();
        assertEquals(UserLoginActy.class, screenOf(nextFrom(offline)));
        guide = guideAtLastPage(Robolectric.buildActivity(GuideActy.class).setup().get());
        guide.findViewById(R.id.guide_goto_main).performClick();
        assertEquals(UserLoginActy.class, screenOf(nextFrom(guide)));
    }

    // ------------------------------------------------------------------ reached from the React Native pages

    @Test
    public void closeLoginOpensTheMainScreenAsAGuest() throws Exception {
        // Though a user is signed in, closeLogin called with "1" opens MainActivity as a guest:
        // the passenger flag is set, the token emptied and the login screen finishing.
        signIn();
        Activity login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().closeLogin("1");
        Intent intent = nextFrom(login);
        assertEquals(MainActivity.class, screenOf(intent));
        assertTrue(Constants.IF_PASSENGER_LOGIN);
        assertEquals("", LoginManager.getToken());
        assertTrue(login.isFinishing());
        MainActivity main = launch(intent);
        // The guest main screen starts nothing by itself, and its me tab asks the guest to log in.
        assertNull(nextFrom(main));
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        assertEquals("请点击登录", text(main, R.id.my_nickname));

        // opened from the guest side, closing only drops the login screen
        Constants.IS_FROM_PASSENGER_LOGIN = true;
        login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().closeLogin("1");
        assertTrue(login.isFinishing());
        assertNull(nextFrom(login));
    }

    @Test
    public void theAdScreenWithoutASavedTokenOpensTheMainScreenAsAGuest() throws Exception {
        // Nobody signs in, so there is no saved token; finishing the ad opens the main screen as a
        // guest.
        Activity cover = Robolectric.buildActivity(CoverActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().adLoadFinish();
        assertEquals(MainActivity.class, screenOf(nextFrom(cover)));
        assertTrue(Constants.IF_PASSENGER_LOGIN);
        assertTrue(cover.isFinishing());

        Constants.IF_PASSENGER_LOGIN = false;
        cover = Robolectric.buildActivity(CoverActy.class).setup().get();
        // An ad link is kept as the login URL and the guest main screen opens; a SpokesmanIndex
        // link opens login instead.
        AApplication.getAppReactPackage().getRnManager().goToAdLoadUrl("https://www.app.example/ad/FaXian");
        assertEquals(MainActivity.class, screenOf(nextFrom(cover)));
        assertTrue(Constants.IF_PASSENGER_LOGIN);
        assertEquals("https://www.app.example/ad/FaXian", MessageManager.getLoginUrl());

        cover = Robolectric.buildActivity(CoverActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().goToAdLoadUrl("https://www.app.example/SpokesmanIndex");
        assertEquals(UserLoginActy.class, screenOf(nextFrom(cover)));
        // Offline, finishing the ad opens login rather than the main screen.
        network(false);
        cover = Robolectric.buildActivity(CoverActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().adLoadFinish();
        assertEquals(UserLoginActy.class, screenOf(nextFrom(cover)));
    }

    // ------------------------------------------------------------------ the main screen

    @Test
    public void theBottomBarSwitchesTabsKeepingThemAndSendsItsBroadcasts() throws Exception {
        signIn();
        MainActivity main = main();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("homeFragment");
        View homeView = home.getView();
        WebView homeWeb = homeView.findViewById(R.id.acty_webview);
        // Cleared after setup so only the broadcasts sent by the tab switches are checked.
        Shadows.shadowOf(app).clearBroadcastIntents();

        // Tags and buttons pair by index; each click must show its fragment while home stays in
        // the manager but hidden.
        String[] tags = {"decorationFragment", "makeItFragment", "helpFragment", "meFragment"};
        int[] buttons = {R.id.main_rdo_decoration, R.id.main_rdo_makeit, R.id.main_rdo_help, R.id.main_rdo_me};
        for (int i = 0; i < tags.length; i++) {
            main.findViewById(buttons[i]).performClick();
            waitFor(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown.isVisible());
            assertTrue(home.isHidden());
        }
        // Leaving home sends FRESH_ZB_RJS and FINISH_WEBVIEW_BY_RENZHEGN; FRESH_HOME_RJS comes
        // only on the way back to home.
        assertTrue(broadcasts().contains("FRESH_ZB_RJS"));
        assertTrue(broadcasts().contains("FINISH_WEBVIEW_BY_RENZHEGN"));
        assertFalse(broadcasts().contains("FRESH_HOME_RJS"));

        main.findViewById(R.id.main_rdo_home).performClick();
        waitFor(() -> true);
        // The same fragment and view come back, so home was hidden and shown again rather than
        // rebuilt.
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("homeFragment"));
        assertSame(homeView, home.getView());
        assertTrue(home.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("meFragment").isHidden());
        assertTrue(broadcasts().contains("FRESH_HOME_RJS"));
        // the home page is told to reload its data
        assertTrue(url(homeWeb), url(homeWeb).contains("reloadViewData") && url(homeWeb).contains("index"));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuitsOnceShowsTheToast() throws Exception {
        signIn();
        // Built through a controller so the test can destroy it. onKeyDown is called directly with
        // a back key-down event.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2,600 ms is past the two-second window, so the next press counts as a first press again;
        // only the third, right after it, finishes the activity.
        Thread.sleep(2600);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theLocationPermissionIsAskedWhenMissingAndADenialOffersTheSettings() {
        // A guest with the permission reset granted, so the main screen starts no request.
        Constants.IF_PASSENGER_LOGIN = true;
        assertNull(nextFrom(main()));

        // With the permission denied, the next main screen starts the system permission request
        // for ACCESS_FINE_LOCATION.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = main();
        Intent ask = nextFrom(main);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // A denial in the result brings up an alert dialog titled 权限申请 that offers the settings.
        main.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog settings = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("权限申请", settings.getTitle().toString());
    }

    @Test
    public void aSavedLinkOpensItsPageOnceForASignedInUser() throws Exception {
        // A saved h5/FaXian link opens WebViewSingleFindTintActy with APP_NEW_FIND_CENTER_VALUE 1
        // and is then cleared, so a second main screen starts nothing.
        signIn();
        MessageManager.saveLoginUrl("https://www.app.example/h5/FaXian/x.html");
        Intent intent = nextFrom(main());
        assertEquals(WebViewSingleFindTintActy.class, screenOf(intent));
        assertEquals(1, intent.getIntExtra("APP_NEW_FIND_CENTER_VALUE", 0));
        assertEquals("", MessageManager.getLoginUrl());
        assertNull(nextFrom(main()));

        // a guest keeps the link for after signing in
        Constants.IF_PASSENGER_LOGIN = true;
        MessageManager.saveLoginUrl("https://www.app.example/h5/FaXian/x.html");
        assertNull(nextFrom(main()));
        assertEquals("https://www.app.example/h5/FaXian/x.html", MessageManager.getLoginUrl());
    }

    @Test
    public void aPendingJumpOpensGoodsInTheGoldCoinScreenAndBuildsWithTheirTitle() throws Exception {
        signIn();
        // A pending goodsDetail jump opens the gold-coin screen on the same URL. A URL ending in
        // #YJ_louPanDetail opens WebViewActy titled 楼盘详情, and the jump URL is emptied after that.
        Constants.ACTIVITY_JUMP_URL = "https://www.app.example/goodsDetail?id=5";
        Intent goods = nextFrom(main());
        assertEquals(WebViewGoldCoinActy.class, screenOf(goods));
        assertEquals("https://www.app.example/goodsDetail?id=5", goods.getStringExtra("WEBVIEW_GOLDCOIN_URL"));

        Constants.ACTIVITY_JUMP_URL = "https://www.app.example/x#YJ_louPanDetail";
        Intent build = nextFrom(main());
        assertEquals(WebViewActy.class, screenOf(build));
        assertEquals("楼盘详情", build.getStringExtra("APP_OTHER_NUM_URL_TITLE"));
        assertEquals("", Constants.ACTIVITY_JUMP_URL);
    }

    @Test
    public void aPushMessageWithALinkOpensItFromTheMainScreen() throws Exception {
        signIn();
        // The broadcast makes the main screen start MainActivity. Delivering that intent to this
        // same activity through newIntent then opens WebViewActy on the pushed URL.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent push = new Intent(EMChatManager.getInstance().getAckMessageBroadcastAction());
        push.putExtra("url", "https://www.app.example/act/7");
        main.sendBroadcast(push);
        Intent again = nextFrom(main);
        assertEquals(MainActivity.class, screenOf(again));
        controller.newIntent(again);
        Intent page = nextFrom(main);
        assertEquals(WebViewActy.class, screenOf(page));
        assertEquals("https://www.app.example/act/7", page.getStringExtra("APP_OTHER_NUM_URL"));
    }

    @Test
    public void chatSignsInAndTheUnreadCountIsBroadcast() throws Exception {
        // Building the main screen also signs chat in under the user's hx account.
        signIn();
        MainActivity main = main();
        assertEquals(LoginPrensenter.getUserInfomation().getHxAccount(), EMChatManager.getInstance().getCurrentUser());
        // Counted before the import so the broadcast count can be checked as exactly one higher;
        // the -1 default makes a missing extra fail.
        int before = EMChatManager.getInstance().getUnreadMsgsCount();
        Shadows.shadowOf(app).clearBroadcastIntents();
        EMChatManager.getInstance().importMessage(EMMessage.createTxtReceiveMessage("你好", "hx13900000000"), true);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        waitFor(() -> sent.stream().anyMatch(i -> "HX_MESSAGE_UNREAD_NOTIFY".equals(i.getAction())));
        assertEquals(before + 1, sent.stream().filter(i -> "HX_MESSAGE_UNREAD_NOTIFY".equals(i.getAction())).findFirst().get().getIntExtra("HX_UNREAD_COUNT", -1));
    }

    @Test
    public void theStepCounterUploadsStoredStepsAndCountsFromTheSensor() throws Exception {
        String phone = signIn();
        // The local database for step data, filled with yesterday's 1200 steps and today's 300.
        DbUtils.createDb(app, "jingzhi");
        for (String[] day : new String[][]{{DateUtils.getBeforeDay(), "1200"}, {DateUtils.getDay(), "300"}}) {
            StepData data = new StepData();
            data.setToday(day[0]);
            data.setStep(day[1]);
            DbUtils.insert(data);
        }
        // A step-counter sensor is added so the service has one to listen to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        Shadows.shadowOf(sensors).addSensor(counter);
        // the host binds the client to the running service
        StepService service = Robolectric.buildService(StepService.class).create().get();
        // bindService on the application now hands back this service's binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.onBind(null));
        main();
        // Both stored days reach the backend, today's 300 and yesterday's 1200, and the main
        // screen has started StepService.
        waitFor(() -> "300".equals(server.user(phone).steps.get(DateUtils.getDay())));
        assertEquals("1200", server.user(phone).steps.get(DateUtils.getBeforeDay()));
        assertEquals(StepService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the service counts on from the day's stored steps: the first reading is the start, later ones add
        for (float reading : new float[]{5000, 5012}) {
            // Worked through: 5000 is taken as the start and 5012 adds 12, so today's stored 300
            // becomes 312.
            Shadows.shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{reading}).setTimestamp(1).build());
        }
        assertEquals("312", DbUtils.getQueryByWhere(StepData.class, "today", new String[]{DateUtils.getDay()}).get(0).getStep());
    }

    @Test
    public void theUserCheckBindsTheDeviceAndSendsAUserWithoutSessionToLogin() throws Exception {
        // After the main screen's user check, the backend's device table holds an entry for this
        // phone.
        String phone = signIn();
        main();
        waitFor(() -> server.devices.containsValue(phone));

        // reset() drops the in-memory session and clearToken the stored one, so the next check
        // sends the main screen to login.
        reset();
        LoginManager.clearToken();
        MainActivity main = main();
        assertEquals(UserLoginActy.class, screenOf(nextFrom(main)));
    }

    @Test
    public void theCityListComesFromTheBackend() {
        // A province and its city. A guest main screen loads the list, and waitFor's time-out
        // fails the test if the city never appears.
        server.addArea("9", "0", 1, "测试省");
        server.addArea("901", "9", 2, "测试市");
        Constants.IF_PASSENGER_LOGIN = true;
        main();
        waitFor(() -> {
            for (CityModel c : LocationPrensenter.getCityList()) if ("测试市".equals(c.getAreaName())) return true;
            return false;
        });
    }

    @Test
    public void aPasscodeOnTheClipboardOpensItsPage() throws Exception {
        signIn();
        Constants.WECHAT_PAST_CONTENT = "";
        // A passcode PasswordManager makes from a build URL and id 3, placed on the clipboard
        // between two ￥ marks inside other text.
        String code = PasswordManager.getModSecurity("https://www.app.example/build/3", "3");
        ClipBoardUtil.copy("快来看￥" + code + "￥", app);
        MainActivity main = main();
        // The dialog shows 报名--- followed by the URL. Confirming opens WebViewActy in mode 7 on
        // that URL and empties the clipboard.
        Dialog dialog = dialogWith(R.id.text);
        assertEquals("报名---https://www.app.example/build/3", text(dialog, R.id.text));
        dialog.findViewById(R.id.confirm).performClick();
        Intent page = nextFrom(main);
        assertEquals(WebViewActy.class, screenOf(page));
        assertEquals(7, page.getIntExtra("NORMAL_WEBVIEW_COSTANT", 0));
        assertEquals("https://www.app.example/build/3", page.getStringExtra("APP_OTHER_NUM_URL"));
        assertEquals("", ClipBoardUtil.paste(app));

        // A code that does not decode gives the failure toast and leaves no passcode dialog
        // showing.
        ClipBoardUtil.copy("快来看￥NOSUCH￥", app);
        main();
        waitFor(() -> app.getString(R.string.loushu_decode_failure).equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.text) != null);
    }

    @Test
    public void theWebTabsShowTheirPagesWithTheErrorLayoutAndRetry() throws Exception {
        // A guest offline, so each web tab first shows its error layout.
        Constants.IF_PASSENGER_LOGIN = true;
        network(false);
        MainActivity main = main();
        int[] buttons = {R.id.main_rdo_home, R.id.main_rdo_decoration, R.id.main_rdo_makeit};
        String[] tags = {"homeFragment", "decorationFragment", "makeItFragment"};
        String[] pages = {"https://www.app-host.example/app/v1.4.7/", "https://www.app-host.example/app/v1.4.7/Mzg",
                "https://www.app-host.example/app/v1.4.7/earn"};
        for (int i = 0; i < 3; i++) {
            // Switched off again before each click, because the previous round left the network
            // on.
            network(false);
            main.findViewById(buttons[i]).performClick();
            waitFor(() -> true);
            View page = main.getSupportFragmentManager().findFragmentByTag(tags[i]).getView();
            View error = page.findViewById(R.id.page_error_layout);
            WebView web = page.findViewById(R.id.acty_webview);
            assertEquals(View.VISIBLE, error.getVisibility());
            network(true);
            // Back online, the refresh button hides the error layout and loads the tab's page. A
            // load error reported to the page's WebViewClient then shows the layout again.
            page.findViewById(R.id.page_fresh_btn).performClick();
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(pages[i], url(web));
            Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", pages[i]);
            assertEquals(View.VISIBLE, error.getVisibility());
        }
    }

    @Test
    public void theHomeTabOffersTheNewerVersion() throws Exception {
        // A version entry at 99.0.0, which the test expects the app to offer as newer; its note
        // becomes the dialog's message.
        server.addVersion("2", "99.0.0", "0.0.1", "修复问题");
        Constants.IF_PASSENGER_LOGIN = true;
        main();
        Dialog dialog = dialogWith(R.id.dlg_ok);
        assertEquals("版本升级", text(dialog, R.id.dlg_tv_title));
        assertEquals("修复问题", text(dialog, R.id.dlg_tv_msg));
        dialog.findViewById(R.id.dlg_ok).performClick();
        // OK starts DownAPKService with the APK URL built from the backend's base URL and the
        // version, here /download/app-99.0.0.apk.
        Intent download = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/download/app-99.0.0.apk", download.getStringExtra("apk_url"));
    }

    @Test
    public void theHomeTabReportsTheDistrictItIsIn() throws Exception {
        // A three-level tree; the fix gives the city by code 801 and the district by name. The
        // backend should get the district code 80101, its name and the longitude as text.
        String phone = signIn();
        server.addArea("8", "0", 1, "定位省");
        server.addArea("801", "8", 2, "定位市");
        server.addArea("80101", "801", 3, "定位区");
        main();
        // Waits for the county list to load before delivering the fix.
        waitFor(() -> !LocationPrensenter.getCountyList().isEmpty());
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setCity("定位市");
        fix.setCityCode("801");
        fix.setDistrict("定位区");
        fix.setLongitude(116.5);
        fix.setLatitude(39.9);
        LocationClient.deliverLocation(fix);
        waitFor(() -> "80101".equals(server.user(phone).cityCode));
        assertEquals("定位区", server.user(phone).address);
        assertEquals("116.5", server.user(phone).longitude);
    }

    @Test
    public void theHomeTabPopUpOpensItsLinkOrSendsAGuestToLogIn() throws Exception {
        signIn();
        // For a signed-in user, the pop-up's button opens WebViewActy on the pop-up's link.
        server.setPopup("https://www.app.example/act/pop");
        MainActivity main = main();
        dialogWith(R.id.goto_activity_detail).findViewById(R.id.goto_activity_detail).performClick();
        Intent page = started(main);
        assertEquals(WebViewActy.class, screenOf(page));
        assertEquals("https://www.app.example/act/pop", page.getStringExtra("APP_OTHER_NUM_URL"));

        // a guest is sent to log in, the link kept for after
        server.setPopup("https://www.app.example/act/pop2");
        // For a guest, the same button opens login and the link is kept as the login URL.
        Constants.IF_PASSENGER_LOGIN = true;
        main = main();
        dialogWith(R.id.goto_activity_detail).findViewById(R.id.goto_activity_detail).performClick();
        assertEquals(UserLoginActy.class, screenOf(started(main)));
        assertEquals("https://www.app.example/act/pop2", MessageManager.getLoginUrl());
    }

    @Test
    public void aSpokesmanLinkFromThePopUpOrSavedOpensWithItsIdAlone() throws Exception {
        signIn();
        // A spokesman link opens SpokeManNewActy, with only the OutlineSpokesmanId value kept in
        // Constants; the from parameter plays no part.
        server.setPopup("https://www.portal.example/img/spokes.html?OutlineSpokesmanId=43&from=pop");
        MainActivity main = main();
        dialogWith(R.id.goto_activity_detail).findViewById(R.id.goto_activity_detail).performClick();
        assertEquals(SpokeManNewActy.class, screenOf(started(main)));
        assertEquals("43", Constants.SPOKEN_ACTY_ID);

        // A saved link of the same kind opens the same screen when the main screen starts.
        MessageManager.saveLoginUrl("https://www.portal.example/img/spokes.html?OutlineSpokesmanId=42&from=ad");
        assertEquals(SpokeManNewActy.class, screenOf(nextFrom(main())));
        assertEquals("42", Constants.SPOKEN_ACTY_ID);
        // a saved link whose id has no value opens the page without one
        MessageManager.saveLoginUrl("https://www.portal.example/img/spokes.html?OutlineSpokesmanId=");
        assertEquals(SpokeManNewActy.class, screenOf(nextFrom(main())));
        assertEquals("", Constants.SPOKEN_ACTY_ID);
    }

    @Test
    public void theMeTabShowsAGuestAndSendsThemToLogIn() throws Exception {
        Constants.IF_PASSENGER_LOGIN = true;
        MainActivity main = main();
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        assertEquals("请点击登录", text(main, R.id.my_nickname));
        // Each of the three entries sends a guest to login and sets IS_FROM_PASSENGER_LOGIN. The
        // flag is cleared before each click so every entry must set it itself.
        for (int id : new int[]{R.id.my_nickname, R.id.goto_userinfo_acty, R.id.my_shop}) {
            Constants.IS_FROM_PASSENGER_LOGIN = false;
            main.findViewById(id).performClick();
            assertEquals(UserLoginActy.class, screenOf(nextFrom(main)));
            assertTrue(Constants.IS_FROM_PASSENGER_LOGIN);
        }
        // For a guest these two entries start nothing.
        main.findViewById(R.id.income_money).performClick();
        main.findViewById(R.id.income_kaquan).performClick();
        assertNull(nextFrom(main));
    }

    @Test
    public void theMeTabShowsTheSignedInUserAndEachEntryOpensItsScreen() throws Exception {
        String phone = signIn();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build, which shows the test row
        MainActivity main = main();
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        // The name comes from the backend's user record, and the phone is shown as signed in.
        assertEquals(server.user(phone).name, text(main, R.id.my_nickname));
        assertEquals(phone, text(main, R.id.tel));
        // ids and screens pair by index, eleven each. Each started intent is also launched to
        // check its screen starts with it. The test row's URL is built from the backend's base
        // URL.
        int[] ids = {R.id.pagehead_btn_right, R.id.my_nickname, R.id.goto_userinfo_acty, R.id.spokeman, R.id.income_money,
                R.id.income_jinbi, R.id.income_kaquan, R.id.my_group, R.id.my_shop, R.id.my_guide, R.id.my_test};
        Class<?>[] screens = {SetActy.class, UserQrActy.class, UserInfoActy.class, SpokeManActy.class, MyWallertWebViewActy.class,
                MyWallertWebViewActy.class, CouponListActy.class, ThreeDistributionActy.class, BridgeWebViewActy.class,
                BridgeWebViewActy.class, BridgeWebViewActy.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent intent = nextFrom(main);
            assertEquals(screens[i], screenOf(intent));
            if (ids[i] == R.id.my_test) assertEquals(server.baseUrl() + "/app/tlhBuildDetail", intent.getStringExtra("APP_OTHER_NUM_URL"));
            assertEquals(screens[i], launch(intent).getClass());
        }
    }

    @Test
    public void theMeTabLeavesTheTestRowOutOfAReleaseBuild() throws Exception {
        signIn();
        MainActivity main = main();
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        // Without the debuggable flag set, the test row is gone.
        assertEquals(View.GONE, main.findViewById(R.id.my_test).getVisibility());
    }
}
