/*
 * Drives the app's sign-in flows under Robolectric against the test backend in server. It covers
 * the React Native login page's native calls through RNManager, automatic sign-in at start-up from
 * stored credentials, the native login, register, forgotten-password and change-password screens,
 * the phone-code and WeChat login dialog, and sign-out from settings. Each test seeds users or
 * codes on server, then acts through views, bridge calls or presenter calls. It checks the started
 * intent, the toasts, the LoginManager session values and the server's records. newProcess runs
 * before every test and is also called mid-test to simulate a restart.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixmerex.yijiashuo.acty.AppProtocolActy;
import com.ixmerex.yijiashuo.acty.AppStartActy;
import com.ixmerex.yijiashuo.acty.CoverActy;
import com.ixmerex.yijiashuo.acty.SettingActy;
import com.ixmerex.yijiashuo.acty.UserLoginActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.ForgetPwdActy;
import com.ixmerex.yijiashuo.login.LoginActy;
import com.ixmerex.yijiashuo.login.LoginAlert;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.login.RegisterActy;
import com.ixmerex.yijiashuo.login.UpdatePwd;
import com.renleTor.RNManager;
import com.talterel.android.util.ApkUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import com.ixmerex.yijiashuo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** Sign-in and accounts: the RN login page's calls, auto sign-in, the older native login screens, sign-out. */
public class SignInTest extends AppTest {
    /**
     * Base URL that page() appends endpoint names to, so the requests hit the same user paths the
     * login page calls.
     */
    private static final String USER_API = "https://www.service.example/yjsAppService/user/";

    /** A new process: the session statics are empty, the stored preferences stay. */
    @Before
    public void newProcess() {
        // The token goes back to an empty string while account and password go to null; later
        // checks compare LoginManager.getToken() against "" after a sign-out.
        HttpProxy.set_token("");
        HttpProxy.set_account(null);
        HttpProxy.set_password(null);
        LoginPrensenter.setUserInfoModel(null);
        // Both guest flags start false, so an assertTrue on either one proves that the flow under
        // test set it.
        Constants.IF_PASSENGER_LOGIN = false;
        Constants.IS_FROM_PASSENGER_LOGIN = false;
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Location is granted before any screen starts. The loop below drains every queued
        // started-activity intent, so started(...) afterwards sees only what the test itself
        // triggers. This also matters when newProcess is called halfway through a test, because it
        // discards intents left by the first half.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        while (app.getNextStartedActivity() != null) ;
    }

    /**
     * The RNManager through which the tests call the methods that the React Native page calls on
     * the native side.
     */
    private static RNManager rn() {
        return AApplication.getAppReactPackage().getRnManager();
    }

    /** What the React Native login page sends to the backend itself. */
    private static JSONObject page(String endpoint, String... keyValues) throws Exception {
        // keyValues is read as alternating key, value pairs: ("userId", "1370...", "token", "")
        // gives a two-entry map. An odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        // The third argument is passed as null, and the parsed JSON answer is returned so a test
        // can forward it, as the first test does with login.htm into loginSuccess.
        return HttpProxy.excuteRequest(USER_API + endpoint, map, null);
    }

    /** A signed-in session, as the login page leaves it. */
    private static void logIn(String phone, String password) throws Exception {
        // Logs in through LoginManager with an empty third argument and stores the returned model
        // as the presenter's current user, without opening any screen.
        LoginPrensenter.setUserInfoModel(LoginManager.login(phone, password, ""));
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start and resume, so the views can be found and clicked straight
        // away.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String startedName(Activity from) {
        // Class name of the component in the intent the activity started, compared against
        // X.class.getName() in the tests.
        return started(from).getComponent().getClassName();
    }

