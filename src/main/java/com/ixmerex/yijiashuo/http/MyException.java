/*
 * Carries a server error code and message out of HttpProxy, and maps known codes to toast messages
 * for the user. The constructor keeps the code for getCode. toString returns only the message, so
 * logs and string joins show the server text without the class name.
 */
package com.ixmerex.yijiashuo.http;

import android.content.Context;

import com.talterel.android.util.ToastUitls;
import com.ixmerex.yijiashuo.R;

/**
 * 功能：一些自定义错误
 */
public class MyException extends Exception {
	private static final long serialVersionUID = 1L;
	private int mCode;
	private String mMsg;// 错误信息

	public MyException(int code, String msg) {
		super(msg);
		// mMsg holds the same text passed to super, kept so toString can return it alone.
		this.mCode = code;
		this.mMsg = msg;
	}

	public int getCode() {
		return this.mCode;
	}

	@Override
	public String toString() {
		return mMsg;
	}

	/**
	 * 功能：根据服务器返回的错误code，来输出errorCode
	 */
	public static void outputException(Context context, int errorCode) {
		// Codes with no case fall through and show no toast at all. Some cases pass a literal
		// message, while most 8xxx codes and 9001 read theirs from the app's string resources
		// through context. A changed text must be edited in whichever place its case uses.
		switch (errorCode) {
		case 1001:
			ToastUitls.toastMessage("关联账户异常", context);
			break;
		case 1201:
			ToastUitls.toastMessage("楼盘已拥有改客户，不能重复添加", context);
			break;
		case 1202:
			ToastUitls.toastMessage("该客户已被其他销售持有，不能重复重复持有", context);
			break;
		case 1301:
			ToastUitls.toastMessage("房源不可售", context);
			break;
		case 1302:
			ToastUitls.toastMessage("房源已被小订", context);
			break;
		case 1303:
			ToastUitls.toastMessage("房源变更，需首先失效原订单", context);
			break;
		case 1304:
			ToastUitls.toastMessage("修改的房源和现有顾客不是同一个，没有修改权限", context);
			break;
		case 1401:
			ToastUitls.toastMessage("用户余额不足", context);
			break;
		case 2101:
			ToastUitls.toastMessage("红包已经领完", context);
			break;
		case 2102:
			ToastUitls.toastMessage("红包已领过", context);
			break;
		case 2201:
			ToastUitls.toastMessage("该用户已绑定其他用户", context);
			break;
		case 2202:
			ToastUitls.toastMessage("微信用户已绑定一家说平台", context);
			break;
		case 8001:
			ToastUitls.toastMessage(context.getResources().getString(R.string.account_access_frequency_is_too_high), context);
			break;
		case 8002:
			ToastUitls.toastMessage(context.getResources().getString(R.string.account_parameter_exception), context);
			break;
		case 8003:
			ToastUitls.toastMessage(context.getResources().getString(R.string.account_error), context);
			break;
		case 8004:
			ToastUitls.toastMessage(context.getResources().getString(R.string.pwd_error), context);
			break;
		case 8005:
			ToastUitls.toastMessage(context.getResources().getString(R.string.verification_code_sent_frequently), context);
			break;
		case 8006:
			ToastUitls.toastMessage(context.getResources().getString(R.string.verification_code_error), context);
			break;
		case 8007:
			ToastUitls.toastMessage(context.getResources().getString(R.string.verification_code_failure), context);
			break;
		case 8008:
			ToastUitls.toastMessage(context.getResources().getString(R.string.users_already_exist), context);
			break;
		case 8009:
			ToastUitls.toastMessage(context.getResources().getString(R.string.users_do_not_exist), context);
			break;
		// 8011 is the only code from 8001 to 8009 or 8011 that uses a literal message instead of a
		// resource string.
		case 8011:
			ToastUitls.toastMessage("支付密码验证失败", context);
			break;
		case 8101:
			ToastUitls.toastMessage(context.getResources().getString(R.string.wrong_picture_address), context);
			break;
		case 8201:
			ToastUitls.toastMessage(context.getResources().getString(R.string.sales_have_been), context);
			break;
		case 8202:
			ToastUitls.toastMessage(context.getResources().getString(R.string.sales_do_not_exist), context);
			break;
		case 8301:
			ToastUitls.toastMessage(context.getResources().getString(R.string.loushu_does_not_exist), context);
			break;
		// 8401 shows the same resource string as 8301, so the two codes look identical to the
		// user.
		case 8401:
			ToastUitls.toastMessage(context.getResources().getString(R.string.loushu_does_not_exist), context);
			break;
		case 8402:
			ToastUitls.toastMessage(context.getResources().getString(R.string.loushu_decode_failure), context);
			break;
		case 8403:
			ToastUitls.toastMessage(context.getResources().getString(R.string.loushu_pull_off_the_shelves), context);
			break;
		case 8501:
			ToastUitls.toastMessage("不存在楼盘", context);
			break;
		case 8502:
			ToastUitls.toastMessage("设置默认楼盘失败（不属于管辖范围）", context);
			break;
		case 8601:
			ToastUitls.toastMessage("开发商不存在", context);
			break;
		case 9001:
			ToastUitls.toastMessage(context.getResources().getString(R.string.regional_table_exception), context);
			break;
		case 9002:
			ToastUitls.toastMessage("不符合区域", context);
			break;
		}
	}
	
}
