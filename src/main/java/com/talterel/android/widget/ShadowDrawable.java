package com.talterel.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A rounded card with a soft shadow under it, set as a view's background. Configure it with the
 * chained setters (sizes in pixels), attach the view, then build().
 * color is the shadow colour and filterColor the fill of the card itself.
 */
public class ShadowDrawable extends Drawable {
	private int mColor;
	private int mFilterColor;
	private int mOffsetY;
	private int mRadius;
	private int mEdgeShadowWidth;
	private int mTopMargin;
	private float mBlur;
	private View mView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public ShadowDrawable setColor(int color) {
		mColor = color;
		return this;
	}

	public ShadowDrawable setOffsetY(int offsetY) {
		mOffsetY = offsetY;
		return this;
	}

	public ShadowDrawable setRadius(int radius) {
		mRadius = radius;
		return this;
	}

	public ShadowDrawable setEdgeShadowWidth(int edgeShadowWidth) {
		mEdgeShadowWidth = edgeShadowWidth;
		return this;
	}

	public ShadowDrawable setFilterColor(int filterColor) {
		mFilterColor = filterColor;
		return this;
	}

	public ShadowDrawable setTopMargin(int topMargin) {
		mTopMargin = topMargin;
		return this;
	}

	public ShadowDrawable attach(View view) {
		mView = view;
		return this;
	}

	/**
	 * Makes this the attached view's background. The shadow is drawn in software, since it is a
	 * paint shadow layer.
	 */
	public void build() {
		// Without an edge width the shadow blurs over the offset instead.
		mBlur = mEdgeShadowWidth > 0 ? mEdgeShadowWidth : mOffsetY;
		mPaint.setColor(mFilterColor);
		mPaint.setShadowLayer(mBlur, 0, mOffsetY, mColor);
		mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mView.setBackground(this);
	}

	@Override
	public void draw(Canvas canvas) {
		// The card is inset so that its shadow stays inside the view.
		mRect.set(getBounds().left + mBlur, getBounds().top + mTopMargin,
				getBounds().right - mBlur, getBounds().bottom - mBlur - mOffsetY);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