    /**
     * The id must name a TextView (an EditText included), or the cast throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toastIs(String expected) {
        // Waits for the expected toast but swallows the timeout, so the assertEquals below reports
        // the actual latest toast text rather than a bare wait failure.
        try { waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) { }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** From the launcher to the ad screen, the ad finished: the screen that comes next. */
    private Activity startToAdEnd() {
        // The screen AppStartActy starts is launched. When it is not CoverActy, it is treated as
        // the guide pager and must be paged through first.
        Activity next = launch(started(Robolectric.buildActivity(AppStartActy.class).setup().get()));
        if (!(next instanceof CoverActy)) {
            ViewPager pager = next.findViewById(R.id.viewPager_lib);
            // Jumps to the last guide page, whose button leads on; with 3 pages, count - 1 selects
            // item 2.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            waitFor(() -> true);
            next.findViewById(R.id.guide_goto_main).performClick();
            next = launch(started(next));
        }
        // Reports the ad as finished, then launches and returns whatever the cover screen started
        // next.
        rn().adLoadFinish();
        return launch(started(next));
    }

    @Test
    public void registeredUserSignsInThroughThePageAndKeepsTheToken() throws Exception {
        // With a cover on the backend, startToAdEnd passes through the ad screen before it reaches
        // MainActivity.
        server.addCover("1", 1, "https://www.app.example/ad/1");
        MainActivity main = (MainActivity) startToAdEnd();
        // Nobody is signed in yet, so start-up leaves the app in guest mode.
        assertTrue(Constants.IF_PASSENGER_LOGIN);
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        // In guest mode the me tab shows the tap-to-log-in prompt, and tapping the nickname opens
        // the RN login page UserLoginActy.
        assertEquals("请点击登录", text(main, R.id.my_nickname));
        main.findViewById(R.id.my_nickname).performClick();
        Activity login = launch(started(main));
        assertEquals(UserLoginActy.class, login.getClass());

        // The page() calls reproduce what the RN page sends. It requests a code with smsType 1,
        // registers with the code the server last issued for the number, then logs in. The login
        // answer goes to loginSuccess unchanged.
        page("getCode.htm", "userId", "13700000001", "smsType", "1", "token", "");
        page("appRegist.htm", "userId", "13700000001", "password", "pw1", "identCode", server.lastCode("13700000001"), "recommend", "0");
        JSONObject answer = page("login.htm", "userId", "13700000001", "password", "pw1", "token", "");
        rn().loginSuccess(answer.toString(), "13700000001", "pw1", "1");
        // loginSuccess makes the login page start MainActivity, which is launched to check that
        // the me tab now shows the user's name and number.
        main = launch(started(login));
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        assertFalse(Constants.IF_PASSENGER_LOGIN);
        assertEquals(server.user("13700000001").name, text(main, R.id.my_nickname));
        assertEquals("13700000001", text(main, R.id.tel));

        // Simulated restart: the statics are cleared but the preferences are kept, so the second
        // start-up has to sign in again from what it stored.
        newProcess();
        main = (MainActivity) startToAdEnd();
        main.findViewById(R.id.main_rdo_me).performClick();
        waitFor(() -> true);
        assertFalse(Constants.IF_PASSENGER_LOGIN);
        // The HttpProxy token has to equal the server's, which shows that start-up logged in again
        // rather than staying a guest.
        assertEquals(server.user("13700000001").token, HttpProxy.get_token());
        assertEquals(server.user("13700000001").name, text(main, R.id.my_nickname));
        // Start-up also records this device id against the account; the request is asynchronous,
        // hence the wait.
        waitFor(() -> server.devices.containsKey(ApkUtils.getDevId()));
        assertEquals("13700000001", server.devices.get(ApkUtils.getDevId()));
    }

