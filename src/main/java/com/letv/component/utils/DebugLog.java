/*
 * Writes to the Android log only while isDebug is true, which it is not by default; a null message
 * or throwable prints as "null".
 */
package com.letv.component.utils;

import android.util.Log;

/**
 * 组件调试日志, 关闭调试时不输出
 */
public class DebugLog {

    private static boolean isDebug = false;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    public static void log(String tag, Throwable e) {
        if (isDebug) {
            Log.e(tag, e == null ? "null" : e.toString(), e);
        }
    }
}
