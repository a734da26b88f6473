/*
 * Shares a link as a WeChat webpage message with a title, a description and a thumbnail. One
 * constructor takes the thumbnail as a bitmap, and the other takes a drawable resource id that is
 * decoded at share time.
 */
package com.ixmerex.yijiashuo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享一个网页链接：标题、描述、链接和缩略图（位图或图片资源）
 */
public class ShareContentWebpage extends ShareContent {
	private String title;
	private String content;
	private String url;
	private Bitmap thumb;
	private int thumbResId;

	public ShareContentWebpage(String title, String content, String url, Bitmap thumb) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.thumb = thumb;
	}

	public ShareContentWebpage(String title, String content, String url, int thumbResId) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.thumbResId = thumbResId;
	}

	@Override
	WXMediaMessage getMessage(Context context) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = content;
		// A given bitmap takes precedence over the resource id. When neither yields a bitmap, the
		// message goes out without a thumbnail.
		Bitmap bitmap = thumb != null ? thumb : BitmapFactory.decodeResource(context.getResources(), thumbResId);
		if (bitmap != null) {
			msg.setThumbImage(getThumb(bitmap));
		}
		return msg;
	}
}
