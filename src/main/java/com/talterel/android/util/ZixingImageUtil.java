/*
 * Encodes text as a QR code and renders it as a square black-on-white bitmap whose side is set by
 * the dp constant.
 */
package com.talterel.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class ZixingImageUtil {

    /** 二维码边长，单位 dp */
    private static final float QR_SIZE_DP = 200;

    /**
     * 生成内容为 content 的二维码，生成失败时为 null
     */
    public static Bitmap createImage(Context context, String content) {
        // The requested side in pixels, used for both width and height.
        int size = DensityUtil.dip2px(context, QR_SIZE_DP);
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-Latin text, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major order: pixel (x, y) sits at y * width + x, so with width 600 the point (2,
            // 1) is index 602.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // null when encoding fails, for example when the content is too long for a QR code.
            return null;
        }
    }
}
