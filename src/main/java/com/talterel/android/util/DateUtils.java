package com.talterel.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，日期格式为 yyyy-MM-dd
 */
public class DateUtils {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * 当前月份，如 "6月"
     */
    public static String getCurrentMonth() {
        return (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * 今天
     */
    public static String getDay() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date());
    }

    /**
     * 昨天
     */
    public static String getBeforeDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * 指定日期的前一天，日期无法解析时按今天计算
     */
    public static String getBeforeDay(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format.format(calendar.getTime());
    }

    public static long getMillis(Date date) {
        return date.getTime();
    }
}
