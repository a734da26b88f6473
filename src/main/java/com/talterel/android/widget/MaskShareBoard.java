/*
 * Popup window that shows one of three mask layouts, chosen by constructor overload. With no extra
 * argument it uses the default mask, a String picks the top variant, and a boolean picks the
 * centred transparent one. Only the types of the extra arguments matter, not their values. Each
 * popup is full width and content height, takes focus, and does not take touches.
 */
package com.talterel.android.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixmerex.yijiashuo.R;

public  class MaskShareBoard extends PopupWindow {
	private int type;
	public MaskShareBoard(Context context){
		View maskView = LayoutInflater.from(context).inflate(R.layout.yjs_dlg_mask, null);
		setContentView(maskView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// An empty BitmapDrawable gives the popup a non-null background, which it needs to react
		// to outside touches and the back key on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		// The popup itself receives no touch events.
		setTouchable(false);
	}
	/**
	 * The top string is not read; the two-argument form only picks the top layout.
	 */
	public MaskShareBoard(Context context,String top){
		View maskView = LayoutInflater.from(context).inflate(R.layout.yjs_dlg_mask_top, null);
		setContentView(maskView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(false);
	}
	
	// 居中的透明遮罩
	public MaskShareBoard(Context context,boolean isCenter){
		View maskView = LayoutInflater.from(context).inflate(R.layout.yjs_dlg_mask_center_transparent, null);
		setContentView(maskView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(false);
	}
}
