/*
 * Exercises the social features under Robolectric against the test backend. It covers building and
 * friend QR codes scanned through CaptureActy, friends added by broadcast, WebView bridge calls
 * and contact search, friend-circle posts, the pinyin-sorted contact list, and Easemob chat with
 * its conversation list and unread counts. A scan is driven by building CaptureActy from the
 * intent a page started, then feeding text through QRScanManager.deliverScanResult. WebView pages
 * are driven by dispatching JsBridge message URLs. Results are read from dialogs, toasts, list
 * adapters and the signed-in user's record on server.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.comyou.qrscan.QRScanManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixmerex.yijiashuo.acty.BridgeWebViewActy;
import com.ixmerex.yijiashuo.acty.CaptureActy;
import com.ixmerex.yijiashuo.acty.ChatActivity;
import com.ixmerex.yijiashuo.acty.ContactActy;
import com.ixmerex.yijiashuo.acty.ConversationActy;
import com.ixmerex.yijiashuo.acty.MsgCenterActy;
import com.ixmerex.yijiashuo.acty.UserQrActy;
import com.ixmerex.yijiashuo.acty.WebViewSysMissionActy;
import com.ixmerex.yijiashuo.commonInterface.IShareOk;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridgeSysMission;
import com.talterel.android.util.HxUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Friends, contacts, messages, chat and QR scanning. */
public class SocialTest extends AppTest {

    private static void allowCamera() {
        // Grants the camera permission app-wide; tests call this before a page opens the scanner.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The scanner a page opened, started as Android would; scanning. */
    private static ActivityController<CaptureActy> scanner(Intent opened) {
        assertEquals(CaptureActy.class.getName(), opened.getComponent().getClassName());
        // Because CaptureActy is built from the very intent the page started, any extras that
        // intent carries reach it.
        return Robolectric.buildActivity(CaptureActy.class, opened).setup();
    }

    /** Android's part once the scanner has finished (the camera stops). */
    private static void closed(ActivityController<CaptureActy> capture) {
        assertTrue(capture.get().isFinishing());
        // Robolectric does not continue the lifecycle after finish() on its own, so pause, stop
        // and destroy are run here to let the scanner's teardown code execute.
        capture.pause().stop().destroy();
    }

    /** The camera's part: the text of the QR code an image view shows. */
    private static String qrText(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with the bitmap width as the stride, into one array
        // of width * height ints.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The pixels are binarized and decoded with ZXing. A drawable that is not a BitmapDrawable
        // throws ClassCastException, and an image without a readable code makes decode throw.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    private static void toast(String expected) {
        // Waits until the latest toast has the expected text; unlike a toastIs-style helper, there
        // is no separate assertion afterwards.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A page of a JsBridge WebView calling a native handler. */
    private static void callNative(BridgeWebView web, String handler, String data) {
        // Builds the URL JsBridge dispatches: handlerName plus data, where data is the JSON text
        // quoted as a string literal, and the whole object is URL-encoded after MESSAGE_URL. For
        // handler qrScan with data {} this gives {"handlerName":"qrScan","data":"{}"} before
        // encoding.
        web.dispatchMessage(BridgeWebView.MESSAGE_URL + Uri.encode("{\"handlerName\":\"" + handler + "\",\"data\":" + org.json.JSONObject.quote(data) + "}"));
    }

    @Test
    public void homePageFollowsAScannedBuildingCodeAndAddsTheFriendItIsAskedTo() throws Exception {
        // signIn returns the backend user record, which is later checked for builds, balance and
        // friends.
        BackendServer.User me = signIn("13800001001", "pw1234");
        server.addUser("13800001007", "pw");
        // The building carries 150: the opened red envelope later shows 1.50 and the balance
        // becomes 150, so the amount is counted in hundredths.
        server.addBuild("2001", "湖畔花园", 150);
        allowCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page's qrScan handler has to open the scanner.
        callNative(main.findViewById(R.id.acty_webview), "qrScan", "{}");
        ActivityController<CaptureActy> capture = scanner(started(main));

        // The scanned text names building 2001 and 77, which the test later finds recorded as
        // manager:77 in the user's builds.
        QRScanManager.deliverScanResult("https://www.app-host.example/app/share?YJSay.type=build&&2001&湖畔花园&小王&77");
        closed(capture);
        // Following goes through a confirm dialog, then a red envelope. Opening the envelope shows
        // the amount, and the building is recorded for the user.
        Dialog follow = dialogWith(R.id.dlg_ok);
        assertEquals("小王用户:向您推荐了湖畔花园楼盘\n是否关注该楼盘", text(follow, R.id.dlg_tv_msg));
        follow.findViewById(R.id.dlg_ok).performClick();
        dialogWith(R.id.red_pocket_in).findViewById(R.id.red_pocket_in).performClick();
        assertEquals("1.50", text(dialogWith(R.id.red_pocket_out_money), R.id.red_pocket_out_money));
        assertEquals("manager:77", me.builds.get("2001"));
        assertEquals(150, me.balance);

        // MainActivity handles the add-friend broadcast, which uses its userName extra as the
        // friend's number.
        main.sendBroadcast(new Intent("com.action.addFirend").putExtra("userName", "13800001007"));
        toast("添加好友成功");
        assertEquals("[13800001007]", me.friends.toString());
    }

    @Test
    public void buildingCodeScannedForTheTaskPageComesBackToIt() throws Exception {
        signIn("13800001002", "pw1234");
        allowCamera();
        WebViewSysMissionActy mission = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewSysMissionActy.class));
        ((JavaScriptBridgeSysMission) Shadows.shadowOf((android.webkit.WebView) mission.findViewById(R.id.acty_webview))
                .getJavascriptInterface("bridge")).actionType("4", "", "");
        Intent opened = started(mission);
        ActivityController<CaptureActy> capture = scanner(opened);

        QRScanManager.deliverScanResult("https://www.app-host.example/app/share?YJSay.type=build&K9&2001&湖畔花园&小李&88");
        closed(capture);
        // The scanner ends with result code 1002. Handing that result back to the task page makes
        // it show the same follow dialog as the home page.
        assertEquals(1002, Shadows.shadowOf(capture.get()).getResultCode());
        Shadows.shadowOf(mission).receiveResult(opened, 1002, Shadows.shadowOf(capture.get()).getResultIntent());
        assertEquals("小李用户:向您推荐了湖畔花园楼盘\n是否关注该楼盘", text(dialogWith(R.id.dlg_ok), R.id.dlg_tv_msg));
    }

