// Stand-in for the Umeng analytics SDK (com.umeng.analytics): the channel the app reports its
// statistics under. No statistics are sent here (see MobclickAgent), so the channel is not used.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
    }
}
