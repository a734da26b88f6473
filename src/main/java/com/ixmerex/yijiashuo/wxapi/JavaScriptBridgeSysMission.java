/*
 * Object exposed to the JavaScript of the system task page. The page can read the token, set the
 * title, request actions by number and pass QR content, and each request is forwarded to the title
 * or action listener the host has set. The page can also force a logout.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.talterel.android.util.ApkUtils;
import com.ixmerex.yijiashuo.commonInterface.IOwnType;
import com.ixmerex.yijiashuo.commonInterface.ITitle;
import com.ixmerex.yijiashuo.http.HttpProxy;

/**
 * 系统任务页面与本地交互信息的处理
 */
public class JavaScriptBridgeSysMission {
	private ITitle mITitle;
	private IOwnType mIOwnType;

	private Context mContext;// 上下文

	public void setmITitle(ITitle mITitle) {
		this.mITitle = mITitle;
	}

	public void setmIOwnType(IOwnType mIOwnType) {
		this.mIOwnType = mIOwnType;
	}

	public JavaScriptBridgeSysMission(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取Token
	 */
	@JavascriptInterface
	public String getToken(String a, String b, String c) {
		return HttpProxy.get_token();
	}

	/**
	 * 获取标题内容
	 */
	@JavascriptInterface
	public void setTitle(String title, String a, String b) {
		if (null != mITitle) mITitle.setPTitle(title);
	}

	/**
	 * 网页请求的操作：6、7、8 截图分享，4 扫一扫，14 实名认证
	 */
	@JavascriptInterface
	public void actionType(String type, String a, String b) {
		// type must be a decimal integer string. Anything else throws NumberFormatException inside
		// the page's call, and no action runs.
		if (null != mIOwnType) mIOwnType.iActionType(Integer.parseInt(type));
	}

	/**
	 * 分享图上的二维码内容
	 */
	@JavascriptInterface
	public void qrInfo(String url, String a, String b) {
		if (null != mIOwnType) mIOwnType.qrInfo(url);
	}

	/**
	 * 重新登录
	 */
	@JavascriptInterface
	public void reLogin(String a, String b, String c) {
		// Clears the token and login data and opens the login page in a new, cleared task.
		ApkUtils.userLogout(mContext);
	}
}