    @Test
    public void friendCodeScannedAddsTheFriendOnceAndRefusesItTheSecondTime() throws Exception {
        signIn("13800001003", "pw1234");
        UserQrActy qrPage = launch(new Intent(RuntimeEnvironment.getApplication(), UserQrActy.class));
        // The QR image on the first user's own code page is decoded to text; a second user then
        // signs in and scans it.
        String code = qrText(qrPage.findViewById(R.id.qr_info));
        BackendServer.User me = signIn("13800001004", "pw1234");
        // The same intent is reused for both scans, with FONT_PAGE_CAREMA set to false.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), CaptureActy.class).putExtra("FONT_PAGE_CAREMA", false);

        ActivityController<CaptureActy> capture = scanner(opened);
        QRScanManager.deliverScanResult(code);
        toast("添加好友成功");
        closed(capture);
        assertEquals("[13800001003]", me.friends.toString());

        // A second scan of the same code has to be refused as already-friends, leaving one friend.
        // closed() is not used here, so the scanner is not checked for finishing.
        capture = scanner(opened);
        QRScanManager.deliverScanResult(code);
        toast("已经是好友了");
        capture.pause().stop().destroy();
        assertEquals("[13800001003]", me.friends.toString());
    }

    @Test
    public void friendAddedFromAPageByPhoneNumberOnceThenRefused() throws Exception {
        BackendServer.User me = signIn("13800001005", "pw1234");
        server.addUser("13800001006", "pw");
        BridgeWebViewActy page = launch(new Intent(RuntimeEnvironment.getApplication(), BridgeWebViewActy.class)
                .putExtra("APP_OTHER_NUM_URL", "https://www.app-host.example/app/v1.4.7/guide"));
        BridgeWebView web = page.findViewById(R.id.acty_bridge_webview);

        // friendForTel adds by phone number. The first call succeeds and the dismiss dialog
        // appears. A repeat gives already-friends, and an unknown number gives the failure toast;
        // the list stays at one.
        callNative(web, "friendForTel", "{\"tel\":\"13800001006\"}");
        toast("添加好友成功");
        dialogWith(R.id.dissmiss_dialog);
        assertEquals("[13800001006]", me.friends.toString());
        callNative(web, "friendForTel", "{\"tel\":\"13800001006\"}");
        toast("已经是好友了");
        callNative(web, "friendForTel", "{\"tel\":\"13899999999\"}");
        toast("添加好友失败");
        assertEquals("[13800001006]", me.friends.toString());
    }

