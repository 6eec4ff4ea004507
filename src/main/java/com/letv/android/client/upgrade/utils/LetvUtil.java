/*
 * Collects device, network and storage details through static helpers: string normalising, OS
 * version, network type, screen size, model, device id, app version, wifi MAC, URL connections,
 * and sdcard state and free space. Several helpers catch failures and return an empty string, a
 * fallback value or 0 instead of throwing. DownloadManager relies on the sdcard helpers to choose
 * a save directory and to enforce its free-space floor.
 */
package com.letv.android.client.upgrade.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 升级组件用到的设备, 网络, 存储信息
 */
public class LetvUtil {

    /**
     * 空值转为空串, 空格转为下划线
     */
    public static String getDataEmpty(String data) {
        // null and "" both give "". Otherwise the ends are trimmed and inner spaces become
        // underscores, so " a b c " gives "a_b_c".
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        return data.trim().replace(" ", "_");
    }

    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型: wifi, mobile 或 none
     */
    public static String getNetType(Context context) {
        // Returns "none" when there is no service, no active network or the network is not
        // connected; any connected type other than wifi counts as mobile.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return "mobile";
    }

    /**
     * 屏幕分辨率, 宽*高
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined with "*", for example "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 设备号: IMEI, 取不到时用 ANDROID_ID
     */
    public static String getDeviceID(Context context) {
        String deviceId = null;
        // Any failure reading the telephony id, such as a missing permission, leaves it null so
        // ANDROID_ID is used instead.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            deviceId = null;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getClientVersionName(Context context) {
        try {
            // Returns "" when the package info cannot be read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            // Read through the application context's wifi service; any failure or missing
            // connection info gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            mac = null;
        }
        return mac == null ? "" : mac;
    }

    /**
     * 打开到下载地址的连接
     */
    public static URLConnection initConnection(URL url, Context context) throws IOException {
        URLConnection connection = url.openConnection();
        // Caching is turned off so each request goes to the server and not to a cached copy.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount is a different state and returns
     * false.
     */
    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * sdcard 可用空间(字节)
     */
    public static long getSdcardAvailableSpace(Context context) {
        if (!isSdcardAvailable()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Available blocks times block size gives bytes, and the long variants avoid int
            // overflow on large cards. An unmounted card or any failure gives 0, which
            // DownloadManager's space check treats as below any positive floor.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
