package com.talterel.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of the build picture pages and NormalImageDialog; it zooms as ZoomImageView
 * does.
 */
public class ZoomableImageView extends ZoomImageView {

	public ZoomableImageView(Context context) {
		super(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
