/*
 * Shows the user's avatar, name and a QR code built from a fixed link plus the account, and can
 * save the on-screen card to the DCIM/Camera folder. onCreate draws the profile and the QR code.
 * The right header button starts CaptureAsync, which writes the image off the main thread and then
 * reports the result with a toast and a media-scan broadcast.
 */
package com.ixmerex.yijiashuo.acty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.android.cache.ImageCache;
import com.talterel.android.util.ScreenCapturingUtil;
import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.talterel.android.util.ZixingImageUtil;
import com.ixmerex.yijiashuo.BaseActivity;
import com.ixmerex.yijiashuo.BaseAsync;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.http.HttpProxy;
import com.ixmerex.yijiashuo.login.LoginPrensenter;
import com.ixmerex.yijiashuo.model.UserInfoModel;

import java.io.File;
import java.io.IOException;

/**
 * 好友扫描界面
 */
public class UserQrActy extends BaseActivity {


    /**
     * The view that gets captured when the user saves.
     */
    private LinearLayout share_view5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTintBarWhite();
        setContentView(R.layout.yjs_acty_user_qr);
        findViewById(R.id.pagehead_btn_left).setOnClickListener(this);
        findViewById(R.id.pagehead_btn_right).setOnClickListener(this);


        UserInfoModel model = LoginPrensenter.getUserInfomation();
        // With no profile, the avatar, name and QR code are all left as the layout shows them.
        if(model!=null){
            ImageView image = findViewById(R.id.home_user_icon);
            ImageCache.displayImage(model.getImageUrl(), image,
                    R.mipmap.yjs_img_me_headicon);

            TextView nickname = findViewById(R.id.my_nickname);
            if (Utils.isEmpty(model.getName())) {
                nickname.setText(HttpProxy.get_account());
            } else {
                nickname.setText(model.getName());
            }

            ImageView imageQr = findViewById(R.id.qr_info);

            // The account id is added after "#userName:", so each user's code differs only in that
            // part.
            Bitmap qrBitmap = ZixingImageUtil.createImage(context, "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixmerex.yijiashuo"
                    +"#userName:"+HttpProxy.get_account());
            imageQr.setImageBitmap(qrBitmap);
        }
        share_view5 = findViewById(R.id.share_view5);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pagehead_btn_right:
                // A new task is needed for each save, because an AsyncTask runs only once.
                new CaptureAsync().execute();
                break;
            case R.id.pagehead_btn_left:
                finish();
                break;
        }
    }

    private class CaptureAsync extends BaseAsync {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
         * the main thread.
         */
        File file = null;

        public CaptureAsync() {
            // Passes a progress message to BaseAsync while the save runs.
            super(UserQrActy.this.context, "正在保存至本地相册，请稍等~~~");
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The Camera folder is created if it is absent, so the later write has a parent
                // directory.
                File cameraDir = new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DCIM) + "/Camera");
                if (!cameraDir.exists()) {
                    cameraDir.mkdirs();
                }
                file = new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DCIM) + "/Camera", share_view5 + ".jpg");
                // If a file at this first path already exists, no screenshot is taken and that
                // file is reported.
                if (!file.exists()) {
                    file = ScreenCapturingUtil.screenShot(share_view5, Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_DCIM) + "/Camera/share_view5.jpg");
                }
                // screenShot hands back its file even when it could not write it.
                if (!file.exists()) {
                    return new IOException("not saved: " + file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
            // Null signals success to onPostExecute; any returned exception marks failure.
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // On success, a media-scan broadcast for the file makes the gallery list the saved
            // image.
            if (result == null) {
                ToastUitls.toastMessage("保存至相册成功", UserQrActy.this.context);
                //保存到相册后刷新
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = null;
                if (file != null) {
                    uri = Uri.fromFile(file);
                    intent.setData(uri);
                    UserQrActy.this.context.sendBroadcast(intent);
                }
            } else {
                ToastUitls.toastMessage("保存至相册失败", UserQrActy.this.context);
            }
        }
    }
}
