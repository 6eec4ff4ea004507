/*
 * Draws a rounded track colored by mChecked with a white knob at one end. The view registers
 * itself as its own click listener, so each click flips mChecked, redraws and then passes the new
 * state on.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track with a knob on its left (off) or right (on). A click turns it
 * over and tells the {@link OnChangedListener}; {@link #setCheck} sets it without telling.
 */
public class SlipButton extends View implements View.OnClickListener {

    private static final int COLOR_ON = Color.parseColor("#1682ef");
    private static final int COLOR_OFF = Color.parseColor("#c3c3c3");

    private boolean mChecked = false;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(this);
    }

    public void setCheck(boolean isChecked) {
        mChecked = isChecked;
        invalidate();
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mChecked = !mChecked;
        invalidate();
        // The listener gets the state after the flip, so a click on a switch that was off reports
        // true.
        if (mListener != null) {
            mListener.OnChanged(mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp unless the parent fixes or limits the size; resolveSize applies the
        // parent's spec.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The corner radius is half the height, which makes round ends, and the knob sits one
        // radius from the chosen edge with a radius 2 pixels smaller: at 60 pixels high the knob
        // has radius 28 and its center is 30 pixels in.
        float radius = height / 2f;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float knobX = mChecked ? width - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2, mPaint);
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }
}
