/*
 * Starts WeChat login as a side effect of construction. It registers the app, then sends an
 * authorization request for the user-info scope with a fixed state. The result arrives later in
 * WXEntryActivity.onResp, not here.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录：创建即向微信发起授权请求，授权结果（code）由微信回调给本包的 WXEntryActivity
 */
public class WxLoginManager {
	private IWXAPI api;

	public WxLoginManager(Context context) {
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ShareManager.WX_APP_ID, true);
		api.registerApp(ShareManager.WX_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wx_login";
		api.sendReq(req);
	}
}
