/*
 * Small numeric helpers: bounded random ints, and a tall-screen check based on the height-to-width
 * ratio rounded to two decimals.
 */
package com.talterel.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class NumberUtils {

    /**
     * 获取随机数
     */
    public static int getRandom() {
        // nextInt(10) gives 0 to 9, so the result is 1 to 10 inclusive.
        return new Random().nextInt(10) + 1;
    }

    public static int getRandom(int random) {
        // The result is 0 to random-1, and random must be positive or nextInt throws.
        return new Random().nextInt(random);
    }

    /**
     * 判断是否为全面屏手机
     */
    public static boolean isQuanScreen(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float origin = 1.86f;
        // A 2160x1080 screen gives "2.00", which is above 1.86, so the result is true. A 1920x1080
        // screen gives "1.78", so the result is false.
        float now = Float.valueOf(transFormNumber(displayMetrics.heightPixels, displayMetrics.widthPixels));
        if (now > origin) {
            return true;
        } else {
            return false;
        }
    }

    public static String transFormNumber(int height, int width) {
        // Locale.US keeps a dot as the decimal separator, so Float.valueOf can parse the result on
        // devices using any locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
        return decimalFormat.format(Float.valueOf(height) / Float.valueOf(width));//format 返回的是字符串
    }

}
