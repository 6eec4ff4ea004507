/*
 * Keeps the application context and a main-looper Handler set by register, and sends every
 * showShort and showLong call through show(CharSequence, int), which shows the toast at once when
 * already on the main thread and posts it to the main thread otherwise. Until register has run,
 * every call does nothing.
 */
package com.letv.cloud.commonlibs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts with the application context given to {@link #register(Context)}, from any thread.
 */
public class ToastUtils {

    private static Context sContext;
    private static Handler sHandler;

    /** Called once by the application before any toast is shown. */
    public static void register(Context context) {
        // The application context is stored instead of the given one, so this static field keeps
        // the application-wide context rather than the caller's.
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        show(resId, Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(int resId, int duration) {
        // Resource text can't be looked up before register, so the call is dropped.
        if (sContext == null) {
            return;
        }
        show(sContext.getText(resId), duration);
    }

    private static void show(final CharSequence text, final int duration) {
        if (sContext == null || text == null) {
            return;
        }
        // Any thread that is not the main thread, including one with no looper, posts the toast
        // through the Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, text, duration).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext, text, duration).show();
                }
            });
        }
    }
}
