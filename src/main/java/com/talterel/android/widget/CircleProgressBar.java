/*
 * Draws a ring, an arc and a centred percentage each time the view is invalidated; setProgress
 * stores the value and asks for that redraw. maxProgress is only assigned where it is declared, so
 * it stays 100.
 */
package com.talterel.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a grey ring with a coloured arc that starts at the top and runs clockwise
 * for progress/maxProgress of the circle, and the percentage in the middle.
 */
public class CircleProgressBar extends View {
	private int maxProgress = 100;
	private int progress = 0;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		// Sizes are in dp times density, so 4 dp is 12 px at density 3.
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * density);
		arcPaint.setColor(Color.RED);
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so the oval is inset by half the stroke to keep the
		// ring inside the view.
		float half = ringPaint.getStrokeWidth() / 2;
		// The circle uses the shorter side and is centred along the other; for 300 by 200 px, size
		// is 200 and left is 50.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// -90 degrees is the top; progress 25 gives a 90-degree sweep that ends at the right.
		canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, arcPaint);
		// Moves the baseline so the text's vertical middle lands on the view's centre line.
		float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		// Integer division truncates, and with maxProgress at 100 the figure shown equals
		// progress, e.g. 33 shows "33%".
		canvas.drawText(progress * 100 / maxProgress + "%", getWidth() / 2f, textY, textPaint);
	}
}
