/*
 * Hosts the React Native "yjsPersonal" screen, opened at the FamilyFriendGrid route with the
 * current account and token, and lets the user add a photo to it. A "CALLBACK_TAKE" broadcast
 * opens a bottom dialog. Its camera or gallery button starts a system activity. onActivityResult
 * turns the returned image into a Bitmap and hands it to UserInfoPrensenter.uploadWufuImage. The
 * IWuFu callback uploadWufuImage(String) sends an image URL to RN as a "getPhotoInfo" event.
 * picPath is shared between onClick and onActivityResult and is kept in the saved state so it
 * survives recreation.
 */
package com.ixmerex.yijiashuo.acty;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.talterel.android.util.PermissionUtils;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.widget.SelfDialogBuilder;
import com.ixmerex.yijiashuo.Constants;
import com.ixmerex.yijiashuo.AApplication;
import com.ixmerex.yijiashuo.BaseRnActy;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IWuFu;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.userInfo.UserInfoPrensenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendCircleActy extends BaseRnActy implements View.OnClickListener, IWuFu {
    /**
     * Request code for the camera capture, matched in onActivityResult; the gallery uses
     * AVATAR_EVENT_FROM_ALBUMS.
     */
    private static int REQUEST_ORIGINAL = 10;
    private static final int AVATAR_EVENT_FROM_ALBUMS = 32002;

    private TakePhotoReceiver takePhotoReceiver;
    private UserInfoPrensenter userInfoPrensenter;
    private String sdPath;
    private String picPath;

    @Override
    protected String getMainComponentName() {
        return "yjsPersonal";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {

        // getLaunchOptions is overridden so the route name, account and token go to the RN root
        // component as its initial props.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            protected Bundle getLaunchOptions() {
                // 这里是RN第一次加载页面需要传参数到RN页面，所有RN页面从这里开始就能拿到参数。
                Bundle initialProps = new Bundle();
                initialProps.putString("routeName", "FamilyFriendGrid");
                initialProps.putString("userId", HttpProxy.get_account());
                initialProps.putString("loginToken", HttpProxy.get_token());
                // 此处传参给RN
                return initialProps;
            }
        };

    }


    /**
     * 生命周期
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path saved in onSaveInstanceState, so a result that arrives after
        // recreation still finds the file.
        if (savedInstanceState != null) {
            picPath = savedInstanceState.getString("picPath");
        }
        userInfoPrensenter = new UserInfoPrensenter(this, this);
        takePhotoReceiver = new TakePhotoReceiver();
        // Only "CALLBACK_TAKE" triggers anything in the receiver; "HIDEBOTTOMBARNOTIFY" is the
        // main screen's, which hides or shows its bottom bar.
        IntentFilter filter = new IntentFilter("HIDEBOTTOMBARNOTIFY");
        filter.addAction("CALLBACK_TAKE");
        // Passing Constants.BROADCAST_PERMISSION means only senders holding that permission can
        // deliver these actions; the receiver is unregistered in onDestroy.
        this.registerReceiver(takePhotoReceiver, filter, Constants.BROADCAST_PERMISSION, null);// 注册广播接收者
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screen may be recreated while the camera is in front; onActivityResult reads picPath.
        outState.putString("picPath", picPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate never reached registration.
        if (takePhotoReceiver != null) {
            this.unregisterReceiver(takePhotoReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 127: {
                // Only the camera permission is requested with code 127, so index 0 holds its
                // result; a denial just shows a toast and the dialog stays usable.
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!cameraAccepted) {
                    ToastUitls.toastMessage("未授予摄像头权限，请开启！！！", this);
                }
            }
            break;
        }
    }

    /**
     * 控件的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 拍照上传
            case R.id.take_photo:
                // The photo goes to a fixed temp.png at the external storage root, so each capture
                // overwrites the previous one.
                sdPath = Environment.getExternalStorageDirectory().getPath();
                picPath = sdPath + "/temp.png";
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //根据文件地址创建文件
                File file = new File(picPath);
                // With EXTRA_OUTPUT the camera writes the full image to this file, so
                // onActivityResult reads it from picPath rather than from the result Intent.
                Uri uri = Uri.fromFile(file);
                //设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_ORIGINAL);
                break;
            case R.id.album_photo:
                Intent album = new Intent();
                //系统会根据type过滤文件,一般读取jpg格式的图片换成png也可以读取png格式的图片
                album.setType("image/*");
                album.setAction("android.intent.action.PICK");
                startActivityForResult(album, AVATAR_EVENT_FROM_ALBUMS);
                break;
            default:
                break;
        }
    }

    @Override
    public void setWuFuShare(JSONObject jsonObject) {

    }

    /**
     * 扫描结果
     *
     * @param actionName
     */
    @Override
    public void setWuFuScan(String actionName) {

    }

    /**
     * 将上传后的图片地址发送给RN
     *
     * @param imgUrl
     */
    @Override
    public void uploadWufuImage(String imgUrl) {
        // Builds the payload for RN listeners of "getPhotoInfo", carrying the uploaded image URL
        // under "imgUrl".
        WritableMap params = Arguments.createMap();
        params.putString("imgUrl", imgUrl);
        params.putString("imgRoot", "");
        AApplication.getAppReactPackage().getRnManager().sendEvent("getPhotoInfo", params);
    }


    /**
     * 广播接收
     */
    private class TakePhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CALLBACK_TAKE".equals(action)) {
                //添加相机拍照获取图片
                alertTakeBox();
            }
        }
    }


    /**
     * 拍照底部弹出框
     */
    private void alertTakeBox() {
        boolean needsCameraPermission = false;
        List<String> permissions = new ArrayList<>();
        // Runtime permission checks exist only from API 23; on older versions
        // needsCameraPermission stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needsCameraPermission = checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        }
        // The request runs asynchronously, and the dialog below is shown either way; the answer
        // arrives in onRequestPermissionsResult with code 127.
        if (needsCameraPermission == true) {
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 127);
        }
        SelfDialogBuilder photoDialog = new SelfDialogBuilder(this);
        //自定义布局
        photoDialog.setLayoutId(R.layout.yjs_fg_bottom_dialog);
        photoDialog.setOnClickListener(R.id.take_photo, this);
        photoDialog.setOnClickListener(R.id.album_photo, this);
        photoDialog.setOnClickListener(R.id.cancle_photo, this);
        photoDialog.show();
        // Gravity and outside-touch cancelling are set after show() on the builder's dialog.
        photoDialog.setGravity(Gravity.BOTTOM);
        photoDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 获取照片回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures fall through with no upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ORIGINAL) {
                File f = new File(picPath);
                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                // The image is scaled to exactly 480x800 without keeping its aspect ratio; for
                // example, a 3000x4000 capture (3:4) is squeezed to a 3:5 frame.
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, 480, 800, true);
                userInfoPrensenter.uploadWufuImage(resizeBitmap);
            } else if (requestCode == AVATAR_EVENT_FROM_ALBUMS) {
                File imageFile = null;
                if (data != null && data.getData() != null) {
                    Uri originalUri = data.getData();
                    imageFile = ScreenCapturingUtil.getFileFromMediaUri(this, originalUri);

                }
                // No picked image, or one that is not a file: nothing to upload.
                if (imageFile == null) {
                    return;
                }
                //1.处理照片
                Bitmap bitmap = null;
                try {
                    // If reading fails, the exception is only printed and bitmap stays null when
                    // it reaches the rotation step.
                    bitmap = ScreenCapturingUtil.getBitmapFormUri(this, Uri.fromFile(imageFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //2.判断照片角度
                int degree = ScreenCapturingUtil.getBitmapDegree(imageFile.getAbsolutePath());
                //3.旋转照片
                Bitmap newbitmap = ScreenCapturingUtil.rotateBitmapByDegree(bitmap, degree);
                userInfoPrensenter.uploadWufuImage(newbitmap);
            }


        }
    }


}
