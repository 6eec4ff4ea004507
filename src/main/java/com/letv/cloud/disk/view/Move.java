/*
 * ImageView that shrinks and drags its bitmap while the user pulls vertically, then snaps it back
 * when the finger lifts. The touch listener feeds each event to a GestureDetector, whose onScroll
 * stores the last vertical step in direction, and to a VelocityTracker. The move handler rebuilds
 * matrix from the down-time copy, and onDraw paints the bitmap through it. setImage must supply
 * the bitmap and display size before a drag, since the scaling and frame bounds read them.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class Move extends ImageView implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private Bitmap img;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix restMatrix = new Matrix();
	PointF start = new PointF();
	private float first = 0;
	private float First = 0;
	private float secondX = 0;
	private float secondY = 0;
	static final float MAX_SCALE = 2f;
	/**
	 * Static, so every instance shares this value.
	 */
	private static float scal = 1.0f;
	private float firstX;
	private float firstY;
	private int displayWidth, displayHeight;
	private boolean isShow = true;
	float viegeH;
	private int direction = 0;
	private boolean firstUp = false, firstDown = false;
	private VelocityTracker mVelocityTracker;
	private float maxVelocity;
	private float speed = 0.0f;
	private GestureDetector mGestureDetector;

	public void setImage(Bitmap img, int w, int h) {
		this.img = img;
		displayWidth = w;
		displayHeight = h;
		if (img != null && isShow) {
		}
	}

	public Move(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Move(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Move(Context context) {
		super(context);
		init(context);
	}

	private void init(Context con) {
		ViewConfiguration configuration = ViewConfiguration.get(con);
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		setOnTouchListener(this);
		setBackgroundColor(Color.BLACK);
		mGestureDetector = new GestureDetector(this);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (img != null) {
			Paint paint = new Paint();
			Matrix drawMatrix = new Matrix(matrix);
			// Applies an extra half vertical scale about the bitmap centre to a copy, so matrix
			// itself keeps only the gesture transform.
			drawMatrix.postScale(1.0f, 0.5f, img.getWidth() / 2, img.getHeight() / 2);
			canvas.drawBitmap(img, drawMatrix, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		acquireVelocityTracker(event);
		final VelocityTracker verTracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches starting in the top 70 pixels are not consumed by this listener.
			if (event.getY() < 70) {
				return false;
			} else {
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Velocity is in pixels per second, capped at the system fling maximum. A move that is
			// faster sideways than vertically is left unhandled.
			verTracker.computeCurrentVelocity(1000, maxVelocity);
			speed = Math.abs(verTracker.getYVelocity());
			if (Math.abs(verTracker.getYVelocity()) < Math.abs(verTracker.getXVelocity())) {
				return false;
			}
			// Resetting to the snapshot makes each move's transform relative to the down point
			// instead of piling up across events.
			matrix.set(savedMatrix);
			firstX = event.getX() - start.x;
			firstY = event.getY() - start.y;
			// Skips moves with no offset on either axis, or with the same offset as the last
			// handled move.
			if (firstX == 0 || firstY == 0 || (secondX == firstX && secondY == firstY)) {
				return false;
			}
			// distanceY from onScroll is positive when the finger moved up since the previous
			// step. With direction 0 the move changes nothing.
			if (direction > 0) {
				setFrame(0, 0, displayWidth, displayHeight);
				// Bitmaps at least as tall as the display are raised an extra 80 pixels and
				// squeezed to 0.8 by 0.5 about their centre; shorter ones are scaled evenly to
				// 0.8.
				if (img.getHeight() >= displayHeight) {
					scal = 0.5f;
					matrix.postTranslate(0, event.getY() - start.y - 80);
					matrix.postScale(0.8f, 0.5f, img.getWidth() / 2, img.getHeight() / 2);
				} else {
					scal = 0.8f;
					matrix.postTranslate(0, event.getY() - start.y);
					matrix.postScale(scal, scal, img.getWidth() / 2, img.getHeight() / 2);
				}
				firstUp = true;
				invalidate();
				secondX = firstX;
				secondY = firstY;
			} else if (direction < 0) {
				// A downward drag always scales by 0.5; tall bitmaps are also centred
				// horizontally.
				if (img.getHeight() >= displayHeight) {
					scal = 0.5f;
					matrix.postTranslate((getWidth() - img.getWidth()) / 2, event.getY() - start.y);
				} else {
					scal = 0.5f;
					matrix.postTranslate(0, event.getY() - start.y);
				}
				firstDown = true;
				matrix.postScale(scal, scal, img.getWidth() / 2, img.getHeight() / 2);
				invalidate();
				secondX = firstX;
				secondY = firstY;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Restores the inset frame: for a 1080 by 1920 display, that is 10, 70, 1070, 1850.
			setFrame(10, 70, displayWidth - 10, displayHeight - 70);
			firstUp = false;
			firstDown = false;
			scal = 1.0f;
			secondX = 0;
			secondY = 0;
			// Nothing in this class changes restMatrix, so this clears every gesture transform.
			matrix.set(restMatrix);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void restMatrix() {
		isShow = true;
		matrix.reset();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		direction = (int) distanceY;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		restMatrix();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the view directly go only to the gesture detector, whose callbacks
		// all return false.
		return mGestureDetector.onTouchEvent(event);
	}
}
