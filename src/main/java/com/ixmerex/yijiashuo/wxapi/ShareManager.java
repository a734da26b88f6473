/*
 * Connects the share panel to the WeChat SDK. The constructor registers the app with WeChat and
 * puts this instance's listener on the share controller, removing the listener the previous
 * instance left. When the panel reports completion, shareToWx builds the message from the held
 * ShareContent and sends it. If the send goes out, shareSuccess notifies the optional callbacks
 * and, when setShareBackParams was called, the originating page. The setters must run before
 * completion, because shareSuccess reads the fields at that moment.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.ixmerex.yijiashuo.commonInterface.IShareBack;
import com.ixmerex.yijiashuo.commonInterface.IShareOk;

/**
 * 微信分享管理：持有要分享的内容，分享面板通过分享控制器（"com.umeng.share"）发起分享时，
 * 微信已安装则按所选平台把内容发给微信好友（WEIXIN）或朋友圈（WEIXIN_CIRCLE），发出后回调分享结果。
 * 同一时间只有最后创建的 ShareManager 在监听。
 */
public class ShareManager {
	/**
	 * 微信开放平台的AppID
	 */
	static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * The one listener currently registered across all instances. It is static so that a new
	 * manager can remove the old one.
	 */
	private static SnsPostListener currentListener;

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Context mContext;
	private ShareContent mShareContent;
	private IWXAPI api;

	private String buildId;
	private String type;
	private String transSuccess;
	private String whichPage;
	private CallBackFunction function;
	private IShareBack mIShareBack;
	private IShareOk mIShareOk;

	private SnsPostListener mListener = new SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// What callers are told depends only on whether sendReq went out, whatever eCode the
			// panel passes.
			if (shareToWx(platform)) {
				shareSuccess();
			}
		}
	};

	public ShareManager(Context context, ShareContent shareContent) {
		this.mContext = context;
		this.mShareContent = shareContent;
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, false);
		// Registration is repeated for every new manager. WXEntryActivity and WxLoginManager use
		// the same app id.
		api.registerApp(WX_APP_ID);
		// Only one manager listens at a time, so an earlier manager that is still alive stops
		// receiving results.
		if (currentListener != null) {
			mController.unregisterListener(currentListener);
		}
		currentListener = mListener;
		mController.registerListener(mListener);
	}

	/**
	 * 分享成功后回传给网页的参数
	 */
	public void setShareBackParams(String buildId, String type) {
		// transSuccess defaults to an empty string, which the webview broadcast then carries.
		setShareBackParams(buildId, type, "");
	}

	public void setShareBackParams(String buildId, String type, String transSuccess) {
		this.buildId = buildId;
		this.type = type;
		this.transSuccess = transSuccess;
	}

	/**
	 * 发起分享的页面（WEBVIEW、KOULINGPAGE、POST_WEBVIEW...），决定分享成功的通知发给谁
	 */
	public void setWhichPage(String whichPage) {
		this.whichPage = whichPage;
	}

	public void setCallBackFunction(CallBackFunction function) {
		this.function = function;
	}

	public void setmIShareBack(IShareBack mIShareBack) {
		this.mIShareBack = mIShareBack;
	}

	public void setmIShareOk(IShareOk mIShareOk) {
		this.mIShareOk = mIShareOk;
	}

	/**
	 * 取消对分享结果的监听
	 */
	public void unsetShareListener() {
		mController.unregisterListener(mListener);
		// Clears the static slot only if it still holds this listener, so a newer manager's
		// registration is not forgotten.
		if (currentListener == mListener) {
			currentListener = null;
		}
	}

	/**
	 * 把内容发给微信
	 *
	 * @return 是否发出（未安装微信时不发）
	 */
	private boolean shareToWx(SHARE_MEDIA platform) {
		// When WeChat is missing, nothing is sent and no success is reported.
		if (!api.isWXAppInstalled()) {
			return false;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as this request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mShareContent.getMessage(mContext);
		// WEIXIN_CIRCLE posts to the timeline. Every other platform, WEIXIN included, goes to a
		// chat.
		req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}

	/**
	 * 分享成功：通知设置了回调的调用者；带有转发参数时，把结果交给发起分享的页面
	 */
	private void shareSuccess() {
		// These listeners run first, whether or not share-back parameters were set.
		if (mIShareOk != null) {
			mIShareOk.shareOk();
		}
		if (function != null) {
			function.onCallBack("success");
		}
		// Without setShareBackParams, the page-specific notice is skipped.
		if (buildId == null) {
			return;
		}
		// A set IShareBack takes precedence over both broadcasts. The KOULINGPAGE broadcast
		// carries no transSuccess. Any other whichPage, null included, gets WEBVIEW_TRANSFORM_OK
		// with transSuccess.
		if (mIShareBack != null) {
			mIShareBack.IShareBack(buildId, type, transSuccess);
		} else if ("KOULINGPAGE".equals(whichPage)) {
			Intent intent = new Intent("KOULING_TRANSFORM_OK");
			intent.putExtra("buildid", buildId);
			intent.putExtra("type", type);
			mContext.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("WEBVIEW_TRANSFORM_OK");
			intent.putExtra("buildid", buildId);
			intent.putExtra("type", type);
			intent.putExtra("transSuccess", transSuccess);
			mContext.sendBroadcast(intent);
		}
	}
}
