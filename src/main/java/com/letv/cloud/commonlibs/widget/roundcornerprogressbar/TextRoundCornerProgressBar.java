/*
 * Keeps a float progress clamped to 0..100. Each draw paints a grey pill across the whole view,
 * then a blue pill from the left whose width is the progress share. The truncated percentage is
 * right-aligned either inside the filled end, in white, or just past the left end on the grey part
 * when the filled part is too short.
 */
package com.letv.cloud.commonlibs.widget.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with round corners that fills from the left as its progress (0 to 100) grows, with
 * the percentage written on it.
 */
public class TextRoundCornerProgressBar extends View {

    private static final float MAX = 100f;

    private float mProgress = 0f;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBackgroundPaint.setColor(Color.parseColor("#e9e9e9"));
        mProgressPaint.setColor(Color.parseColor("#1682ef"));
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0. invalidate then
        // redraws.
        mProgress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height makes both ends fully round.
        float radius = height / 2f;
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        float reached = width * mProgress / MAX;
        if (reached > 0) {
            // The fill is at least as wide as the bar is high, so a small progress still draws a
            // round end.
            mRect.set(0, 0, Math.max(reached, height), height);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
        // The cast truncates, so 99.9 shows "99%".
        String text = (int) mProgress + "%";
        float textY = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // This is the text's right edge, one radius inside the filled end or past the text's own
        // width from the left. For width 300, height 20 and progress 50: 140 beats 40 (text width
        // 30 plus 10), giving white text. At progress 5, 40 wins and the text is grey.
        float textX = Math.max(reached - radius, mTextPaint.measureText(text) + radius);
        // white on the filled part, dark where the text stands on the grey background
        mTextPaint.setColor(textX == reached - radius ? Color.WHITE : Color.parseColor("#666666"));
        canvas.drawText(text, textX, textY, mTextPaint);
    }
}
