/*
 * Draws a horizontal progress bar: a grey line across the full width, with a red line over it
 * whose length is the percentage passed to getMove. Sizing is deferred to the first onDraw,
 * because width and height are only known after layout. The stroke width equals the view height,
 * so both lines fill the view vertically around its centre.
 */
package com.talterel.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AccelerateProgressView extends View {
	
	private static final int LINE_COLOR = 0xffff0000;														//线条颜色
	private static final int LINE_BAC_COLOR = 0xff888888;													//背景线条颜色

	private static final float ACCELERATION = 0.5f;																			//加速度	

	private float totalTime;																				//终点经历时间
	private int totalDistance;																				//总距离

	private float[] mTimes = new float[10];																	//经历的时间
	
	private int lineHeight;
	private int lineCenter;
	
	private Paint mPaint = new Paint();
	private Paint mPaintBac = new Paint();
	
	int move = 0;

	public AccelerateProgressView(Context context) {
		super(context);
	}

	public AccelerateProgressView(Context context, AttributeSet attr){
        super(context, attr);
    }

    public AccelerateProgressView(Context context, AttributeSet attrs, int defStyle) {   
        super(context, attrs, defStyle);
    }

	private void initParams() {
		mPaint.setColor(LINE_COLOR);
		mPaintBac.setColor(LINE_BAC_COLOR);
		
		this.lineCenter = getHeight() / 2;
		this.lineHeight = getHeight();
		this.totalDistance = getWidth();
		
		// totalDistance * 5 is integer math before the float divide. For example, a width of 200
		// gives sqrt(1000 / 0.5) = sqrt(2000), about 44.7, which is the time at which getMoveX
		// reaches the full width.
		totalTime = (float) Math.sqrt(totalDistance * 5 / ACCELERATION);
		
		float step = totalTime / mTimes.length;
		for (int i = 0; i < mTimes.length; i++) {
			mTimes[i] = (i + 1) * step;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// lineHeight stays 0 until initParams runs. If the view still has zero height,
		// initialisation repeats on every draw until a real size appears.
		if (lineHeight < 1) {
			initParams();
		}
		mPaint.setStrokeWidth(lineHeight);
		mPaintBac.setStrokeWidth(lineHeight);
		
		canvas.drawLine(0, lineCenter, getWidth(), lineCenter, mPaintBac);
		// The end x uses integer math. A width of 300 and move 50 gives 300 * 50 / 100 = 150.
		// Values above 100 run past the right edge.
		canvas.drawLine(0, lineCenter, getWidth()*move/100, lineCenter, mPaint);
	}

	private float getMoveX(float time) {
		return ACCELERATION * time * time / 5;
	}
	
	/**
	 * Stores the percentage and calls invalidate, which schedules a redraw that picks up the new
	 * length.
	 */
	public void getMove(int move){
		this.move = move;
		invalidate();
	}
}
