/*
 * Reads values the app declares as meta-data in its manifest. The channel name is cached in a
 * static field and replaced by the build flavor when absent; the app key is read fresh on every
 * call. Both go through getMetaData, which returns null when the key or the package is missing.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.letv.cloud.disk.BuildConfig;

/**
 * 渠道信息, 取自 AndroidManifest 的 meta-data
 */
public class ChannelUtil {

    /** 渠道号 */
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";
    /** 升级服务的 appkey */
    private static final String KEY_APPKEY = "LETV_APPKEY";

    private static String mChannel;

    /**
     * 渠道号, 清单中没有配置时为构建时的渠道
     */
    public static String getChannel(Context context) {
        // The cache counts as unset when null or empty, so an empty result is looked up again on
        // the next call.
        if (TextUtils.isEmpty(mChannel)) {
            String channel = getMetaData(context, KEY_CHANNEL);
            mChannel = TextUtils.isEmpty(channel) ? BuildConfig.FLAVOR : channel;
        }
        return mChannel;
    }

    /**
     * 升级用的 appkey, 没有配置时为空串
     */
    public static String getAppKey(Context context) {
        String key = getMetaData(context, KEY_APPKEY);
        return key == null ? "" : key;
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Manifest meta-data may come back as a number or boolean rather than a String, so
                // String.valueOf turns, say, an Integer 1001 into "1001".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e("ChannelUtil", e.getMessage(), e);
        }
        return null;
    }
}
