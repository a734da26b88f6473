/*
 * Drives the mobile recharge page under Robolectric against the test backend. Users are seeded
 * with a balance and a pay password, and the page is reached through each of its entry points.
 * Cards are then bought through the order sheet and the digit keypad. Afterwards the backend
 * user's balance and order records are checked. The catalog is seeded once for the class, and each
 * test signs in its own phone number, so users on the shared server do not collide. Prices and
 * balances are in hundredths: 1000 shows as 10.00元, and a balance of 10000 shows as 100.0.
 */
package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixmerex.yijiashuo.acty.CouponListActy;
import com.ixmerex.yijiashuo.acty.MobileRechangeActy;
import com.ixmerex.yijiashuo.acty.SetPayPwdActy;
import com.ixmerex.yijiashuo.acty.WebViewActy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Issue 9: mobile recharge (phone credit and data packages) paid with the pay password, and Alipay. */
public class RechargeTest extends AppTest {

    /**
     * Runs once for the class, so every test sees the same two credit cards at grid index 0 and 1
     * and one data package. Card prices are in hundredths: 1000 → 售价：10.00元 and 4980 → 售价：49.80元.
     * Package p100 is priced 500, shown as 5.00元.
     */
    @BeforeClass
    public static void catalog() {
        server.addHuafeiCard("10", 1000, "10元话费");
        server.addHuafeiCard("50", 4980, "50元话费");
        server.addFlowPackage("p100", "100M", "5", 500);
    }

    /** A signed-in user, stored as LoginManager stores it after the backend's login. */
    private static BackendServer.User signIn(String phone, long balance, String payPassword) throws Exception {
        // The login password is fixed. Balance and pay password are set on the backend user before
        // the login call, so the app's first look at the user already sees them.
        BackendServer.User u = server.addUser(phone, "pw1234");
        u.balance = balance;
        u.payPassword = payPassword;
        LoginPrensenter.setUserInfoModel(LoginManager.login(phone, "pw1234", ""));
        Constants.IF_PASSENGER_LOGIN = false;
        return u;
    }

