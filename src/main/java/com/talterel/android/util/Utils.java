/*
 * Small string helpers: a test for null or empty text, and an index letter taken from the first
 * non-blank character.
 */
package com.talterel.android.util;

/**
 * 通用字符串工具
 */
public class Utils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取拼音串的索引字母：A-Z 返回大写首字母，其它返回 "#"
     */
    public static String getAlpha(String str) {
        String s = str == null ? "" : str.trim();
        if (s.length() == 0) {
            return "#";
        }
        // Example: "  zhang" trims to "zhang" and gives "Z", while "3d" gives "#".
        char c = Character.toUpperCase(s.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }
}
