package com.talterel.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixmerex.yijiashuo.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件相关
 */
public class FileUtils {

    /**
     * 下载网络图片（需在子线程调用）
     */
    public static Bitmap getbitmap(String imageUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.backendUrl(imageUrl)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
            conn.disconnect();
        }
    }

    /**
     * 把图片画在白色背景上（透明部分变白），用于分享缩略图
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return newBitmap;
    }

    /**
     * 拍照用的图片文件（只生成路径，不创建文件）
     */
    public static File createImageFile() {
        File dir = new File(Constants.IMAGE_SAVE_DIR);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
