package com.talterel.android.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * 权限相关
 */
public class PermissionUtils {

    /** 相机权限请求码，与页面的 onRequestPermissionsResult 一致 */
    private static final int REQUEST_CAMERA = 127;

    /**
     * 查询 AppOps 中某项操作的状态（如 1 为精确定位，26 为相机，60 为写存储）
     *
     * @return AppOpsManager 的 mode（0 为允许），查询不到时为 -1
     */
    public static int checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 某项操作是否未被禁止
     */
    public static boolean backOp(Context context, int op) {
        int mode = checkOp(context, op);
        return mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED;
    }

    /**
     * 申请相机（及存储）权限，结果回到页面的 onRequestPermissionsResult(127)
     */
    public static void getCaremaPersimmions(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
    }

    /**
     * 没有相机权限时申请
     */
    public static void cameraPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * 申请单个权限
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
