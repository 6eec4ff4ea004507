/*
 * Forces a determinate style with a maximum of 100 and replaces the drawing with three parts. A
 * grey full ring is drawn first. A blue arc starts at the top and turns clockwise by the share of
 * progress. The whole-number percentage is written in the middle. Stroke width and text size scale
 * with screen density.
 */
package com.letv.cloud.commonlibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A determinate ProgressBar (0 to 100 by default) drawn as a ring with the percentage in its
 * middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private static final int REACHED_COLOR = Color.parseColor("#1682ef");
    private static final int UNREACHED_COLOR = Color.parseColor("#e9e9e9");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBarWidth;

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        mBarWidth = 2 * density;
        mPaint.setTextSize(10 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is inset by half the stroke so the stroke stays inside the square. For example,
        // a 100 x 80 view with a 2 px bar gives size 80 and a rect from (11, 1) to (89, 79).
        float left = (getWidth() - size) / 2f + mBarWidth / 2f;
        float top = (getHeight() - size) / 2f + mBarWidth / 2f;
        mRect.set(left, top, left + size - mBarWidth, top + size - mBarWidth);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBarWidth);
        mPaint.setColor(UNREACHED_COLOR);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // A non-positive maximum is treated as 100 to avoid dividing by zero.
        int max = getMax() <= 0 ? 100 : getMax();
        mPaint.setColor(REACHED_COLOR);
        canvas.drawArc(mRect, -90, 360f * getProgress() / max, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // Integer division truncates: progress 33 of max 200 shows "16%".
        String text = getProgress() * 100 / max + "%";
        // ascent is negative, so this baseline centres the text vertically on the ring.
        float textY = mRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(text, mRect.centerX(), textY, mPaint);
    }
}
