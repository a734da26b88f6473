/*
 * Base class for WeChat share content. ShareManager builds the message through getMessage only
 * when a share starts.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 分享到微信的内容（网页或图片），由 ShareManager 发给微信
 */
public abstract class ShareContent {

	/**
	 * 组装微信消息：标题、描述、缩略图和消息体
	 */
	abstract WXMediaMessage getMessage(Context context);

	/**
	 * 缩放后的缩略图（微信限制缩略图不超过32K）
	 */
	static Bitmap getThumb(Bitmap bitmap) {
		// Width becomes 120 and the height is scaled in integer math, so 600x900 becomes 120x180.
		return Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / bitmap.getWidth(), true);
	}
}
