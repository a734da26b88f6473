/*
 * Tests location fixes, navigation to a build's place, push binding with sign-out, and alarms set
 * from a web page. Each test drives the app through MainActivity or the screen concerned, then
 * checks the shared Constants, the local backend's user record, broadcasts, toasts, started
 * intents and system services. Each test signs in a fresh user from a static phone counter after
 * reset() clears the session kept in LoginPrensenter and HttpProxy. Fixes reach the app through
 * LocationClient.deliverLocation, and navigation requests reach it through the React Native
 * manager's locationWithdic. Each test that builds MainActivity takes it through pause, stop and
 * destroy before it ends.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixmerex.yijiashuo.acty.RoutePlanningActy;
import com.ixmerex.yijiashuo.acty.SetActy;
import com.ixmerex.yijiashuo.acty.SpokeManNewActy;
import com.ixmerex.yijiashuo.acty.UserLoginActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.location.LocationPrensenter;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.CityModel;
import com.ixmerex.yijiashuo.service.LocalPushService;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;

/** Location, navigation, push and local alarms (issue 12). */
public class LocationPushTest extends AppTest {
    /**
     * The test application, fetched again in each reset; its shadow holds the granted permissions,
     * sent broadcasts and started services that the tests inspect.
     */
    private Application app;
    /**
     * Static so it keeps counting across the tests of the class, giving each sign-in a number no
     * earlier test used on the class's one backend.
     */
    private static int phones = 0;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Location is granted so the location path runs unless a test changes the app op or
        // permission itself.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Constants.IF_PASSENGER_LOGIN = false;
        Constants.ACTIVITY_JUMP_URL = "";
        // The session in LoginPrensenter and the token and account in HttpProxy are emptied so no
        // earlier test's user is seen before signIn.
        LoginPrensenter.setUserInfoModel(null);
        HttpProxy.set_token("");
        HttpProxy.set_account(null);
    }

    private String signIn() throws Exception {
        // Eleven digits: the seven-digit prefix plus the counter padded to four, so the first call
        // gives 13712000001 and the twelfth 13712000012.
        String phone = "1371200" + String.format("%04d", ++phones);
        signIn(phone, "pw");
        return phone;
    }

    /**
     * Returns the controller so the test can end the activity. The waitFor with an always-true
     * condition skips its loop and idles the main looper once, running what setup posted.
     */
    private static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        return main;
    }

    /**
     * Waits, up to waitFor's time-out, until the city list loaded from the backend holds an area
     * of this name; the tests deliver fixes only after this.
     */
    private static void citiesLoaded(String name) {
        waitFor(() -> {
            for (CityModel c : LocationPrensenter.getCityList()) if (name.equals(c.getAreaName())) return true;
            return false;
        });
    }

    /**
     * A network-type fix at 31.25 north, 121.5 east, whose address string is city, district and a
     * street number joined; the tests compare these values with what the app stores and sends.
     */
    private static BDLocation fix(String city, String cityCode, String district) {
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setCity(city);
        fix.setCityCode(cityCode);
        fix.setDistrict(district);
        fix.setAddrStr(city + district + "1号");
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        return fix;
    }

    /**
     * The locationName extra of the last locationNameAction broadcast so far, or null if none was
     * sent; later broadcasts overwrite earlier ones in the loop.
     */
    private String lastLocationName() {
        String name = null;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("locationNameAction".equals(i.getAction())) name = i.getStringExtra("locationName");
        }
        return name;
    }

    /**
     * Hands a build's place to the React Native manager as a page would, as a map of buildName,
     * address, lat and lng strings. It then idles the main looper once so any toast or dialog it
     * posts is shown. An empty lat is how a test gives a build without a position.
     */
    private static void navigateTo(String lat, String lng) {
        WritableNativeMap place = new WritableNativeMap();
        place.putString("buildName", "江景苑");
        place.putString("address", "滨江路8号");
        place.putString("lat", lat);
        place.putString("lng", lng);
        AApplication.getAppReactPackage().getRnManager().locationWithdic(place);
        waitFor(() -> true);
    }

    // ------------------------------------------------------------------ location

    @Test
    public void aFixInAMunicipalitySetsThePositionAndReportsTheDistrictFromTheCityList() throws Exception {
        String phone = signIn();
        // A two-level area tree: area 71 and its district 7101. The fix below carries city code 71
        // and the district's name, and the backend is expected to receive the district's code
        // 7101.
        server.addArea("71", "0", 1, "临海市");
        server.addArea("7101", "71", 2, "甲区");
        ActivityController<MainActivity> main = main();
        // the home tab sends the location and notice settings
        waitFor(() -> "1".equals(server.user(phone).adress) && "1".equals(server.user(phone).notice));
        citiesLoaded("甲区");

        LocationClient.deliverLocation(fix("临海市", "71", "甲区"));
        waitFor(() -> "7101".equals(server.user(phone).cityCode));
        assertEquals("甲区", server.user(phone).address);
        assertEquals("31.25", server.user(phone).latitude);
        // Besides the backend record, the fix's coordinates and address land in Constants and the
        // city name is broadcast.
        assertEquals(31.25, Constants.latitude, 0);
        assertEquals(121.5, Constants.longitude, 0);
        assertEquals("临海市甲区1号", Constants.currentAddress);
        assertEquals("临海市", lastLocationName());
        main.pause().stop().destroy();
    }

    /**
     * With the app op refused, the setting reaches the backend as 0 instead of 1; a fix then only
     * broadcasts the placeholder 定位 and leaves currentAddress empty.
     */
    @Test
    public void withTheLocationOpRefusedTheSettingIsSentAndAFixOnlyShowsLocating() throws Exception {
        String phone = signIn();
        server.addArea("72", "0", 1, "乙省");
        server.addArea("7201", "72", 2, "乙市");
        server.addArea("720101", "7201", 3, "乙区");
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets app op 1 to MODE_IGNORED for this app's uid and package, the op the test name calls
        // the location op.
        Shadows.shadowOf(ops).setMode(1, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Emptied first so the check below shows the fix did not fill it.
        Constants.currentAddress = "";
        ActivityController<MainActivity> main = main();
        waitFor(() -> "0".equals(server.user(phone).adress));
        citiesLoaded("乙市");

        LocationClient.deliverLocation(fix("乙市", "7201", "乙区"));
        // Nothing on the backend changes here, so the looper is only idled once before checking.
        waitFor(() -> true);
        assertEquals("定位", lastLocationName());
        assertEquals("", Constants.currentAddress);
        main.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ navigation

    @Test
    public void aBuildsPlaceOpensRoutePlanningOrBaiduMaps() throws Exception {
        // The current position and address in Constants serve as the start point for route
        // planning and the region and origin of the Baidu URL.
        signIn();
        Constants.latitude = 31.25;
        Constants.longitude = 121.5;
        Constants.currentAddress = "上海市";
        // Navigation requests start their screens from this activity; its shadow records the
        // intents they start.
        SpokeManNewActy spokeman = Robolectric.buildActivity(SpokeManNewActy.class).setup().get();

        // An empty latitude gives only a toast, and no dialog may be left showing.
        navigateTo("", "121.6");
        assertEquals("当前楼盘未设置地址", ShadowToast.getTextOfLatestToast());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());

        // The dialog's start_gaode_map_nav button starts RoutePlanningActy with the end point as
        // double extras. Launching that intent checks the screen, whose straight-line distance
        // from (31.25, 121.5) to (31.3, 121.6) reads 11.0 km.
        navigateTo("31.3", "121.6");
        dialogWith(R.id.start_gaode_map_nav).findViewById(R.id.start_gaode_map_nav).performClick();
        Intent route = started(spokeman);
        assertEquals(RoutePlanningActy.class.getName(), route.getComponent().getClassName());
        assertEquals(31.3, route.getDoubleExtra("ENDLAT", 0), 0);
        assertEquals(121.6, route.getDoubleExtra("ENDLON", 0), 0);
        String planned = screen(launch(route));
        assertTrue(planned, planned.contains("终点：（121.6，31.3）") && planned.contains("直线距离：11.0公里"));

        // With no Baidu Maps package installed, the Baidu button only toasts and starts nothing.
        navigateTo("31.3", "121.6");
        dialogWith(R.id.start_baidu_map_nav).findViewById(R.id.start_baidu_map_nav).performClick();
        assertEquals(app.getString(R.string.baidu_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(spokeman).getNextStartedActivity());

        // Registering com.baidu.BaiduMap makes the app see it installed. The started intent then
        // carries a baidumap direction URI: region from currentAddress, origin from the stored
        // coordinates and destination from the build's address.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        Shadows.shadowOf(app.getPackageManager()).installPackage(baidu);
        navigateTo("31.3", "121.6");
        dialogWith(R.id.start_baidu_map_nav).findViewById(R.id.start_baidu_map_nav).performClick();
        assertEquals("baidumap://map/direction?region=上海市&origin=31.25,121.5&destination=滨江路8号&mode=driving",
                started(spokeman).getDataString());
    }

    // ------------------------------------------------------------------ push

    @Test
    public void pushIsBoundToTheAccountAndSigningOutStopsItsMessages() throws Exception {
        // Signing in and building MainActivity binds the push account to the phone and gives the
        // device a push token.
        String phone = signIn();
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        assertEquals(phone, XGPushManager.boundAccount());
        assertNotNull(XGPushConfig.getToken(app));
        // A push arrives as a broadcast with the chat manager's ack action and a url extra, and
        // the main screen answers by starting MainActivity again.
        Intent push = new Intent(EMChatManager.getInstance().getAckMessageBroadcastAction()).putExtra("url", "https://www.app.example/act/8");
        main.sendBroadcast(push);
        assertEquals(MainActivity.class.getName(), started(main).getComponent().getClassName());
        // Cleared so the final check shows that the push sent after sign-out set nothing.
        Constants.ACTIVITY_JUMP_URL = "";

        // Sign-out path: the me tab's header right button opens SetActy, whose logout row starts
        // UserLoginActy with FLAG_ACTIVITY_CLEAR_TASK.
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.pagehead_btn_right).performClick();
        ActivityController<SetActy> set = Robolectric.buildActivity(SetActy.class, started(main)).setup();
        set.get().findViewById(R.id.ll_logout).performClick();
        Intent login = started(set.get());
        assertEquals(UserLoginActy.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the task is cleared: the host ends its screens
        set.pause().stop().destroy();
        controller.pause().stop().destroy();

        // Sent to the application now that no activity is left; nothing may start and the jump URL
        // must stay empty.
        app.sendBroadcast(push);
        waitFor(() -> true);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals("", Constants.ACTIVITY_JUMP_URL);
    }

    // ------------------------------------------------------------------ local alarms

    @Test
    public void anAlarmSetFromAPagePostsItsNotificationAtItsTime() throws Exception {
        // The page opens as WebViewActy in mode 7 on a list URL, and its JavaScript interface
        // named bridge is then called directly.
        signIn();
        ActivityController<MainActivity> main = main();
        WebViewActy page = launch(new Intent(app, WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", 7)
                .putExtra("APP_OTHER_NUM_URL", "https://www.app.example/act/list.html"));
        JavaScriptBridge bridge = (JavaScriptBridge) Shadows.shadowOf((WebView) page.findViewById(R.id.acty_webview)).getJavascriptInterface("bridge");
        // Taken just before the call for the trigger check: 3,600,000 ms ahead less 300,000 gives
        // 3,300,000 ms after now, allowed to be off by 2,000 ms.
        long now = System.currentTimeMillis();
        bridge.alarmMe("31", 3600000L, "https://www.app.example/act/31.html");
        waitFor(() -> true);

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 3600000L - 300000L, alarm.triggerAtTime, 2000);
        // Setting the alarm must not start a service yet.
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // the alarm goes off
        alarms.fireAlarm(alarm);
        // Firing leads the app to start LocalPushService. The test builds the service with that
        // intent and runs one start command (flags 0, start id 1) itself.
        waitFor(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(LocalPushService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocalPushService.class, start).create().startCommand(0, 1);

        // Exactly one notification is posted, and its content intent opens WebViewActy on the URL
        // given to alarmMe.
        List<Notification> posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        WebViewActy opened = launch(open);
        assertEquals("https://www.app.example/act/31.html",
                Shadows.shadowOf((WebView) opened.findViewById(R.id.acty_webview)).getLastLoadedUrl());
        main.pause().stop().destroy();
    }
}
