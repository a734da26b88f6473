/*
 * Holds app-wide constants and the mutable static fields through which pages pass state to each
 * other; the values last only as long as the process.
 */
package com.ixmerex.yijiashuo;

import android.os.Environment;

/**
 * 全局常量以及页面之间共享的状态
 */
public class Constants {

	/** 安装包下载目录 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

	/** 图片（裁剪）保存目录 */
	public static final String IMAGE_SAVE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

	/** 应用内广播的权限（签名级），只收本应用发出的广播 */
	public static final String BROADCAST_PERMISSION = "com.ixmerex.yijiashuo.permission.BROADCAST";

	/** 是否游客（未登录）模式 */
	public static boolean IF_PASSENGER_LOGIN = false;

	/** 登录页是否从游客模式打开 */
	public static boolean IS_FROM_PASSENGER_LOGIN = false;

	/** RN登录页是否打开中 */
	public static boolean IS_FROM_RN_LOGIN = false;

	/** 是否点击首页弹出框进入的页面，是则回到首页时不再弹出 */
	public static boolean CLICK_HOME_DIALOG = false;

	/** 待打开的活动页面地址 */
	public static String ACTIVITY_JUMP_URL = "";

	/** 本应用复制到剪贴板的分享内容，不当作口令处理 */
	public static String WECHAT_PAST_CONTENT = "";

	/** 说客活动id */
	public static String SPOKEN_ACTY_ID = "";

	/** 美掌柜淘宝入口显示状态 */
	public static String IS_MZG_TAOBAO_EXIST = "";

	/** 卡券详情 */
	public static String COUPON_ID = "";
	public static String COUPON_BUILD = "";

	/** 开机页广告 */
	public static String adImage = "";
	/**
	 * Filled by AppStartActy from the chosen ad, together with adImage and adId, before CoverActy
	 * opens.
	 */
	public static String adUrl = "";
	public static String adId = "";

	/** 地址列表的打开方式：0 个人信息（管理地址），1 网页选择收货地址 */
	public static int ADDRESS_IF_COME_WEBVIEW = 0;

	/** 当前位置 */
	public static double longitude;
	public static double latitude;
	/**
	 * Starts empty; the two coordinates stay 0.0 until something sets them.
	 */
	public static String currentAddress = "";
}
