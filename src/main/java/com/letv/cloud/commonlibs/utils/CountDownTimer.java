package com.letv.cloud.commonlibs.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling {@link #onTick(long)} every interval and
 * {@link #onFinish()} at the end, on the main thread. It may be started again after it
 * was cancelled or finished.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long stopTimeInFuture;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Holding the same lock as cancel and start means a cancel cannot fall between the
            // check and the next post.
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    // Marks the run as done, so a tick that is already posted does nothing.
                    cancelled = true;
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // onTick may have called cancel.
                if (cancelled) {
                    return;
                }
                long used = SystemClock.elapsedRealtime() - tickStart;
                // Subtracts the time onTick took, to keep the pace. Example: interval 1000, 1500
                // left, onTick took 200, so the delay is 800.
                long delay = Math.min(millisLeft, countdownInterval) - used;
                // Skips ticks that onTick's run overlapped. Example: interval 1000, used 2300
                // gives -1300, then -300, then a delay of 700.
                while (delay < 0) {
                    delay += countdownInterval;
                }
                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * @param millisInFuture    time from {@link #start()} to {@link #onFinish()}
     * @param countDownInterval time between two {@link #onTick(long)} calls
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public final synchronized CountDownTimer start() {
        // Drops a pending tick so that a restart never runs two chains.
        handler.removeCallbacks(tick);
        cancelled = false;
        // A zero or negative duration finishes at once, with no onTick.
        if (millisInFuture <= 0) {
            cancelled = true;
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // Posted rather than run inline, so the first onTick also comes on the main thread.
        handler.post(tick);
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
