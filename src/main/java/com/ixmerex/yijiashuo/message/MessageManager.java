/*
 * Keeps the user's message settings (accept, notify, sound and vibrate switches) and one string
 * per account in a single private SharedPreferences file named by TAG. init must run before any
 * getter or setter, since each call reads the static _context to open the file again. Setters
 * write at once with commit, and getters return false or "" when nothing was stored.
 */
package com.ixmerex.yijiashuo.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 短信息处理
 */
public class MessageManager {

	/**
	 * Key names for the four boolean switches, all kept in the same preferences file as the
	 * per-account strings.
	 */
	public static final String K_ACCEPT_MSG = "k_ACCEPT_MSG";
	public static final String K_NOTIFY_MSG = "k_NOTIFY_MSG";
	public static final String K_VOICE      = "k_VOICE";
	public static final String K_VIBREATE   = "k_VIBREATE";
	
	/**
	 * Set only by init; until then it is null and every other method throws on its first line.
	 */
	private static Context _context;
	/**
	 * Used as the preferences file name, so it is the fully qualified class name, not a short log
	 * tag.
	 */
	private static final String TAG = MessageManager.class.getName();
	
	public static void init(Context context) {
		_context = context;
	}
	
	//接受信息标志
	public static void setAcceptMsg(boolean switchTag) {
		// The preferences are looked up on every call rather than cached, so nothing here holds
		// state beyond _context.
		SharedPreferences pre    = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// commit writes synchronously and blocks until the write is done; its boolean result is
		// ignored.
		editor.putBoolean(K_ACCEPT_MSG, switchTag).commit();
	}
	
	public static boolean getAcceptMsgTag() {
		SharedPreferences pre = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// A switch that was never set reads as off, so all four default to false.
		return pre.getBoolean(K_ACCEPT_MSG, false);
	}
	
	//信息通知
	public static void setNotifyMsg(boolean switchTag) {
		SharedPreferences pre    = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(K_NOTIFY_MSG, switchTag).commit();
	}
	
	public static boolean getNotifyMsg() {
		SharedPreferences pre = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pre.getBoolean(K_NOTIFY_MSG, false);
	}
	
	//声音通知
	public static void setVoice(boolean switchTag) {
		SharedPreferences pre    = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(K_VOICE, switchTag).commit();
	}
	
	public static boolean getVoice() {
		SharedPreferences pre = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pre.getBoolean(K_VOICE, false);
	}
	
	//振动
	public static void setVibreate(boolean switchTag) {
		SharedPreferences pre    = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(K_VIBREATE, switchTag).commit();
	}
	
	public static boolean getVibreate() {
		SharedPreferences pre = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return pre.getBoolean(K_VIBREATE, false);
	}
	
	//存储通知信息,以账户信息为键
	public static void setAlarmInfo(String alarmInfo, String accountInfo) {
		SharedPreferences pre    = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// The account string itself is the key, so a later call for the same account replaces the
		// earlier value.
		editor.putString(accountInfo, alarmInfo).commit();
	}
	
	public static String getAlarmInfo(String accountInfo) {
		SharedPreferences pre = _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// An account with nothing stored yields an empty string rather than null.
		return pre.getString(accountInfo, "");
	}
}
