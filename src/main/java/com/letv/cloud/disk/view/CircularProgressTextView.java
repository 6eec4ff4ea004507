/*
 * The text stays centred, and the circle and ring are painted under it in onDraw. Both paints
 * start transparent, so nothing shows until setBackgroundColor or setStrokeColor is called.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView drawn on a filled circle with a ring around it (a count badge). Its
 * background color is the circle's color.
 */
public class CircularProgressTextView extends TextView {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.TRANSPARENT);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide at any screen density.
        mStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mStrokePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view's real background is left untouched; the color only fills the circle.
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring stays inside the view: a 40 x 30 px view with a
        // 4 px ring gives centre (20, 15) and radius 13.
        float radius = Math.min(cx, cy) - mStrokePaint.getStrokeWidth() / 2f;
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, mFillPaint);
            canvas.drawCircle(cx, cy, radius, mStrokePaint);
        }
        super.onDraw(canvas);
    }
}
