/*
 * Static helpers for device and version info, package checks, WeChat image sharing and logout.
 * isInstallByread uses the application context stored by init, so init must run first. Both logout
 * paths follow the same order: clear the token, run dealLogoutData, set IS_FROM_PASSENGER_LOGIN,
 * then open UserLoginActy. The task flags decide whether earlier pages survive.
 */
package com.talterel.android.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.acty.UserLoginActy;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 应用、设备及登录状态相关工具
 */
public class ApkUtils {

    /**
     * 设备号：由设备硬件信息生成，同一设备每次相同
     */
    public static String getDevId() {
        // Only build and model data goes in, so devices of the same model and build get the same
        // value, and a change of Build.FINGERPRINT changes it.
        String dev = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The two int hashes are sign-extended into the UUID's high and low 64-bit halves.
        return new UUID(dev.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * 机型品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 指定包的版本名，取不到时为 ""
     */
    public static String getVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string rather than an exception.
            return "";
        }
    }

    /**
     * 本应用的版本名
     */
    public static String getVersion(Context context) {
        return getVersion(context, context.getPackageName());
    }

    /**
     * 比较两个版本名：按点分段，逐段比较数字（每段取开头的数字，缺的段按 0 计），如 1.4.10 高于 1.4.9。
     * a 低于 b 时为负数，相同为 0，高于为正数
     */
    public static int compareVersion(String a, String b) {
        // split drops trailing empty segments, so "1.2." compares like "1.2".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: for "2.0" against "2.0.1", the parts 2 and 0 tie, and the third part is 0
            // against 1, so the result is -1. Long.compare returns only -1, 0 or 1.
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // The regex keeps only the leading digits, so "3beta" counts as 3 and "beta" as 0. A
        // segment beyond long range throws NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Holds the application context, so the static field keeps no activity. It is null until init
     * runs.
     */
    private static Context appContext;

    /**
     * 应用启动时调用，供不带 Context 的方法使用
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 某程序是否安装
     */
    public static boolean isInstallByread(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, and that maps to
            // false.
            return appContext.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ComponentName getComponentName(String packageName, String className) {
        return new ComponentName(packageName, className);
    }

    /**
     * 图片url对应的本地缓存文件（下载图片保存在此）
     */
    public static File getFileByUrl(Context context, String url) {
        // The same url always gives the same name, the hex of its hashCode; a hash of -1 gives
        // ffffffff.jpg. URLs with equal hashes share one file.
        String name = Integer.toHexString(url.hashCode()) + ".jpg";
        return new File(context.getExternalCacheDir(), name);
    }

    /**
     * 多图分享给微信好友
     */
    public static void shareToFriend(Context context, String text, ArrayList<Uri> uris) {
        shareImages(context, "com.tencent.mm.ui.tools.ShareImgUI", text, uris);
    }

    /**
     * 多图分享到微信朋友圈
     */
    public static void shareToTimeLine(Context context, String text, ArrayList<Uri> uris) {
        shareImages(context, "com.tencent.mm.ui.tools.ShareToTimeLineUI", text, uris);
    }

    private static void shareImages(Context context, String className, String text, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Targets WeChat's share activity directly. Without WeChat installed, startActivity throws
        // ActivityNotFoundException.
        intent.setComponent(getComponentName("com.tencent.mm", className));
        intent.setType("image/*");
        intent.putExtra("Kdescription", text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 清除本地登录用户数据（token 由调用方清除）
     */
    public static void dealLogoutData(Context context) {
        // Clears the user info and the saved password. The token is left to the caller, and both
        // logout paths clear it first.
        LoginPrensenter.setUserInfoModel(null);
        LoginManager.clearPassword();
        HttpProxy.set_password("");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Removes the notifications this app has posted.
            nm.cancelAll();
        }
    }

    /**
     * 游客进入登录页，关闭登录页回到原页面
     */
    public static void passengerLogin(Context context) {
        LoginManager.clearToken();
        dealLogoutData(context);
        // true marks the login as started by a guest, and userLogout sets it to false.
        Constants.IS_FROM_PASSENGER_LOGIN = true;
        Intent intent = new Intent(context, UserLoginActy.class);
        // NEW_TASK without CLEAR_TASK keeps the earlier pages, so leaving the login page returns
        // to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 退出登录：清除登录数据，关闭所有页面并进入登录页
     */
    public static void userLogout(Context context) {
        LoginManager.clearToken();
        dealLogoutData(context);
        Constants.IS_FROM_PASSENGER_LOGIN = false;
        Intent intent = new Intent(context, UserLoginActy.class);
        // CLEAR_TASK removes every page in the task before the login page opens, so back does not
        // return to logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 退出应用：关闭当前任务中的所有页面
     */
    public static void accountExit(Activity activity) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        activity.finishAffinity();
    }
}
