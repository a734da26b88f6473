/*
 * Provides static, app-wide storage for message switches, alarm texts, activity data and the login
 * URL, kept in one private SharedPreferences file named after the class. init must run before any
 * other method, since every accessor dereferences the stored context. Boolean switches read false
 * until set, and strings read as empty. Each write uses commit, which persists synchronously on
 * the calling thread.
 */
package com.ixmerex.yijiashuo;

import android.content.Context;

public class MessageManager {

    /**
     * Shared by every accessor. It stays null until init is called.
     */
    private static Context _context;
    /**
     * Also used as the preferences file name. Because it is the fully qualified class name, moving
     * or renaming the class would point reads at a different, empty file.
     */
    private static final String TAG = MessageManager.class.getName();


    public static final String K_ACCEPT_MSG = "k_ACCEPT_MSG";
    public static final String K_NOTIFY_MSG = "k_NOTIFY_MSG";
    public static final String K_VOICE = "k_VOICE";
    public static final String K_VIBREATE = "k_VIBREATE";
    public static final String K_LOGIN_URL = "K_LOGIN_URL";
    public static final String K_ACTYDATE = "K_ACTYDATE";


    static public void init(Context context) {
        _context = context;
    }

    /*
        系统是否接收消息
     */
    static public void setAcceptMsg(boolean switch_) {
        // commit returns whether the write succeeded, and that result is dropped here.
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(K_ACCEPT_MSG, switch_).commit();
    }

    static public boolean getAcceptMsgTag() {
        // With no stored value this returns false, so accepting messages reads as off until
        // setAcceptMsg(true) runs.
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(K_ACCEPT_MSG, false);
    }

    static public void setNotifyMsg(boolean switch_) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(K_NOTIFY_MSG, switch_).commit();
    }

    static public boolean getNotifyMsg() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(K_NOTIFY_MSG, false);
    }

    static public void setVoice(boolean switch_) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(K_VOICE, switch_).commit();
    }

    static public boolean getVoice() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(K_VOICE, false);
    }

    static public void setVibreate(boolean switch_) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(K_VIBREATE, switch_).commit();
    }

    static public boolean getVibreate() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(K_VIBREATE, false);
    }

    /**
     * Note the argument order: phone is the key and load is the value. Each phone gets its own key
     * in the same file as the K_ constants, so a phone string equal to one of those keys would
     * share its entry.
     */
    static public void setAlarmInfo(String load, String phone) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(phone, load).commit();
    }

    static public String getAlarmInfo(String phone) {
        // Returns an empty string when nothing has been saved for that phone.
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(phone, "");
    }


    /**
     * Reads a separate file, first_pref, and defaults to true. Nothing in this class writes that
     * flag.
     */
    static public boolean getIsFirst() {
        return _context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true);
    }

    //保存活动内容信息
    static public void setActyDate(String date) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_ACTYDATE, date).commit();
    }

    //获取活动内容信息
    static public String getActyDate() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(K_ACTYDATE, "");
    }

    //保存登录url
    static public void saveLoginUrl(String url) {
        _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(K_LOGIN_URL, url).commit();
    }

    //获取登录url
    static public String getLoginUrl() {
        return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(K_LOGIN_URL, "");
    }

}
