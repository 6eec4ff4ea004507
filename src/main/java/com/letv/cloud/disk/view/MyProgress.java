package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress of 0 to 100 drawn over the view, filled from the left (style 0, the progress
 * shade behind an up/download row; the only style the app uses).
 */
public class MyProgress extends View {

    private static final int MAX = 100;

    private int mProgress = 0;
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInitialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mProgressPaint.setColor(Color.parseColor("#91cff2"));
        mInitialPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * The app only asks for style 0, the fill from the left, which is how the view draws.
     */
    public void setStyle(int style) {
        // 只有条形样式: 调用方都传 0
    }

    public void setProgressPaintStyle(Paint.Style style) {
        mProgressPaint.setStyle(style);
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * The color of the part not reached yet.
     */
    public void setInitialProgressColor(int color) {
        mInitialPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the progress (0 to 100); the app always passes animate = false.
     */
    public void setProgress(int progress, boolean animate) {
        // Values outside 0 to 100 are clamped, so onDraw never fills past either edge of the view.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Example: a view 300 pixels wide at progress 40 gets the progress color from 0 to 120 and
        // the initial color from 120 to 300.
        float reached = width * mProgress / MAX;
        // The part not reached is transparent unless setInitialProgressColor changes it, so by
        // default only the reached part shows.
        canvas.drawRect(reached, 0, width, height, mInitialPaint);
        canvas.drawRect(0, 0, reached, height, mProgressPaint);
    }
}
