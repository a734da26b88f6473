/*
 * Share sheet that shows itself as soon as it is built. The constructor opens a bottom dialog with
 * WeChat, WeChat Moments and personal-centre buttons, all routed to onClick. A share button reads
 * transImgUrl from the JSON given to setShareContent, URL-decodes it and downloads a thumbnail on
 * an AsyncTask. On the main thread, the thumbnail (or the app logo) plus title, description and
 * URL from the same JSON build a ShareContentWebpage and ShareManager, and Umeng's postShare sends
 * to the platform picked by mType. With no JSON set, each getString throws NullPointerException,
 * which the catches absorb, leaving empty strings.
 */
package com.talterel.android.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import com.talterel.android.util.FileUtils;
import com.talterel.android.util.ToastUitls;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.commonInterface.IShareOk;
import com.ixmerex.yijiashuo.wxapi.JavaScriptBridge;
import com.ixmerex.yijiashuo.wxapi.ShareContentWebpage;
import com.ixmerex.yijiashuo.wxapi.ShareManager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class KQShareBoard implements View.OnClickListener, IShareOk {
	/**
	 * Umeng social service looked up by the descriptor "com.umeng.share".
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private Activity mActivity;
	/**
	 * 1 means WeChat and 2 means Moments. It is set before the download starts and read once the
	 * download finishes.
	 */
	private int mType;
	private JavaScriptBridge javaScriptBridge;
	private ShareContentWebpage content;
	private JSONObject jsonObject;
	private ShareManager shareManager;
	private Bitmap thumbDYRBitmap;

	public KQShareBoard(Activity activity) {
		mActivity = activity;
		initView();
	}

	public void setShareContent(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void setJavaScriptBridge(JavaScriptBridge javaScriptBridge) {
		this.javaScriptBridge = javaScriptBridge;
	}

	private void initView() {
		SelfDialogBuilder dialogBuilder = new SelfDialogBuilder(mActivity);
		dialogBuilder.setLayoutId(R.layout.kq_normal_custom_board);
		dialogBuilder.setOnClickListener(R.id.wechat, this);
		dialogBuilder.setOnClickListener(R.id.wechat_circle, this);
		dialogBuilder.setOnClickListener(R.id.circle_layout, this);
		dialogBuilder.show();
		dialogBuilder.setGravity(Gravity.BOTTOM);
		dialogBuilder.setCanceledOnTouchOutside(true);

		// Turns off Umeng's own toast messages.
		mController.getConfig().closeToast();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each share button sets only the target. The network work happens in setShareDYRContent.
		case R.id.wechat:// 微信
			setShareDYRContent(1);
			break;
		case R.id.wechat_circle:// 朋友圈
			setShareDYRContent(2);
			break;
		case R.id.circle_layout:// 个人中心
			if (javaScriptBridge != null) {
				javaScriptBridge.transmitToYJPersonalForNative();
			}
			break;

		default:
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			}
		});
	}

	// 下载缩略图后分享，type 为 1 分享到微信，为 2 分享到朋友圈
	public void setShareDYRContent(int type) {
		this.mType = type;
		String transImgUrl = "";
		try {
			transImgUrl = jsonObject.getString("transImgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The one-argument URLDecoder.decode uses the platform default charset.
		transImgUrl = URLDecoder.decode(transImgUrl);
		new DownDYRThumbBitmap(transImgUrl).execute();
	}

	@Override
	public void shareOk() {
		ToastUitls.toastMessage("转发成功", mActivity);
	}

	// 设置微信及朋友圈的分享内容
	private void doShareDYRContent(Bitmap bitmap) {
		// The thumbnail from an earlier share is recycled before being replaced. System.gc() is
		// only a hint to the runtime.
		if (thumbDYRBitmap != null && !thumbDYRBitmap.isRecycled()) {
			thumbDYRBitmap.recycle();
			thumbDYRBitmap = null;
		}
		System.gc();
		thumbDYRBitmap = bitmap;

		// A failed download leaves bitmap null, so the app logo is shared instead.
		if (thumbDYRBitmap == null) {
			thumbDYRBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
					R.mipmap.yjs_build_logo_icon);
		}

		String transTitle = "";
		String transDesc = "";
		String transUrl = "";
		// The keys are read in order, and the first missing key jumps to the catch. If transDesc
		// is absent, for example, transUrl also stays "".
		try {
			transTitle = jsonObject.getString("transTitle");
			transDesc = jsonObject.getString("transDesc");
			transUrl = jsonObject.getString("transUrl");
			jsonObject.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		content = new ShareContentWebpage(transTitle, transDesc, transUrl, thumbDYRBitmap);
		shareManager = new ShareManager(mActivity, content);
		// Registers this object as the ShareManager's IShareOk, whose shareOk shows a success
		// toast.
		shareManager.setmIShareOk(this);
		// Any mType other than 1 or 2 builds the content but shares nothing.
		if (mType == 1) {// 分享到微信
			performShare(SHARE_MEDIA.WEIXIN);
		} else if (mType == 2) {
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
	}

	/**
	 * doInBackground always returns null, so onPostExecute always goes on to share. A failed
	 * download shows up only as a null bitmap.
	 */
	private class DownDYRThumbBitmap extends AsyncTask<Void, Void, Exception> {
		private String transImgUrl;
		private Bitmap bitmap;

		public DownDYRThumbBitmap(String transImgUrl) {
			this.transImgUrl = transImgUrl;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				bitmap = FileUtils.getbitmap(transImgUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			if (result == null) {
				doShareDYRContent(bitmap);
			}
		}

	}

}
