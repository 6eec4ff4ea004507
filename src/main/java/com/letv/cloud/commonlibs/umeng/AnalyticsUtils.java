/*
 * Single shared wrapper over the Umeng MobclickAgent. A static debug flag, false until set, turns
 * off page, session and event reporting; setChannel and openActivityDurationTrack pass straight
 * through whatever its value.
 */
package com.letv.cloud.commonlibs.umeng;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {

    private static AnalyticsUtils mInstance;

    /**
     * Static, so setIsDebug on any reference changes reporting for every caller.
     */
    private static boolean isDebug = false;

    public void setIsDebug(boolean isDebug) {
        AnalyticsUtils.isDebug = isDebug;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AnalyticsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsUtils();
        }
        return mInstance;
    }

    private AnalyticsUtils() {

    }

	public void setChannel(String channel) {
        AnalyticsConfig.setChannel(channel);
    }

    public void onPageStart(String PageName) {
        if(!isDebug)
            MobclickAgent.onPageStart(PageName);
    }

    public void onResume(Context ctx) {
        if(!isDebug)
        MobclickAgent.onResume(ctx);
    }

    public void onPageEnd(String PageName) {
        if(!isDebug)
        MobclickAgent.onPageEnd(PageName);
    }

    public void onPause(Context ctx) {
        if(!isDebug)
        MobclickAgent.onPause(ctx);
    }

    public void onEvent(Context ctx, String eventId) {
        if(!isDebug)
        MobclickAgent.onEvent(ctx,eventId);
    }

    public void openActivityDurationTrack(boolean flag) {
        MobclickAgent.openActivityDurationTrack(flag);
    }
}
