/*
 * Touch drives it: a press clears the pad and starts a pattern, moves add each point the finger
 * comes near, and lifting reports the pattern to the OnCompleteListener. onSizeChanged lays out
 * the points and their radius, which hit-testing and drawing both read. Checking a pattern is left
 * to the caller, through verifyPassword against the saved pattern or verifyTemPassword against the
 * temporary one.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock pattern pad: nine points in a 3 x 3 grid that the user joins with a finger. The
 * pattern is the string of the joined points' numbers (0 to 8) in order. The saved pattern is
 * kept in the app's preferences under "LockPatternPwd"; a pattern being confirmed is held as
 * the temporary one.
 */
public class LocusPassWordView extends View {

    private static final String KEY_PASSWORD = "LockPatternPwd";
    private static final int NORMAL_COLOR = Color.parseColor("#c3c3c3");
    private static final int SELECTED_COLOR = Color.parseColor("#1682ef");

    /**
     * Centre of point i, which sits in row i / 3 and column i % 3, so 0 is top-left and 8
     * bottom-right.
     */
    private final float[] mPointX = new float[9];
    private final float[] mPointY = new float[9];
    private float mPointRadius;
    /**
     * Points in the order they were joined; each index appears at most once.
     */
    private final List<Integer> mSelected = new ArrayList<Integer>();
    /**
     * -1 means there is no finger position to trail a line to.
     */
    private float mMoveX = -1;
    private float mMoveY = -1;
    private boolean mDrawing = false;
    private String mTemPassWord = "";
    private OnCompleteListener mCompleteListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * Saves the given pattern as the lock pattern.
     */
    public void setPassWord(String password) {
        SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
        editor.putString(KEY_PASSWORD, password);
        // commit writes synchronously, so the pattern is stored before this returns.
        editor.commit();
    }

    public boolean verifyPassword(String password) {
        String saved = SharedPreferencesHelper.getSharedPreferences().getString(KEY_PASSWORD, "");
        // An empty saved value never matches, so nothing verifies until a pattern has been set,
        // and a null argument gives false.
        return saved.length() > 0 && saved.equals(password);
    }

    public void setTemPassWord(String password) {
        mTemPassWord = password == null ? "" : password;
    }

    public boolean verifyTemPassword(String password) {
        return mTemPassWord.length() > 0 && mTemPassWord.equals(password);
    }

    /**
     * Wipes the drawn pattern from the pad.
     */
    public void clearPassword() {
        mSelected.clear();
        mDrawing = false;
        mMoveX = -1;
        mMoveY = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        // Unless the height is fixed exactly, it is made equal to the width, giving a square pad;
        // the max never goes above the height chosen here, since size is at most that height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = width;
            size = width;
        }
        setMeasuredDimension(width, Math.max(height, size));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid fills the largest centred square: a 600 x 900 view gives cells of 200, a top
        // offset of 150, point 4 at (300, 450) and a point radius of 40.
        float size = Math.min(w, h);
        float cell = size / 3f;
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        for (int i = 0; i < 9; i++) {
            mPointX[i] = left + cell * (i % 3) + cell / 2f;
            mPointY[i] = top + cell * (i / 3) + cell / 2f;
        }
        mPointRadius = cell / 5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press always wipes the last pattern, so a pattern left on the pad stays
                // until the next touch or clearPassword.
                clearPassword();
                mDrawing = true;
                selectPointAt(x, y);
                if (mCompleteListener != null) {
                    mCompleteListener.onDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    selectPointAt(x, y);
                    mMoveX = x;
                    mMoveY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mDrawing = false;
                    mMoveX = -1;
                    mMoveY = -1;
                    // Lifting with no point joined reports nothing.
                    if (!mSelected.isEmpty() && mCompleteListener != null) {
                        mCompleteListener.onComplete(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPassword();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture after the press.
        return true;
    }

    private void selectPointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mPointX[i];
            float dy = y - mPointY[i];
            // A point counts as hit within twice its radius, found by comparing squared distances
            // against 4 r squared; only the first unjoined hit is added, so one event joins at
            // most one point.
            if (dx * dx + dy * dy <= mPointRadius * mPointRadius * 4 && !mSelected.contains(i)) {
                mSelected.add(i);
                return;
            }
        }
    }

    private String getPattern() {
        StringBuilder sb = new StringBuilder();
        for (Integer index : mSelected) {
            // Indices are single digits, so the string is unambiguous: points 0, 4 and 8 give
            // "048".
            sb.append(index);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStrokeWidth(mPointRadius / 4f);
        mPaint.setColor(SELECTED_COLOR);
        // Lines are drawn before the circles so the circles cover the line ends; the line width is
        // a quarter of the point radius.
        for (int i = 1; i < mSelected.size(); i++) {
            int from = mSelected.get(i - 1);
            int to = mSelected.get(i);
            canvas.drawLine(mPointX[from], mPointY[from], mPointX[to], mPointY[to], mPaint);
        }
        // While drawing, a line also runs from the last joined point to the finger.
        if (mDrawing && !mSelected.isEmpty() && mMoveX >= 0) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(mPointX[last], mPointY[last], mMoveX, mMoveY, mPaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = mSelected.contains(i);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(mPointX[i], mPointY[i], mPointRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mPointX[i], mPointY[i], mPointRadius / 3f, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Told when the user starts drawing, and when the finger is lifted with the drawn pattern.
     */
    public interface OnCompleteListener {
        void onComplete(String password);

        void onDrawing();
    }
}
