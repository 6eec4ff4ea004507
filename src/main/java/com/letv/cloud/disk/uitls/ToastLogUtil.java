/*
 * Wraps Android Toast creation for the app. One group of methods always shows a short or long
 * message. Another group is gated on the test-version flag. The last pair reuses a Toast the
 * caller passes in, so a repeated message can update it in place. Messages arrive either as
 * literal text or as a string resource id.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.widget.Toast;

import com.letv.cloud.disk.DiskApplication;

public class ToastLogUtil {
    /**
     * Gate for the showToast(Context, String) and showToast(Context, int) overloads. It is false
     * and nothing in this class assigns it, so as the code stands those two calls show nothing.
     */
    private static boolean IS_TEST_VERSION = false;

    /**
     * 版本发布时 不显示提醒
     */
    public static void showToast(Context context, String content) {
        if (IS_TEST_VERSION) {
            Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * 版本发布时 提醒
     */
    public static void showToastR(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * 版本发布时 不显示提醒
     */
    public static void showToast(Context context, int cId) {
        if (IS_TEST_VERSION) {
            Toast toast = Toast.makeText(context, cId, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * 版本发布时 提醒
     */
    public static void showToastR(Context context, int cId) {

        Toast toast = Toast.makeText(context, cId, Toast.LENGTH_SHORT);
        toast.show();

    }

    public static final void ShowNormalToast(Context c, String s) {
        Toast toast = Toast.makeText(c, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static final void ShowNormalToast(Context c, int resId) {
        // The text is resolved through the application's context rather than c, so the lookup does
        // not depend on which context the caller passes.
        String s = DiskApplication.getInstance().getApplicationContext()
                .getResources().getString(resId);
        Toast toast = Toast.makeText(c, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static final void ShowNormalLongToast(Context c, String s) {
        Toast toast = Toast.makeText(c, s, Toast.LENGTH_LONG);
        toast.show();
    }

    public static final void ShowNormalLongToast(Context c, int resId) {
        Toast toast = Toast.makeText(c, resId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context context, String str, int duration,
            Toast toast) {
        // Reassigning the parameter only changes the local copy. When null is passed, a new Toast
        // is shown but the caller keeps no reference to it. A non-null Toast gets the new text and
        // duration and is shown again.
        if (toast == null) {
            toast = Toast.makeText(context, str, duration);
        } else {
            toast.setText(str);
            toast.setDuration(duration);
        }

        toast.show();
    }

    public static void showToast(Context context, int str, int duration,
            Toast toast) {
        if (toast == null) {
            toast = Toast.makeText(context, str, duration);
        } else {
            toast.setText(str);
            toast.setDuration(duration);
        }

        toast.show();
    }
}
