package com.talterel.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button whose left drawable and text are centred together, instead of the drawable sitting at
 * the left edge.
 */
public class DrawableCenterInButton extends Button {

	public DrawableCenterInButton(Context context) {
		this(context, null);
	}

	public DrawableCenterInButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public DrawableCenterInButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The text is laid out from the left, so that onDraw can shift drawable and text as one
		// block.
		if (getCompoundDrawables()[0] != null) {
			setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawableLeft = getCompoundDrawables()[0];
		if (drawableLeft != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + getCompoundDrawablePadding() + drawableLeft.getIntrinsicWidth();
			canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
		}
		super.onDraw(canvas);
	}
}
