/*
 * Turning is driven by one delayed message on a Handler. startAutoScroll posts it, each handled
 * message turns a page and posts the next, and stopAutoScroll removes it. The handler holds the
 * pager only weakly, so a pending message does not keep the view alive. The touch pause and the
 * activity check both stop through stopAutoScroll, and slower turns come from replacing
 * ViewPager's own scroller by reflection in the constructor.
 */
package com.letv.cloud.disk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A ViewPager that turns to its next page every interval while auto scroll is on. With cycle
 * on, the last page is followed by the first. A touch can pause it, the page turn can be slowed
 * down, and it stops by itself once the activity it shows in is finishing.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;
    private static final long DEFAULT_INTERVAL = 1500;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mCycle = true;
    private boolean mStopScrollWhenTouch = true;
    /**
     * mAutoScroll is the wanted state; mStopByTouch records that a touch, not the caller, turned
     * it off, so only such a pause is resumed when the finger lifts.
     */
    private boolean mAutoScroll = false;
    private boolean mStopByTouch = false;
    private WeakReference<Activity> mActivityReference;
    private DurationScroller mScroller;
    private final Handler mHandler = new ScrollHandler(this);

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * The activity this pager shows in: once it is gone or finishing, the pager stops turning.
     */
    public void setWeakReference(WeakReference<Activity> activityReference) {
        mActivityReference = activityReference;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * How many times slower than usual a page turn of auto scroll is.
     */
    public void setAutoScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(factor);
        }
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        sendScrollMessage(mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage(long delay) {
        // Removing first keeps at most one scroll message queued at a time, so calling start again
        // while running adds no second message.
        mHandler.removeMessages(SCROLL_WHAT);
        mHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page there is nothing to turn to, but the handler still
        // reschedules, so turning begins once pages are added.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With three pages and page 2 showing, next is 3: with cycle on the pager jumps straight
        // to page 0 without animation, and with cycle off it stays on the last page.
        if (next >= count) {
            if (!mCycle) {
                return;
            }
            setCurrentItem(0, false);
            return;
        }
        setCurrentItem(next, true);
    }

    private boolean activityGone() {
        // Without a reference the pager never stops by itself; the caller must stop it.
        if (mActivityReference == null) {
            return false;
        }
        Activity activity = mActivityReference.get();
        return activity == null || activity.isFinishing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch) {
            int action = ev.getAction();
            // A touch pauses only while auto scroll is on, and lifting or cancelling resumes only
            // what a touch paused, then waits a full interval before the next turn.
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStopByTouch) {
                mStopByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setViewPagerScroller() {
        try {
            // Replaces the pager's private scroller and reuses its static interpolator, so turns
            // keep their curve but take DurationScroller's time; if either field is not found,
            // mScroller stays null and the duration factor is ignored.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            mScroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
        }
    }

    private static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> mPager;

        ScrollHandler(AutoScrollViewPager pager) {
            mPager = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoScrollViewPager pager = mPager.get();
            // Stale messages are dropped once the pager is collected or auto scroll is off.
            if (pager == null || msg.what != SCROLL_WHAT || !pager.mAutoScroll) {
                return;
            }
            if (pager.activityGone()) {
                pager.stopAutoScroll();
                return;
            }
            pager.scrollOnce();
            pager.sendScrollMessage(pager.mInterval);
        }
    }

    /** A Scroller whose page turns take a factor of their usual time. */
    private static class DurationScroller extends Scroller {
        private double mScrollFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Applies to every startScroll this scroller receives; a factor of 2 makes a 600 ms
            // turn take 1200 ms, and the result is truncated to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
