/*
 * Validates login and registration input. Each check shows a toast with its own message resource
 * when it fails and returns whether the input passed. The judgeInfoIsEmpty overloads chain the
 * single checks with short-circuit ||, so only the first failing check shows a toast.
 */
package com.ixmerex.yijiashuo.login;

import android.content.Context;

import com.talterel.android.util.ToastUitls;
import com.talterel.android.util.Utils;
import com.ixmerex.yijiashuo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidityChecker {

	/** 检查密码是否为空 */
	protected static boolean checkPwdLength(Context ctx, String password) {
		boolean valid = true;
		if (Utils.isEmpty(password)) {
			ToastUitls.toastMessage(R.string.password_does_not_allow_nulls,ctx);
			valid = false;
		}
		return valid;
	}

	/** 检查电话格式 */
	protected static boolean checkMoblieFormat(Context ctx, String mobile) {
		boolean valid = true;
		// matches() needs the whole string to fit: a 1 followed by exactly ten digits, eleven
		// digits in all. So 13800000000 passes, and a twelve-digit number fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}",
				Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(mobile);
		if (!m.matches()) {
			ToastUitls.toastMessage(R.string.account_format_illegal,ctx);
			valid = false;
		}
		return valid;
	}

	/** 检查验证码是否为空 */
	protected static boolean checkCodeFormat(Context ctx, String code) {
		boolean valid = true;
		if (Utils.isEmpty(code)) {
			ToastUitls.toastMessage(R.string.code_format_illegal,ctx);
			valid = false;
		}
		return valid;
	}
	
	/** 判断密码与第二密码是否相同 */
	protected static boolean checkPwdIsSame(Context ctx,String pwd,String replyPwd) {
		boolean valid = true;
		if(!pwd.equals(replyPwd)){
			ToastUitls.toastMessage(R.string.pwd_input_illegal,ctx);
			valid = false;
		}
		return valid;
	}
	

	/** 判断注册信息是否为空 */
	public static boolean judgeInfoIsEmpty(Context mContext, String account,
			String code, String firstPassword) {
		boolean valid = true;
		if (!checkMoblieFormat(mContext, account) || !checkCodeFormat(mContext, code)
				 || !checkPwdLength(mContext, firstPassword)) {
			valid = false;
		}
		return valid;
	}

	/** 判断注册信息是否为空，以及两次输入的密码是否相同 */
	public static boolean judgeInfoIsEmpty(Context mContext,String account,
			String code, String firstPassword,String reEnterPwd) {
		boolean valid = true;
		if (!checkMoblieFormat(mContext, account) || !checkCodeFormat(mContext, code)
				 || !checkPwdLength(mContext, firstPassword) ||!checkPwdLength(mContext, reEnterPwd) ) {
			valid = false;
		}else if(!checkPwdIsSame(mContext,firstPassword,reEnterPwd)){
			valid = false;
		}
		return valid;
	}
	
	/** 限制输入内容 - 检查首字符是否为数字或字母 */
	public static boolean isContentFormat(String content) {
		boolean valid = true;
		Pattern pattern = Pattern
				.compile("[0-9]*[abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ]*");
		// Only the first character is tested, so content must not be empty, because charAt(0)
		// throws on an empty string. A single character matches when it is one digit or one ASCII
		// letter, since either starred part may be empty.
		Matcher matcher = pattern.matcher("" + content.charAt(0));
		valid = matcher.matches();
		return valid;
	}
}
