package com.talterel.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 截图与相册图片处理
 */
public class ScreenCapturingUtil {

    /** 相册图片压缩后的最大边长 */
    private static final int MAX_SIZE = 1280;

    /**
     * 相册返回的 Uri 对应的文件
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        String path = WebViewUtil.getPath(context, uri);
        return path == null ? null : new File(path);
    }

    /**
     * 按比例缩小读取图片，最长边不超过 MAX_SIZE
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /**
     * 照片的旋转角度（读取 EXIF）
     */
    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * WebView 当前显示区域的截图，控件未布局时为 null
     */
    public static Bitmap getSnapshot(WebView webView) {
        return viewToBitmap(webView);
    }

    /**
     * WebView 整页内容的截图，无内容时为 null
     */
    public static Bitmap captureWebView(WebView webView) {
        Picture picture = webView.capturePicture();
        if (picture == null || picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把控件截图保存为 jpg 文件
     */
    public static File screenShot(View view, String path) {
        File file = new File(path);
        Bitmap bitmap = viewToBitmap(view);
        if (bitmap == null) {
            return file;
        }
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
