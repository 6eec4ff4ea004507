package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress of 0 to 100 drawn over the view: style 0 fills it from the left (the progress
 * shade behind an up/download row), style 1 draws it as an arc round the middle.
 */
public class MyProgress extends View {

    private static final int MAX = 100;
    /** Frames an animated change of progress takes. */
    private static final int ANIMATION_STEPS = 10;

    private int mStyle = 0;
    private int mProgress = 0;
    private int mShownProgress = 0;
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInitialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public MyProgress(Context context) {
        super(context);
        init();
    }

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mProgressPaint.setColor(Color.parseColor("#91cff2"));
        mInitialPaint.setColor(Color.TRANSPARENT);
    }

    public void setStyle(int style) {
        mStyle = style;
        invalidate();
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
     * Sets the progress (0 to 100); animate moves the drawing there step by step.
     */
    public void setProgress(int progress, boolean animate) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (!animate) {
            mShownProgress = mProgress;
            invalidate();
            return;
        }
        final int step = Math.max(1, Math.abs(mProgress - mShownProgress) / ANIMATION_STEPS);
        post(new Runnable() {
            @Override
            public void run() {
                if (mShownProgress < mProgress) {
                    mShownProgress = Math.min(mProgress, mShownProgress + step);
                } else if (mShownProgress > mProgress) {
                    mShownProgress = Math.max(mProgress, mShownProgress - step);
                }
                invalidate();
                if (mShownProgress != mProgress) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (mStyle == 1) {
            float size = Math.min(width, height);
            float inset = mProgressPaint.getStrokeWidth() / 2f;
            mRect.set((width - size) / 2f + inset, (height - size) / 2f + inset,
                    (width + size) / 2f - inset, (height + size) / 2f - inset);
            canvas.drawArc(mRect, -90, 360, mProgressPaint.getStyle() == Paint.Style.FILL, mInitialPaint);
            canvas.drawArc(mRect, -90, 360f * mShownProgress / MAX,
                    mProgressPaint.getStyle() == Paint.Style.FILL, mProgressPaint);
        } else {
            float reached = width * mShownProgress / MAX;
            canvas.drawRect(reached, 0, width, height, mInitialPaint);
            canvas.drawRect(0, 0, reached, height, mProgressPaint);
        }
    }
}
