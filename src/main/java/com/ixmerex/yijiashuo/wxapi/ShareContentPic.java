/*
 * Shares one bitmap as a WeChat image message. The full bitmap goes into the image object, and its
 * thumbnail is a 120-pixel-wide copy made by getThumb.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 分享一张图片（如海报截图）
 */
public class ShareContentPic extends ShareContent {
	private Bitmap bitmap;

	public ShareContentPic(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	WXMediaMessage getMessage(Context context) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.setThumbImage(getThumb(bitmap));
		return msg;
	}
}