    @Test
    public void postToTheFriendCircleKeepsItsTextAndLinkWhole() throws Exception {
        BackendServer.User me = signIn("13800001008", "pw1234");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean shared = new AtomicBoolean();
        // The IShareOk callback sets the flag that the wait below polls. Text containing '&' and
        // '#', and a URL with a query string, both have to reach the server unaltered.
        new UserInfoPrensenter(page, (IShareOk) () -> shared.set(true))
                .sendToFriendCircle("看房 & 买房 #1", "https://www.app.example/b?id=1&from=app", "好房", "7", "a.png");
        waitFor(shared::get);
        assertEquals("看房 & 买房 #1", me.posts.get(0).get("content"));
        assertEquals("https://www.app.example/b?id=1&from=app", me.posts.get(0).get("url"));
    }

    /** The contact rows as the list shows them: "section letter|name", the letter only where a section starts. */
    private static List<String> rows(ContactActy contacts) {
        ListView list = contacts.findViewById(R.id.contact_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) < 0) continue; // header and footers
            View row = adapter.getView(i, null, list);
            TextView alpha = row.findViewById(R.id.alpha);
            // The section letter is visible only on the first row of its section; other rows
            // contribute an empty string, so such a row reads as "|" followed by the name.
            rows.add((alpha.getVisibility() == View.VISIBLE ? alpha.getText() : "") + "|" + ((TextView) row.findViewById(R.id.contact_name)).getText());
        }
        return rows;
    }

    @Test
    public void contactListIsSortedByPinyinLoadsMoreAndOpensTheChat() throws Exception {
        BackendServer.User me = signIn("13800001010", "pw1234");
        // Six friends are added, but the first load returns five (the first five added); the sixth
        // arrives through the load-more footer.
        String[] names = {"亓芳", "李娜", "Amy", "刘洋", "陈晨", "邓超"};
        for (int i = 0; i < names.length; i++) {
            server.addUser("1380000102" + i, "pw").name = names[i];
            me.friends.add("1380000102" + i);
        }
        ContactActy contacts = launch(new Intent(RuntimeEnvironment.getApplication(), ContactActy.class));
        ListView list = contacts.findViewById(R.id.contact_listview);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 5);
        // The Latin name sorts under A, and the two names sharing L fall in one section, so the
        // second of them shows no letter.
        assertEquals("[A|Amy, C|陈晨, L|李娜, |刘洋, Q|亓芳]", rows(contacts).toString());

        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the "load more" footer
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 6);
        assertEquals("[A|Amy, C|陈晨, D|邓超, L|李娜, |刘洋, Q|亓芳]", rows(contacts).toString());
        // Position 1 + 2 skips the header at 0 and lands on the third contact, the D entry that
        // load-more added, number ...1025. Its msg button opens ChatActivity with "yjs" plus the
        // phone as userId and the nickname as nick.
        list.getAdapter().getView(1 + 2, null, list).findViewById(R.id.msg).performClick();
        Intent chat = started(contacts);
        assertEquals(ChatActivity.class.getName() + " yjs13800001025 邓超",
                chat.getComponent().getClassName() + " " + chat.getStringExtra("userId") + " " + chat.getStringExtra("nick"));
    }

    @Test
    public void contactSearchFindsAnAccountAndAddsItAsFriend() throws Exception {
        BackendServer.User me = signIn("13800001011", "pw1234");
        server.addUser("13800001030", "pw").name = "赵雷";
        ContactActy contacts = launch(new Intent(RuntimeEnvironment.getApplication(), ContactActy.class));

        // The header's right-hand button opens the search dialog. Empty input toasts at once, and
        // an unknown number toasts after the lookup.
        contacts.findViewById(R.id.pagehead_btn_right).performClick();
        Dialog search = dialogWith(R.id.text);
        search.findViewById(R.id.confirm).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.text)).setText("13800009999");
        search.findViewById(R.id.confirm).performClick();
        toast("账号不存在");

        contacts.findViewById(R.id.pagehead_btn_right).performClick();
        search = dialogWith(R.id.text);
        ((EditText) search.findViewById(R.id.text)).setText("13800001030");
        search.findViewById(R.id.confirm).performClick();
        // A found account appears as a card with its name and number. Adding closes the card, and
        // the contact list reloads with one entry under Z.
        Dialog card = dialogWith(R.id.add_firend);
        assertEquals("赵雷", text(card, R.id.my_nickname));
        assertEquals("13800001030", text(card, R.id.tel));
        card.findViewById(R.id.add_firend).performClick();
        toast("添加好友成功");
        assertFalse(card.isShowing());
        assertEquals("[13800001030]", me.friends.toString());
        ListView list = contacts.findViewById(R.id.contact_listview);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("[Z|赵雷]", rows(contacts).toString());
    }

    @Test
    public void messageSentInTheChatShowsInTheConversationListWithTheUnreadReply() throws Exception {
        EMChatManager.getInstance().logout(new NoCallBack()); // a fresh device
        signIn("13800001040", "pw1234");
        server.addUser("13800001041", "pw").name = "老周";
        ActivityController<MsgCenterActy> center = Robolectric.buildActivity(MsgCenterActy.class).setup();
        new HxUtil(center.get()).login(); // as the main page does
        ReactRootView root = (ReactRootView) ((ViewGroup) center.get().findViewById(android.R.id.content)).getChildAt(0);
        // The RN root view's props carry HXunReadCount, which is 0 before any message exists.
        assertEquals(0, root.getAppProperties().getInt("HXunReadCount"));

        // sendMessage opens ChatActivity for the friend. The center is then paused and stopped, as
        // an activity underneath a new one would be.
        AApplication.getAppReactPackage().getRnManager().sendMessage("老周", "", "13800001041");
        Intent opened = started(center.get());
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, opened).setup();
        center.pause().stop();
        EditText input = findInstance(chat.get(), EditText.class);
        input.setText("周末看房吗");
        clickText(chat.get(), "发送");
        // The chat shows the sent text. Once the chat is destroyed, the conversation list shows
        // the Easemob id with that last text.
        assertEquals("[我：周末看房吗]", listed(chat.get()).toString());
        chat.pause().stop().destroy();
        ActivityController<ConversationActy> list = Robolectric.buildActivity(ConversationActy.class).setup();
        assertEquals("[yjs13800001041: 周末看房吗]", listed(list.get()).toString());

        EMMessage reply = EMMessage.createTxtReceiveMessage("好的", "yjs13800001041"); // the friend's app answers
        reply.setAttribute("nickName", "老周");
        reply.setAttribute("urlDisplay", "");
        reply.setAttribute("emname", "yjs13800001041");
        reply.setAttribute("nickNameDisplay", "用户1040");
        reply.setAttribute("url", "");
        // importMessage's second argument marks the reply unread, which gives the "(1)" count once
        // the list resumes.
        EMChatManager.getInstance().importMessage(reply, true);
        list.pause().resume();
        assertEquals("[yjs13800001041: 好的 (1)]", listed(list.get()).toString());
        // Events are cleared so that the last one emitted after the center resumes is its unread
        // update, with value 1.
        DeviceEventManagerModule.RCTDeviceEventEmitter.EMITTED.clear();
        center.restart().start().resume();
        Object[] last = DeviceEventManagerModule.RCTDeviceEventEmitter.EMITTED.get(DeviceEventManagerModule.RCTDeviceEventEmitter.EMITTED.size() - 1);
        assertEquals("updataHXMsg=1", last[0] + "=" + last[1]);

        // Clicking the first conversation opens the chat with its id and nickname. Reading it
        // there brings the unread count back to 0.
        findInstance(list.get(), ListView.class).performItemClick(null, 0, 0);
        Intent again = started(list.get());
        assertEquals("yjs13800001041", again.getStringExtra("userId"));
        assertEquals("老周", again.getStringExtra("nick"));
        ChatActivity reopened = launch(again);
        assertEquals("[我：周末看房吗, 老周：好的]", listed(reopened).toString());
        assertEquals(0, HxUtil.getHxUnreadMsgCount(LoginPrensenter.getUserInfomation().getHxAccount()));

        center.pause().stop().destroy();
        // Destroying the center leaves MESSAGE_UNREAD_NOTIFY as the last broadcast sent.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("MESSAGE_UNREAD_NOTIFY", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Callback for the Easemob logout; every method ignores its result.
     */
    private static class NoCallBack implements EMCallBack {
        public void onSuccess() { }
        public void onError(int code, String error) { }
        public void onProgress(int progress, String status) { }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findInstance(Activity activity, Class<T> type) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first search from the decor view. The list grows while it is scanned, so the
        // first match is the shallowest in tree order; no match throws AssertionError.
        for (int i = 0; i < views.size(); i++) {
            if (type.isInstance(views.get(i))) return (T) views.get(i);
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view that matches the text; when nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        views.get(0).performClick();
        waitFor(() -> true);
    }

    private static List<String> listed(Activity activity) {
        ListAdapter adapter = findInstance(activity, ListView.class).getAdapter();
        List<String> items = new ArrayList<>();
        // Items are rendered with String.valueOf, so each entry reads as its adapter item's
        // toString.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }
}
