/*
 * Receives WeChat's callbacks through the SDK. Each launching or new intent goes to handleIntent,
 * which calls onReq or onResp, and the activity finishes after either one without showing a
 * layout. Only authorization responses are acted on.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixmerex.yijiashuo.AApplication;
import com.renleTor.RNManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信把授权登录的结果交给本包的 WXEntryActivity。
 * 授权成功时把 code 交给登录弹框（WECHAT_CODE_NOTIFY）和RN登录页（wxLoginResult）；未授权时通知登录弹框恢复微信按钮。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ShareManager.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in line with the latest callback when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types, such as share results, only close the activity.
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				String code = ((SendAuth.Resp) resp).code;
				Intent intent = new Intent("WECHAT_CODE_NOTIFY");
				intent.putExtra("WECHAT_CODE", code);
				sendBroadcast(intent);
				RNManager rnManager = AApplication.getAppReactPackage().getRnManager();
				// The React Native login page is told only when its manager exists. The broadcast
				// goes out either way.
				if (rnManager != null) {
					rnManager.wxLoginResult(code, ShareManager.WX_APP_ID, "");
				}
			} else {
				// Any error code, cancel and denial included, takes this branch.
				sendBroadcast(new Intent("WECHAT_AUTHORIZE_OPEN"));
			}
		}
		finish();
	}
}