    /** The history page (WebViewActy mode 3), whose web page opens the recharge page through the bridge. */
    private static WebViewActy history() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", 3));
    }

    private static JavaScriptBridge bridge(WebViewActy web) {
        // Reads the object the page registered under the JavaScript name bridge from the WebView's
        // shadow, so the tests call its methods as the page's script would.
        return (JavaScriptBridge) Shadows.shadowOf((WebView) web.findViewById(R.id.acty_webview)).getJavascriptInterface("bridge");
    }

    /** Opens the page with the intent its callers start (no extras) and waits for both lists. */
    private static MobileRechangeActy open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MobileRechangeActy.class));
    }

    private static MobileRechangeActy open(Intent intent) {
        MobileRechangeActy page = launch(intent);
        // Returns only once both grids have children, since the tests tap children by index and
        // getChildAt gives null on an empty grid.
        waitFor(() -> grid(page, R.id.gridview).getChildCount() > 0 && grid(page, R.id.flowgridview).getChildCount() > 0);
        return page;
    }

    private static GridView grid(Activity page, int id) {
        return page.findViewById(id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types six digits on the keypad dialog. */
    private static void type(String digits) {
        Dialog keypad = dialogWith(R.id.first);
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        // Maps each character to its key by its offset from '0', e.g. '3' → keys[3] → R.id.three.
        // A non-digit indexes outside the array, and every character given is typed, not only six.
        for (char c : digits.toCharArray()) keypad.findViewById(keys[c - '0']).performClick();
    }

    /** Taps a phone-credit card and confirms it on the order sheet. */
    private static void buyCredit(MobileRechangeActy page, int index) {
        grid(page, R.id.gridview).getChildAt(index).performClick();
        // The order sheet is the dialog holding the confirm_payment button. Confirming it leads on
        // to the keypad, or, as the tests below show, to a toast or a prompt.
        dialogWith(R.id.confirm_payment).findViewById(R.id.confirm_payment).performClick();
    }

    @Test
    public void pageShowsMyNumberItsAreaAndBothListsFromTheBackend() throws Exception {
        signIn("13800000001", 10000, "123456");
        WebViewActy web = history();
        // Called as the history page's script would call it, with empty arguments. The recharge
        // page it starts is then taken with started(web) and opened with that very intent.
        bridge(web).mobileRecharge("", "", "");
        MobileRechangeActy page = open(started(web));
        String screen = screen(page);
        // The whole screen dump is the failure message, so a mismatch shows the page. The number
        // must appear with its carrier area.
        assertTrue(screen, screen.contains("current_tel \"13800000001\"") && screen.contains("tel_locate \"中国移动\""));
        // Cards appear in catalog order, each with its label and its price converted from
        // hundredths.
        assertTrue(screen, screen.contains("money \"10元\"\n  realpoint \"售价：10.00元\"\n  money \"50元\"\n  realpoint \"售价：49.80元\""));
        assertTrue(screen, screen.contains("flowgridview\n  money \"100M\"\n  realpoint \"售价：5.00元\""));

        // The head's right button opens the records page: WebViewActy in mode 3, the same mode the
        // history page was launched with.
        page.findViewById(R.id.pagehead_tv_right).performClick();
        Intent records = started(page);
        assertEquals(WebViewActy.class.getName(), records.getComponent().getClassName());
        assertEquals(3, records.getIntExtra("NORMAL_WEBVIEW_COSTANT", 0));

        // the other ways in: the page's chongzhi (WEBVIEW_RECHANGE broadcast) and a React screen's pushToNativeVC
        bridge(web).chongzhi("", "", "");
        assertEquals(MobileRechangeActy.class.getName(), started(web).getComponent().getClassName());
        // The recharge page is started from this set-up React screen, so its intent is read from
        // that screen.
        CouponListActy react = Robolectric.buildActivity(CouponListActy.class).setup().get();
        AApplication.getAppReactPackage().getRnManager().pushToNativeVC("手机充值");
        assertEquals(MobileRechangeActy.class.getName(), started(react).getComponent().getClassName());
    }

    @Test
    public void creditPaidWithTheRightPayPasswordLowersTheBalanceAndTheListsRefresh() throws Exception {
        BackendServer.User u = signIn("13800000002", 10000, "135790");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rdo_me).performClick();
        // Waits until the Me tab shows the starting balance, 10000 as 100.0, so the later change
        // to 90.0 proves a reload.
        waitFor(() -> main.findViewById(R.id.jifen) != null && "100.0".equals(((TextView) main.findViewById(R.id.jifen)).getText().toString()));
        MobileRechangeActy page = open();
        // Kept so the refreshed list can be told apart by identity at the end.
        Object list = grid(page, R.id.gridview).getAdapter();
        buyCredit(page, 0);
        type("135790");
        Dialog done = dialogWith(R.id.dlg_tv_msg);
        assertEquals("您的订单已经提交，客服将会在24小时之内处理您的订单", text(done, R.id.dlg_tv_msg));
        // Card 0 costs 1000, so the backend balance is 10000 - 1000 = 9000 once the success dialog
        // shows.
        assertEquals(9000, u.balance);
        done.findViewById(R.id.dlg_ok).performClick();
        // the Me tab and the lists come again, with the new balance
        waitFor(() -> "90.0".equals(((TextView) main.findViewById(R.id.jifen)).getText().toString()));
        // A new adapter with children means the list was rebuilt, not just redrawn.
        waitFor(() -> grid(page, R.id.gridview).getAdapter() != list && grid(page, R.id.gridview).getChildCount() > 0);
        grid(page, R.id.gridview).getChildAt(0).performClick();
        // The order sheet now reads the new balance, 9000 → 90.00.
        assertEquals("1家币余额支付（账户余额90.00)元", text(dialogWith(R.id.last_money), R.id.last_money));
    }

    @Test
    public void aDataPackagePaidWithTheRightPayPasswordLowersTheBalance() throws Exception {
        BackendServer.User u = signIn("13800000008", 10000, "135790");
        MobileRechangeActy page = open();
        // A data package goes straight to the keypad, with no order sheet to confirm.
        grid(page, R.id.flowgridview).getChildAt(0).performClick();
        type("135790");
        assertEquals("您的订单已经提交，客服将会在24小时之内处理您的订单", text(dialogWith(R.id.dlg_tv_msg), R.id.dlg_tv_msg));
        // 10000 - 500 for package p100 = 9500.
        assertEquals(9500, u.balance);
        // The backend's first order record for this phone names the package id.
        assertEquals("p100", server.records.stream().filter(r -> u.phone.equals(r.get("phone"))).findFirst().get().get("item"));
    }

    @Test
    public void aWrongPayPasswordTellsTheTriesLeft() throws Exception {
        BackendServer.User u = signIn("13800000003", 10000, "123456");
        MobileRechangeActy page = open();
        buyCredit(page, 0);
        type("654321");
        Dialog tip = dialogWith(R.id.text_msg);
        // Waits for the message text to be filled in before comparing it.
        waitFor(() -> text(tip, R.id.text_msg).length() > 0);
        assertEquals("支付密码错误，还可以输入4次", text(tip, R.id.text_msg));
        // After a wrong password the keypad stays open for another try and nothing is charged.
        assertTrue(dialogWith(R.id.first).isShowing());
        assertEquals(10000, u.balance);
    }

    @Test
    public void tooSmallABalanceIsRefused() throws Exception {
        // A balance of 900 is below card 0's price of 1000.
        BackendServer.User u = signIn("13800000004", 900, "123456");
        MobileRechangeActy page = open();
        // a credit card dearer than the balance is refused on the order sheet
        buyCredit(page, 0);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // a data package dearer than the balance is refused by the backend
        u.balance = 400;
        grid(page, R.id.flowgridview).getChildAt(0).performClick();
        type("123456");
        Dialog tip = dialogWith(R.id.text_msg);
        waitFor(() -> text(tip, R.id.text_msg).length() > 0);
        assertEquals("余额不足", text(tip, R.id.text_msg));
        // The refusal leaves the balance untouched.
        assertEquals(400, u.balance);
    }

    @Test
    public void withoutAPayPasswordTheUserIsSentToSetOne() throws Exception {
        // A null pay password makes a user who has none.
        signIn("13800000005", 10000, null);
        MobileRechangeActy page = open();
        buyCredit(page, 0);
        Dialog tip = dialogWith(R.id.text_msg);
        assertEquals("未设置支付密码，是否设置?", text(tip, R.id.text_msg));
        tip.findViewById(R.id.confirm).performClick();
        assertEquals(SetPayPwdActy.class.getName(), started(page).getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheDialogClosesThePage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The page is built directly rather than
        // through open, since its lists never load.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MobileRechangeActy page = Robolectric.buildActivity(MobileRechangeActy.class).setup().get();
        Dialog dlg = dialogWith(R.id.dlg_tv_msg);
        assertEquals("对不起，由于网络错误，页面将关闭！", text(dlg, R.id.dlg_tv_msg));
        dlg.findViewById(R.id.dlg_ok).performClick();
        // Confirming the error dialog finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        signIn("13800000007", 10000, "123456");
        // The main screen and a React screen are set up before alipay is called on the React
        // manager with a sample order string. The unpaid answer shows as a toast.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(CouponListActy.class).setup();
        AApplication.getAppReactPackage().getRnManager().alipay("app_id=1&biz_content={}");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
