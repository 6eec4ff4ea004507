/*
 * Splits the view height into 27 equal rows, one for each letter, and draws each letter centred in
 * its row, with the chosen row in blue. On touch down and move, the y position is turned into a
 * row, and the listener is told only when the row changes. Any other action clears the choice.
 * Every touch is consumed.
 */
package com.letv.cloud.commonlibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a contact list: A to Z and #, top to bottom. Touching or sliding over a
 * letter tells the {@link OnItemClickListener} which letter it is.
 */
public class BladeView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no row is chosen. It is reset when the touch ends, so touching the same letter
     * again reports it again.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float singleHeight = height / (float) LETTERS.length;
        // The letter takes 80% of the row height but is capped at 14 dp.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#1682ef") : Color.parseColor("#666666"));
            // The baseline is moved so each letter is vertically centred in its row.
            float y = singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // With a height of 540, each row is 20 px, so y = 45 gives index 2 ("C"). The cast
        // truncates toward zero, so y from -20 up to 0 also gives 0 ("A"). At or below the bottom,
        // the index is 27, which is rejected.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            // Up, cancel and every other action clear the highlight.
            default:
                mChoose = -1;
                invalidate();
                break;
        }
        // Returning true keeps the view receiving the move and up events of the gesture.
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(String s);
    }
}
