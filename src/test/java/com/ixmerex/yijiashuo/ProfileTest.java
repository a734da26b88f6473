/*
 * Drives the profile, pay-password, settings, app-version, QR-card and image-viewer screens
 * through Robolectric against the base class's backend server, mostly reaching them from the Me
 * tab of the main screen. Tests sign in a user record on the server, open screens by clicking rows
 * and launching the intent the click started, and type pay-password digits on the on-screen
 * keypad. They let queued background requests settle before checking views, toasts and the user
 * record the server kept. Static state shared across tests is reset before each one: server
 * versions are cleared and the passenger-login flag is switched off.
 */
package com.ixmerex.yijiashuo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixmerex.yijiashuo.acty.*;
import com.ixmerex.yijiashuo.appversion.UpdateHelper;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.service.DownAPKService;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.talterel.android.widget.ZoomImageView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

import static org.junit.Assert.*;

/** Issue 5: profile, pay password, settings, app version, QR card and image viewers, from the Me tab. */
public class ProfileTest extends AppTest {

    /**
     * Keypad button ids in digit order, so KEYS[d] is the button for digit d; type relies on this
     * order.
     */
    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine};

    @Before
    public void reset() {
        server.clearVersions();
        // This static flag outlives a single test, so it is cleared here to keep a value left by
        // an earlier test from carrying over.
        Constants.IF_PASSENGER_LOGIN = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen on its Me tab, its start-up requests answered. */
    private static Activity meTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rdo_me).performClick();
        // Settling first lets the start-up requests finish. The empty loop then pops every
        // activity started so far, so a later started(main) sees only what the test's own click
        // starts.
        settle();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Clicks the view and starts the activity that the click starts. */
    private static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        return launch(started(from));
    }

    private static UserInfoActy userInfo() {
        // Settles after launch so the requests the screen queued on start have finished before the
        // test reads its fields.
        UserInfoActy info = launch(new Intent(app(), UserInfoActy.class));
        settle();
        return info;
    }

    /** Lets the background requests queued so far finish and their results reach the screen. */
    private static void settle() {
        // A marker task goes onto AsyncTask's serial executor, which runs tasks one at a time in
        // submission order. Once the marker has run, every task queued before it has finished.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity a, String digits) {
        // Each character's offset from '0' picks the keypad button, so only digit strings work.
        // Any other character gives an index outside 0 to 9 and throws
        // ArrayIndexOutOfBoundsException.
        for (char c : digits.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
    }

    private static void waitForToast(String text) {
        // Toasts triggered by background results can appear later, so this polls the latest toast
        // text instead of checking it once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown last that holds the view, if still showing. */
    private static Dialog shownDialogWith(int id) {
        Dialog found = null;
        // Later entries in the shown list overwrite earlier matches, so the last-shown dialog that
        // is still open and contains the view wins. The result is null when none match.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
        return found;
    }

    private static File png(File file, int w, int h) throws Exception {
        // Writes an all-black RGB PNG of the given size with desktop ImageIO, creating the parent
        // directories first, so the picker and crop steps have a real image file to read.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", file);
        return file;
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileFromMeTabShowsBackendDataAndStoresNicknameAndSex() throws Exception {
        // The server-side record is edited before the main screen starts, so the profile must show
        // backend values: sex 2 appears as the female label and identity status 1 as the
        // under-review label.
        BackendServer.User u = signIn("13800000051", "pw1234");
        u.name = "老王";
        u.sex = 2;
        u.identityStatus = "1";
        Activity me = meTab();
        // Waits until the locally held user info carries the backend's name, so the profile opened
        // next can show it.
        waitFor(() -> "老王".equals(LoginPrensenter.getUserInfomation().getName()));
        UserInfoActy info = open(me, R.id.goto_userinfo_acty);
        assertEquals("老王", text(info, R.id.nick));
        assertEquals("女", text(info, R.id.sex));
        waitFor(() -> "审核中".equals(text(info, R.id.my_shenhe)));

        info.findViewById(R.id.modify_nickname).performClick();
        // The nickname dialog is prefilled with the current name. Confirming a new one must update
        // the screen and the backend record, and close the dialog.
        Dialog nick = shownDialogWith(R.id.confirm_modify_nick);
        EditText input = nick.findViewById(R.id.nickname);
        assertEquals("老王", input.getText().toString());
        input.setText("小李");
        nick.findViewById(R.id.confirm_modify_nick).performClick();
        waitFor(() -> "小李".equals(text(info, R.id.nick)));
        assertEquals("小李", u.name);
        assertFalse(nick.isShowing());

        info.findViewById(R.id.my_sex).performClick();
        // Choosing male in the sex dialog must store 1 on the backend, matching 2 for female
        // above, and show the success toast.
        shownDialogWith(R.id.male).findViewById(R.id.male).performClick();
        waitFor(() -> "男".equals(text(info, R.id.sex)));
        assertEquals(1, u.sex);
        assertEquals("性别修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileFieldsBesidesNameAndSexReachTheBackend() throws Exception {
        BackendServer.User u = signIn("13800000066", "pw1234");
        UserInfoActy info = userInfo();
        // Only the seventh argument is non-empty. The backend's address field must receive it,
        // which shows that fields other than name and sex are passed through.
        new UserInfoPrensenter(info).modifyUserInfo("", "", "", "", "", "", "人民路1号", "", "", "", "", "");
        waitFor(() -> "人民路1号".equals(u.address));
    }

    @Test
    public void emptyOrUnchangedNicknameIsRefused() throws Exception {
        BackendServer.User u = signIn("13800000052", "pw1234");
        UserInfoActy info = userInfo();
        info.findViewById(R.id.modify_nickname).performClick();
        Dialog nick = shownDialogWith(R.id.confirm_modify_nick);
        EditText input = nick.findViewById(R.id.nickname);
        // Whitespace-only input counts as empty, and the user's current name counts as already
        // taken. In both cases the dialog stays open until its dismiss button closes it.
        input.setText("   ");
        nick.findViewById(R.id.confirm_modify_nick).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        input.setText(u.name);
        nick.findViewById(R.id.confirm_modify_nick).performClick();
        assertEquals("该昵称已经存在，请输入其他昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isShowing());
        nick.findViewById(R.id.dissmiss_dialog).performClick();
        assertFalse(nick.isShowing());
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
        BackendServer.User u = signIn("13800000053", "pw1234");
        UserInfoActy info = userInfo();
        info.findViewById(R.id.home_user_icon).performClick();
        // The first tap only requests the camera permission. The grant is then fed back by hand
        // with request code 127, after which the photo-source dialog appears.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(info).getAction());
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        info.onRequestPermissionsResult(127, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        shownDialogWith(R.id.album_photo).findViewById(R.id.album_photo).performClick();
        Intent pick = started(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = png(new File(app().getCacheDir(), "photo.png"), 400, 300);
        // The picker result points at a 400x300 PNG. The screen must respond by starting a crop
        // intent whose EXTRA_OUTPUT names the file it will read back.
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = started(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test acts as the crop app: it writes a 200x150 PNG to that output path and returns
        // OK.
        png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 150);
        Shadows.shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Success means the backend received an image root and the local user info's image URL
        // ends with it; fetching that path from the server must then return bytes.
        waitFor(() -> !u.imageRoot.isEmpty() && LoginPrensenter.getUserInfomation().getImageUrl().endsWith(u.imageRoot));
        try (InputStream in = new URL(server.baseUrl() + u.imageRoot).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void aPhotoTheCameraLeftEmptyOrAnAlbumItemThatIsNoImageIsRefused() throws Exception {
        signIn("13800000068", "pw1234");
        // With invalid image data disallowed, BitmapFactory returns null for undecodable input
        // instead of a placeholder bitmap, so the text file below is treated as not an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        UserInfoActy info = userInfo();
        info.findViewById(R.id.home_user_icon).performClick();
        settle();
        shownDialogWith(R.id.take_photo).findViewById(R.id.take_photo).performClick();
        Intent camera = started(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result of OK with no data intent must produce the failure toast.
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("获取图片失败");

        // Resetting the toasts keeps the second wait from being satisfied by the toast left over
        // from the camera case.
        ShadowToast.reset();
        info.findViewById(R.id.home_user_icon).performClick();
        settle();
        shownDialogWith(R.id.album_photo).findViewById(R.id.album_photo).performClick();
        Intent pick = started(info);
        File note = new File(app().getCacheDir(), "note.txt");
        Files.writeString(note.toPath(), "no image");
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        waitForToast("获取图片失败");
        // No crop screen may be started for a file that is not an image.
        assertNull(Shadows.shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void addressRowOpensTheReactListThatHandsTheChosenAddressBack() throws Exception {
        signIn("13800000054", "pw1234");
        UserInfoActy info = userInfo();
        Activity list = open(info, R.id.my_address);
        // The address row opens a React Native host whose rendered text must name the component
        // and route, plus the parameters, including the signed-in phone number as the user id.
        String shown = screen(list);
        assertTrue(shown, shown.contains("react component yjsPersonal") && shown.contains("routeName=AddressList")
                && shown.contains("ifComeWebview=0") && shown.contains("userId=13800000054"));
        // Calling chooseAddress on the native manager, as the React side would, must finish the
        // list with result code 1 and return the address and phone number as extras.
        AApplication.getAppReactPackage().getRnManager().chooseAddress("张三", "13900000000", "北京市东城区");
        assertTrue(list.isFinishing());
        assertEquals(1, Shadows.shadowOf(list).getResultCode());
        assertEquals("北京市东城区", Shadows.shadowOf(list).getResultIntent().getStringExtra("ADDRESS_INFO_DETAIL"));
        assertEquals("13900000000", Shadows.shadowOf(list).getResultIntent().getStringExtra("ADDRESS_INFO_TEl"));
    }

    // ------------------------------------------------------------------ pay password

    @Test
    public void payPasswordIsSetTypedTwice() throws Exception {
        BackendServer.User u = signIn("13800000055", "pw1234");
        UserInfoActy info = userInfo();
        // A user with no pay password sees only the set row, not the modify row.
        assertTrue(shown(info, R.id.set_pwd) && !shown(info, R.id.modify_pwd));
        SavePwdActy save = open(info, R.id.set_pwd);
        // The phone number is masked, keeping only its first three and last two digits.
        assertEquals("请为账号138******55", text(save, R.id.current_tel));
        type(save, "135790");
        // A mismatching second entry shows the mismatch toast and clears the second row of boxes.
        // The first entry is kept, so typing the original digits again completes the setup.
        type(save, "135791");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(save, R.id.sixth_again));
        type(save, "135790");
        waitFor(save::isFinishing);
        assertEquals("135790", u.payPassword);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !shown(info, R.id.set_pwd) && shown(info, R.id.modify_pwd) && shown(info, R.id.forget_password));
    }

    @Test
    public void ascendingOrRepeatedPayPasswordIsRefused() throws Exception {
        signIn("13800000056", "pw1234");
        SavePwdActy save = launch(new Intent(app(), SavePwdActy.class));
        // 234567 is refused as a run of consecutive digits and 888888 as one repeated digit. After
        // each refusal the first entry is cleared and the confirm row stays hidden.
        type(save, "234567");
        assertEquals("密码为不连续的6位数字", ShadowToast.getTextOfLatestToast());
        type(save, "888888");
        assertEquals("密码为不重复的6位数字", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(save, R.id.pwd_layout) && !shown(save, R.id.pwd_layout_again));
        assertEquals("", text(save, R.id.first));
    }

    @Test
    public void payPasswordIsChangedAfterTheOldOneIsChecked() throws Exception {
        BackendServer.User u = signIn("13800000057", "pw1234");
        u.payPassword = "246810";
        UserInfoActy info = userInfo();
        ModifyPwdActy modify = open(info, R.id.modify_pwd);
        // The old password is checked with the backend first. A wrong one clears the boxes and
        // keeps the new-password row hidden.
        type(modify, "246811");
        waitForToast("支付密码验证失败");
        assertEquals("", text(modify, R.id.first_origin));
        assertFalse(shown(modify, R.id.pwd_layout));
        type(modify, "246810");
        waitFor(() -> shown(modify, R.id.pwd_layout));
        type(modify, "975310");
        type(modify, "975310");
        waitFor(modify::isFinishing);
        assertEquals("975310", u.payPassword);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPayPasswordIsResetWithTheSmsCode() throws Exception {
        BackendServer.User u = signIn("13800000058", "pw1234");
        u.payPassword = "246810";
        UserInfoActy info = userInfo();
        ForgetPwdActy forget = open(info, R.id.forget_password);
        forget.findViewById(R.id.code).performClick();
        waitFor(() -> text(forget, R.id.code).endsWith("秒后重新发送"));
        String code = server.lastCode("13800000058");
        // Builds a wrong code by changing only the last digit to (d + 1) mod 10, for example
        // 123459 becomes 123450, so it differs whatever the server sent. This assumes the code has
        // six digits.
        type(forget, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        assertEquals("验证码输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(forget, R.id.pwd_layout));
        type(forget, code);
        // The password row must be visible right after the correct code is typed, with no wait.
        assertTrue(shown(forget, R.id.pwd_layout));
        type(forget, "975310");
        type(forget, "975310");
        waitFor(forget::isFinishing);
        assertEquals("975310", u.payPassword);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsMeasureAndClearTheCache() throws Exception {
        signIn("13800000059", "pw1234");
        File cached = new File(app().getCacheDir(), "page.bin");
        // 3000 bytes is shown as 3000 / 1024 = 2.929…, rounded to 2.93KB. After clearing, the size
        // reads 0.0Byte, and a second clear only shows the nothing-to-clear toast.
        Files.write(cached.toPath(), new byte[3000]);
        SetActy set = open(meTab(), R.id.pagehead_btn_right);
        assertEquals("2.93KB", text(set, R.id.clear_cach_size));
        set.findViewById(R.id.clear_cach).performClick();
        shownDialogWith(R.id.dlg_ok).findViewById(R.id.dlg_ok).performClick();
        assertFalse(cached.exists());
        assertEquals("0.0Byte", text(set, R.id.clear_cach_size));
        set.findViewById(R.id.clear_cach).performClick();
        assertEquals("无缓存文件可被清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndSignOut() throws Exception {
        signIn("13800000060", "pw1234");
        SetActy set = launch(new Intent(app(), SetActy.class));
        set.findViewById(R.id.set_permission).performClick();
        Intent notify = started(set);
        // The notification row opens the system notification settings for this app's package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.getAction());
        assertEquals(app().getPackageName(), notify.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        AboutUsActy about = open(set, R.id.about_des);
        about.findViewById(R.id.contact_tel).performClick();
        Intent dial = started(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's tel: URI is built from the number shown on the about screen.
        assertEquals("tel:" + text(about, R.id.contact_tel), dial.getDataString());

        assertTrue(open(set, R.id.version_des) instanceof VersionDesActy);

        // Signing out opens the login screen and clears both the stored user info and the token,
        // which becomes the empty string.
        set.findViewById(R.id.ll_logout).performClick();
        assertEquals(UserLoginActy.class.getName(), started(set).getComponent().getClassName());
        assertNull(LoginPrensenter.getUserInfomation());
        assertEquals("", LoginManager.getToken());
    }

    @Test
    public void feedbackOpensOnceTheCameraIsAllowed() throws Exception {
        // The opened counter is zeroed so the counts below depend only on this test.
        FeedbackAPI.opened = 0;
        SetActy set = launch(new Intent(app(), SetActy.class));
        set.findViewById(R.id.feedback).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(set).getAction());
        assertEquals(0, FeedbackAPI.opened);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the camera and passing the result with request code 122 opens feedback once;
        // launching the feedback screen directly opens it again.
        set.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, FeedbackAPI.opened);
        launch(new Intent(app(), FeedBackActy.class));
        assertEquals(2, FeedbackAPI.opened);
    }

    @Test
    public void olderSettingScreenClearsTheCache() throws Exception {
        signIn("13800000061", "pw1234");
        Files.write(new File(app().getCacheDir(), "page.bin").toPath(), new byte[3000]);
        SettingActy old = launch(new Intent(app(), SettingActy.class));
        old.findViewById(R.id.clear_cach).performClick();
        shownDialogWith(R.id.dlg_ok).findViewById(R.id.dlg_ok).performClick();
        assertEquals("0.0Byte", text(old, R.id.clear_cach_size));
    }

    @Test
    public void feedbackSentFromTheSettingRowIsListedAfterARestart() {
        SettingActy old = launch(new Intent(app(), SettingActy.class));
        old.findViewById(R.id.feedback).performClick();
        ConversationDetailActivity feedback = launch(started(old));
        ((EditText) feedback.findViewById(R.id.chat_input)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.chat_send).performClick();
        feedback.finish();
        old.finish();
        SettingActy restarted = launch(new Intent(app(), SettingActy.class));
        restarted.findViewById(R.id.feedback).performClick();
        String shown = screen(launch(started(restarted)));
        assertTrue(shown, shown.contains("希望增加夜间模式"));
    }

    @Test
    public void messageSwitchesAreStoredAndReadBack() {
        MessageSetttingsActy first = launch(new Intent(app(), MessageSetttingsActy.class));
        // Switch states persist across separate launches. After notices and voice are turned on, a
        // fresh screen shows those two on and the rest off; turning voice off and vibration on is
        // then read back the same way.
        first.findViewById(R.id.accept_message_notice).performClick();
        first.findViewById(R.id.voice_switch).performClick();
        MessageSetttingsActy again = launch(new Intent(app(), MessageSetttingsActy.class));
        assertTrue(((CheckBox) again.findViewById(R.id.accept_message_notice)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.message_detail_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.voice_switch)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.vibration_switch)).isChecked());
        again.findViewById(R.id.voice_switch).performClick();
        again.findViewById(R.id.vibration_switch).performClick();
        MessageSetttingsActy third = launch(new Intent(app(), MessageSetttingsActy.class));
        assertFalse(((CheckBox) third.findViewById(R.id.voice_switch)).isChecked());
        assertTrue(((CheckBox) third.findViewById(R.id.vibration_switch)).isChecked());
    }

    // ------------------------------------------------------------------ app version

    @Test
    public void newerVersionIsDownloadedFromTheBackend() throws Exception {
        server.addVersion("2", "1.5.0", "1.0.0", "新功能");
        VersionDesActy v = launch(new Intent(app(), VersionDesActy.class));
        // The installed version name is shown with a V prefix. The server's 1.5.0 is newer, so the
        // tip must report an update.
        assertEquals("V1.4.7", text(v, R.id.version_num));
        waitFor(() -> "有更新".equals(text(v, R.id.check_version_tip)));
        v.findViewById(R.id.check_version).performClick();
        shownDialogWith(R.id.dlg_ok).findViewById(R.id.dlg_ok).performClick();
        Intent service = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), service.getComponent().getClassName());
        // Starts the download service by hand with the intent the OK click queued, as the system
        // would.
        Robolectric.buildService(DownAPKService.class, service).create().startCommand(0, 1);

        // The service keeps the download id under the update helper's preference key. The -1
        // default means a missing id finds no request below.
        long id = app().getSharedPreferences(UpdateHelper.TAG, 0).getLong(UpdateHelper.KEY_DOWNLOAD_ID, -1);
        DownloadManager.Request request = Shadows.shadowOf((DownloadManager) app().getSystemService(DownloadManager.class)).getRequest(id);
        Uri from = Shadows.shadowOf(request).getUri();
        assertEquals(server.baseUrl() + "/download/app-1.5.0.apk", from.toString());
        assertEquals(new File(Constants.DOWNLOAD_DIR, "yijiashuo.apk"), new File(Shadows.shadowOf(request).getDestination().getPath()));
        // the device's download manager: fetch into the destination, then report completion
        try (InputStream in = new URL(from.toString()).openStream()) {
            Files.write(new File(Constants.DOWNLOAD_DIR, "yijiashuo.apk").toPath(), in.readAllBytes());
        }
        // The status is set before the completion broadcast, so whatever handles the broadcast
        // finds the download successful.
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> true);
        // Completion must start a VIEW of the downloaded file with the APK MIME type.
        Intent install = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void equalVersionSaysItIsTheLatest() {
        // A server version equal to the installed one must give the latest-version toast and no
        // update dialog.
        server.addVersion("2", "1.4.7", "1.0.0", "当前版本");
        VersionDesActy v = launch(new Intent(app(), VersionDesActy.class));
        settle();
        v.findViewById(R.id.check_version).performClick();
        assertEquals("当前版本已最新", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialogWith(R.id.dlg_ok));
    }

    @Test
    public void homeTabForcesAnUpgradeBelowTheMinimumVersion() throws Exception {
        // A minimum of 1.5.0, above the installed version, forces the upgrade: forced title, no
        // cancel button, and OK starts the download with the 1.6.0 APK URL and finishes the main
        // screen.
        server.addVersion("2", "1.6.0", "1.5.0", "必须升级");
        signIn("13800000062", "pw1234");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Dialog prompt = shownDialogWith(R.id.dlg_ok);
        assertEquals("版本升级(强制升级)", ((TextView) prompt.findViewById(R.id.dlg_tv_title)).getText().toString());
        assertEquals("必须升级", ((TextView) prompt.findViewById(R.id.dlg_tv_msg)).getText().toString());
        assertEquals(View.GONE, prompt.findViewById(R.id.dlg_cancel).getVisibility());
        prompt.findViewById(R.id.dlg_ok).performClick();
        assertEquals(server.baseUrl() + "/download/app-1.6.0.apk", Shadows.shadowOf(app()).getNextStartedService().getStringExtra("apk_url"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabOffersNoUpgradeForTheInstalledVersion() throws Exception {
        server.addVersion("2", "1.4.7", "1.0.0", "当前版本");
        signIn("13800000063", "pw1234");
        // The flag is emptied first, so a non-empty value afterwards shows that the main screen's
        // start-up filled it when no upgrade dialog was needed.
        Constants.IS_MZG_TAOBAO_EXIST = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(shownDialogWith(R.id.dlg_ok));
        assertFalse(Constants.IS_MZG_TAOBAO_EXIST.isEmpty());
    }

    /** The version name of the installed app, as an update of the app would leave it. */
    private static void installedVersion(String name) {
        // Changes the version name Robolectric reports for this package, so app code that reads
        // its own package info sees the new name.
        Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = name;
    }

    @Test
    public void versionScreenComparesVersionsPartByPart() {
        // Installed 1.4.10 against server 1.5.0: the second parts, 4 and 5, decide it, so the tip
        // must show an update.
        installedVersion("1.4.10");
        server.addVersion("2", "1.5.0", "1.0.0", "新功能");
        VersionDesActy v = launch(new Intent(app(), VersionDesActy.class));
        waitFor(() -> "有更新".equals(text(v, R.id.check_version_tip)));
    }

    @Test
    public void homeTabOffersTheUpgradeAboveATwoDigitInstalledPart() throws Exception {
        // The same two versions on the home tab give the optional upgrade dialog, with its cancel
        // button visible.
        installedVersion("1.4.10");
        server.addVersion("2", "1.5.0", "1.0.0", "新功能");
        signIn("13800000065", "pw1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Dialog prompt = shownDialogWith(R.id.dlg_ok);
        assertEquals("版本升级", ((TextView) prompt.findViewById(R.id.dlg_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dlg_cancel).getVisibility());
    }

    @Test
    public void homeTabForcesTheUpgradeBelowAMinimumWithShorterParts() throws Exception {
        installedVersion("1.4.10");
        // A minimum of 1.5.0 is also above 1.4.10, so the same server version becomes a forced
        // upgrade.
        server.addVersion("2", "1.5.0", "1.5.0", "必须升级");
        signIn("13800000069", "pw1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals("版本升级(强制升级)", ((TextView) shownDialogWith(R.id.dlg_ok).findViewById(R.id.dlg_tv_title)).getText().toString());
    }

    // ------------------------------------------------------------------ QR card, images

    @Test
    public void qrCardDecodesToTheUserAndIsSavedToTheGallery() throws Exception {
        BackendServer.User u = signIn("13800000064", "pw1234");
        UserQrActy qr = open(meTab(), R.id.my_nickname);
        assertEquals(u.name, text(qr, R.id.my_nickname));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_info)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // The QR bitmap's pixels are decoded with ZXing. The text must be the fixed link with
        // #userName: and the signed-in phone number appended.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.ixmerex.yijiashuo#userName:13800000064", decoded);

        qr.findViewById(R.id.pagehead_btn_right).performClick();
        // Saving must write share_view5.jpg under DCIM/Camera, show the success toast and
        // broadcast a media scan for exactly that file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/share_view5.jpg");
        waitForToast("保存至相册成功");
        assertTrue(saved.length() > 0);
        assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
    }

    @Test
    public void qrCardThatCannotBeSavedIsNotReportedSaved() throws Exception {
        signIn("13800000067", "pw1234");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.getParentFile().mkdirs();
        Files.write(camera.toPath(), new byte[0]); // no folder can be made there: the save fails
        UserQrActy qr = open(meTab(), R.id.my_nickname);
        qr.findViewById(R.id.pagehead_btn_right).performClick();
        waitForToast("保存至相册失败");
        // On failure, no media scan broadcast may be sent at all.
        assertFalse(Shadows.shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void pageImageIsShownZoomedByDoubleTapAndClosedByTap() throws Exception {
        server.addCover("zoom", 1, "");
        // The web screen is started with 3 under NORMAL_WEBVIEW_COSTANT. Its JavaScript interface
        // registered as bridge is fetched from the WebView shadow and called the way page script
        // would call it.
        WebViewActy web = launch(new Intent(app(), WebViewActy.class).putExtra("NORMAL_WEBVIEW_COSTANT", 3));
        JavaScriptBridge bridge = (JavaScriptBridge) Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.acty_webview)).getJavascriptInterface("bridge");
        bridge.showImage(server.baseUrl() + "/img/cover/zoom.png", "", "");
        ShowImageActy show = launch(started(web));
        ZoomImageView image = show.findViewById(R.id.build_des_image);
        // Waits both for the 640-pixel-high cover to load and for layout to give the view a width,
        // since the fit scale depends on both.
        waitFor(() -> image.getDrawable().getIntrinsicHeight() == 640 && image.getWidth() > 0);
        float fit = scale(image);
        assertTrue(fit > 0);
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart form a double tap that doubles the scale, and another pair a
        // second later returns to the fit scale. A lone tap must then close the screen once the
        // main looper has idled for 3 seconds.
        tap(image, t);
        tap(image, t + 150);
        assertEquals(2 * fit, scale(image), 0.001);
        tap(image, t + 1000);
        tap(image, t + 1150);
        assertEquals(fit, scale(image), 0.001);
        tap(image, t + 2000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(show.isFinishing());
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal scale the view currently applies.
        return values[Matrix.MSCALE_X];
    }

    private static void tap(View view, long at) {
        // A down and an up at the same point, 50 ms apart and starting at the given time, make one
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void imageListStartsAtTheChosenImageAndPages() throws Exception {
        String base = server.baseUrl() + "/img/cover/";
        // The list is handed over through static fields rather than the intent. currentUrl picks
        // the entry to open on, here b.png at index 1, which gives 2/3.
        ShowImageListActy.imageListArray = new JSONArray("[{img:'" + base + "a.png',name:'A户型',huxingName:'一室'},"
                + "{img:'" + base + "b.png',name:'B户型',huxingName:'两室'},{img:'" + base + "c.png',name:'C户型',huxingName:'三室'}]");
        ShowImageListActy.currentUrl = base + "b.png";
        ShowImageListActy list = launch(new Intent(app(), ShowImageListActy.class));
        ViewPager pager = list.findViewById(R.id.viewPager_lib);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(list, R.id.tv_num));
        assertEquals("B户型", text(list, R.id.hx_name));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(list, R.id.tv_num));
        assertEquals("三室", text(list, R.id.hx_des));
        list.findViewById(R.id.pagehead_btn_pageback).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void imageListKeepsItsImagesWhenTheScreenIsRecreated() throws Exception {
        String base = server.baseUrl() + "/img/cover/";
        ShowImageListActy.imageListArray = new JSONArray("[{img:'" + base + "a.png',name:'A户型',huxingName:'一室'},"
                + "{img:'" + base + "b.png',name:'B户型',huxingName:'两室'}]");
        ShowImageListActy.currentUrl = base + "b.png";
        // Recreating right after setup must rebuild the pager from the same two entries and reopen
        // on entry B.
        ShowImageListActy list = Robolectric.buildActivity(ShowImageListActy.class).setup().recreate().get();
        assertEquals(2, ((ViewPager) list.findViewById(R.id.viewPager_lib)).getAdapter().getCount());
        assertEquals("B户型", text(list, R.id.hx_name));
    }
}
