package com.talterel.android.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母。
 * GB2312 一级汉字（0xB0A1-0xD7F9）按拼音排序，按下表的区间起点即可得到每个字的拼音首字母
 * （没有以 I、U、V 开头的拼音）。二级汉字及其它字符保持原样。
 */
public class PinYinUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 各字母区间的起始编码，最后一项为一级汉字结束后的编码 */
    private static final int[] CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 每个汉字换成其拼音首字母（大写），如 "张三" 为 "ZS"；其它字符不变
     */
    public static String getPingYin(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(getFirstLetter(str.charAt(i)));
        }
        return sb.toString();
    }

    private static char getFirstLetter(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= CODES[i] && code < CODES[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
