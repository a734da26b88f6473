package com.talterel.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 二维码扫描框中的扫描线：两端渐隐的横线，由页面用动画上下移动
 */
public class ScanLineView extends View {

    private static final int LINE_COLOR = 0xff00c853;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanLineView(Context context) {
        super(context);
    }

    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPaint.setShader(new LinearGradient(0, 0, w, 0,
                new int[]{0x0000c853, LINE_COLOR, 0x0000c853}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = Math.min(getHeight(), 3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(0, 0, getWidth(), lineHeight, mPaint);
    }
}