    @Test
    public void singleSignOnAndTheGuestsSignInGoThroughTheLoginPage() throws Exception {
        server.addUser("13700000002", "pw2");
        logIn("13700000002", "pw2");
        Activity page = open(UserLoginActy.class);
        // RNreLogin drops the live session. It restarts the login page, empties the token and
        // password, clears the user model and broadcasts FINISH_ACTIVITY.
        rn().RNreLogin("");
        assertEquals(UserLoginActy.class.getName(), startedName(page));
        assertEquals("", LoginManager.getToken());
        assertEquals("", LoginManager.getPassword());
        assertNull(LoginPrensenter.getUserInfomation());
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "FINISH_ACTIVITY".equals(i.getAction())));

        // RNlogin also restarts the login page and marks that the sign-in started from guest mode.
        rn().RNlogin("");
        assertEquals(UserLoginActy.class.getName(), startedName(page));
        assertTrue(Constants.IS_FROM_PASSENGER_LOGIN);
    }

    /** WeChat hands its sign-in answer to the app's callback page. */
    private static void weChatAnswers(String code) {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        // A response holding only a code is delivered through onResp on a set-up WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
    }

    @Test
    public void pageStartsWeChatSignInPassesItsCodeOnAndShowsTheAgreement() {
        Activity page = open(UserLoginActy.class);
        // With no WeChat package installed, wxLgoin only raises the client-missing toast.
        rn().wxLgoin("");
        toastIs("未安装微信客户端");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(new byte[]{1})};
        // A package under WeChat's package name, with a one-byte signature, makes the installed
        // check pass. The toast is reset so the second call can be shown to raise none.
        Shadows.shadowOf(page.getPackageManager()).installPackage(weChat);
        ShadowToast.reset();
        rn().wxLgoin("");
        assertNull(ShadowToast.getTextOfLatestToast());

        weChatAnswers("wxcode");
        // The last event emitted to JS has to be wxLoginResult, carrying the code passed to
        // onResp.
        Object[] event = DeviceEventManagerModule.RCTDeviceEventEmitter.EMITTED.get(DeviceEventManagerModule.RCTDeviceEventEmitter.EMITTED.size() - 1);
        assertEquals("wxLoginResult", event[0]);
        assertEquals("wxcode", ((ReadableMap) event[1]).getString("code"));

        rn().userAgreement("");
        assertEquals(AppProtocolActy.class.getName(), startedName(page));
    }

    @Test
    public void savedTokenThatTheBackendRefusesLeadsToTheLoginPageOrTheGuest() throws Exception {
        // Changing the password on the server makes the stored credentials fail at the next
        // start-up, and the app falls back to guest mode on MainActivity.
        server.addCover("2", 1, "https://www.app.example/ad/2");
        server.addUser("13700000003", "pw3");
        logIn("13700000003", "pw3");
        server.user("13700000003").password = "changed";
        newProcess();
        assertEquals(MainActivity.class, startToAdEnd().getClass());
        assertTrue(Constants.IF_PASSENGER_LOGIN);

        logIn("13700000003", "changed");
        // Once the user no longer exists, start-up lands on the login page with the user-not-found
        // toast instead.
        server.users.remove("13700000003");
        newProcess();
        assertEquals(UserLoginActy.class, startToAdEnd().getClass());
        toastIs("该用户不存在");
    }

    @Test
    public void mainScreenWithoutItsUserSignsInAgain() throws Exception {
        server.addUser("13700000004", "pw4");
        logIn("13700000004", "pw4");
        // The session values stay valid but the in-memory user model is cleared, so opening
        // MainActivity has to fetch the user again.
        LoginPrensenter.setUserInfoModel(null);
        open(MainActivity.class);
        waitFor(() -> LoginPrensenter.getUserInfomation() != null);
        assertEquals(server.user("13700000004").name, LoginPrensenter.getUserInfomation().getName());
    }

    @Test
    public void reLoginRenewsTheSession() throws Exception {
        server.addUser("13700000005", "pw5");
        new LoginPrensenter(open(LoginActy.class)).reLogin("13700000005", "pw5", "");
        // reLogin completes asynchronously. Waiting on the account shows it has finished, after
        // which the token and password hold the new session.
        waitFor(() -> "13700000005".equals(LoginManager.getAccount()));
        assertEquals(server.user("13700000005").token, LoginManager.getToken());
        assertEquals("pw5", LoginManager.getPassword());
    }

    @Test
    public void loginScreenSignsInWithAccountAndPassword() {
        server.addUser("13700000006", "pw6");
        LoginActy login = open(LoginActy.class);
        type(login, R.id.accouont, "13700000006");
        type(login, R.id.password, "pw6");
        login.findViewById(R.id.login).performClick();
        // A correct account and password start MainActivity directly and leave guest mode off.
        assertEquals(MainActivity.class.getName(), startedName(login));
        assertFalse(Constants.IF_PASSENGER_LOGIN);
        assertEquals(server.user("13700000006").token, LoginManager.getToken());
        assertEquals("13700000006", LoginManager.getAccount());
    }

    @Test
    public void loginScreenRefusesABadNumberAnUnknownOneAndAWrongPassword() {
        server.addUser("13700000007", "pw7");
        LoginActy login = open(LoginActy.class);
        // Ten digits are refused with the invalid-number toast. An eleven-digit number the server
        // does not know gets the no-such-user toast, and neither case starts a screen.
        type(login, R.id.accouont, "1370000000");
        type(login, R.id.password, "pw7");
        login.findViewById(R.id.login).performClick();
        toastIs("请输入正确的手机号");
        type(login, R.id.accouont, "13700000099");
        login.findViewById(R.id.login).performClick();
        toastIs("该用户不存在");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());

        // the code lets a wrong password through as a guest
        type(login, R.id.accouont, "13700000007");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        Intent guest = started(login);
        assertEquals(MainActivity.class.getName(), guest.getComponent().getClassName());
        // That path starts MainActivity with the UPDATE_PAGE_INFO action and sets the guest flag.
        assertEquals("UPDATE_PAGE_INFO", guest.getAction());
        assertTrue(Constants.IF_PASSENGER_LOGIN);
    }

    @Test
    public void registerScreenSendsTheCodeCountsDownAndRegisters() {
        LoginActy login = open(LoginActy.class);
        login.findViewById(R.id.register).performClick();
        RegisterActy register = launch(started(login));
        type(register, R.id.accouont, "13700000008");
        register.findViewById(R.id.get_code).performClick();
        toastIs("验证码已发送");
        // Requesting a code disables the button and starts a countdown. Both 59 and 60 seconds are
        // accepted because one tick may already have passed.
        assertFalse(register.findViewById(R.id.get_code).isEnabled());
        assertTrue(text(register, R.id.get_code).matches("(59|60)秒"));

        // lastCode reads the code the backend issued for this number.
        type(register, R.id.code, server.lastCode("13700000008"));
        type(register, R.id.input_pwd, "pw8");
        register.findViewById(R.id.confirm).performClick();
        toastIs("注册成功");
        assertTrue(register.isFinishing());
        // Success finishes the register screen and writes the number back into the login screen's
        // account field.
        assertEquals("13700000008", text(login, R.id.accouont));
        assertEquals("pw8", server.user("13700000008").password);
    }

    @Test
    public void registerScreenRefusesAKnownNumberAnEmptyCodeAWrongCodeAndAnExpiredOne() {
        server.addUser("13700000009", "pw9");
        RegisterActy register = open(RegisterActy.class);
        type(register, R.id.accouont, "13700000009");
        register.findViewById(R.id.get_code).performClick();
        toastIs("该用户已存在");
        // A number that is already registered is given no code at all.
        assertNull(server.lastCode("13700000009"));

        type(register, R.id.accouont, "13700000010");
        register.findViewById(R.id.get_code).performClick();
        toastIs("验证码已发送");
        type(register, R.id.input_pwd, "pw10");
        register.findViewById(R.id.confirm).performClick();
        toastIs("验证码不能为空");
        String code = server.lastCode("13700000010");
        // Picks a code that differs from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        type(register, R.id.code, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.confirm).performClick();
        toastIs("验证码错误");
        // Expiring the code on the server turns the otherwise correct code into the expired case.
        // The user is never created.
        server.expireCode("13700000010");
        type(register, R.id.code, code);
        register.findViewById(R.id.confirm).performClick();
        toastIs("验证码已失效");
        assertNull(server.user("13700000010"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        server.addUser("13700000011", "old");
        LoginActy login = open(LoginActy.class);
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdActy forget = launch(started(login));
        type(forget, R.id.accouont, "13700000098");
        forget.findViewById(R.id.get_code).performClick();
        // A reset needs an existing number; no code is sent for an unknown one.
        toastIs("该用户不存在");

        type(forget, R.id.accouont, "13700000011");
        forget.findViewById(R.id.get_code).performClick();
        toastIs("验证码已发送");
        assertFalse(forget.findViewById(R.id.get_code).isEnabled());
        type(forget, R.id.code, server.lastCode("13700000011"));
        type(forget, R.id.input_pwd, "new1");
        type(forget, R.id.confirm_pwd, "new2");
        forget.findViewById(R.id.confirm).performClick();
        // A new password that differs from its confirmation is refused before the reset. Matching
        // ones change the server's password and finish the screen.
        toastIs("两次输入的密码不一致");
        type(forget, R.id.confirm_pwd, "new1");
        forget.findViewById(R.id.confirm).performClick();
        toastIs("密码修改成功");
        assertTrue(forget.isFinishing());
        assertEquals("new1", server.user("13700000011").password);
    }

    @Test
    public void changedLoginPasswordAsksToSignInAgain() throws Exception {
        server.addUser("13700000012", "old");
        logIn("13700000012", "old");
        UpdatePwd update = open(UpdatePwd.class);
        type(update, R.id.old_pwd, "bad");
        type(update, R.id.new_pwd, "new");
        type(update, R.id.confirm_new_pwd, "new");
        // The header's right-hand button submits, and a wrong old password is refused with no
        // change made.
        update.findViewById(R.id.pagehead_tv_right).performClick();
        toastIs("旧密码输入错误");

        type(update, R.id.old_pwd, "old");
        update.findViewById(R.id.pagehead_tv_right).performClick();
        toastIs("密码修改成功");
        assertEquals("new", server.user("13700000012").password);
        // After a successful change, the dialog's OK button signs out: the RN login page starts
        // and the token is emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        assertEquals(UserLoginActy.class.getName(), startedName(update));
        assertEquals("", LoginManager.getToken());
    }

    private static void typeCode(Dialog dialog, String code) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        // keys is indexed by digit value, so c - '0' maps '0'..'9' onto R.id.zero..R.id.nine. A
        // non-digit character falls outside the array and throws.
        for (char c : code.toCharArray()) dialog.findViewById(keys[c - '0']).performClick();
    }

    @Test
    public void loginDialogSignsInWithThePhoneCode() {
        server.addUser("13700000013", "pw13");
        Activity host = open(LoginActy.class);
        Dialog dialog = new LoginAlert(host).show();
        dialog.findViewById(R.id.phoneBtn).performClick();
        ((TextView) dialog.findViewById(R.id.third_input_phone)).setText("13700000013");
        // third_next requests a code for the typed number. The wait ends once the code-entry step
        // fourth_login is visible.
        dialog.findViewById(R.id.third_next).performClick();
        waitFor(() -> dialog.findViewById(R.id.fourth_login).getVisibility() == View.VISIBLE);
        // Entering every digit of the issued code on the keypad completes the sign-in with no
        // separate confirm, and MainActivity is started.
        typeCode(dialog, server.lastCode("13700000013"));
        assertEquals(MainActivity.class.getName(), startedName(host));
        assertEquals(server.user("13700000013").token, LoginManager.getToken());
    }

    @Test
    public void loginDialogBindsAWeChatSignInToAPhone() {
        Activity host = open(LoginActy.class);
        Dialog dialog = new LoginAlert(host).show();
        // A WeChat answer while the dialog is open moves it to the bind-phone step. Binding then
        // uses the same code step, and the server records a union id for the phone.
        weChatAnswers("wx1");
        waitFor(() -> dialog.findViewById(R.id.second_login).getVisibility() == View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.second_input_phone)).setText("13700000014");
        dialog.findViewById(R.id.second_register).performClick();
        waitFor(() -> dialog.findViewById(R.id.fourth_login).getVisibility() == View.VISIBLE);
        typeCode(dialog, server.lastCode("13700000014"));
        assertEquals(MainActivity.class.getName(), startedName(host));
        assertEquals("union-wx1", server.user("13700000014").unionId);
        assertEquals(server.user("13700000014").token, LoginManager.getToken());
    }

    @Test
    public void settingScreenSignsOutToTheLoginScreen() throws Exception {
        server.addUser("13700000015", "pw15");
        logIn("13700000015", "pw15");
        SettingActy setting = open(SettingActy.class);
        // Sign-out starts the native LoginActy, empties the token, finishes settings and
        // broadcasts fresh_page_info.
        setting.findViewById(R.id.logout).performClick();
        assertEquals(LoginActy.class.getName(), startedName(setting));
        assertEquals("", LoginManager.getToken());
        assertTrue(setting.isFinishing());
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "fresh_page_info".equals(i.getAction())));
    }
}
