/*
 * Static helpers used across the app: connectivity and network type, app version and channel,
 * device identifiers, screen metrics and dp conversion, free external storage, MD5 hex, file
 * extensions and size text, date text, opening a cloud file by media type, PNG files in the app's
 * private files dir, and a box blur. The class keeps no state of its own. hasInternet gates
 * getNetworkTypeName, getPackageInfo feeds both version getters, md5 backs getStatisticsIc and
 * LetvSign, and BoxBlurFilter calls blur twice per pass, relying on blur's transposed output.
 */
package com.letv.cloud.disk.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.activity.ImageDetailActivity;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.view.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 公用工具方法
 */
public class Tools {

    private static final String TAG = "Tools";

    /**
     * Binary units, where 1 KB = 1024 bytes; used by convertStorage, convertToKB and
     * getSDFreeSize.
     */
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasInternet(Context context) {
        // A null context or a missing service counts as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires a network that is connected, not one that is only available or still
        // connecting.
        return info != null && info.isConnected();
    }

    /**
     * 网络类型名称: wifi, 2g, 3g, none
     */
    public static String getNetworkTypeName(Context context) {
        if (!hasInternet(context)) {
            return "none";
        }
        // Checked only when a connection exists; a type other than the three listed returns
        // "none", the same as being offline.
        switch (NetWorkTypeUtils.getNetType()) {
            case NetWorkTypeUtils.NETTYPE_WIFI:
                return "wifi";
            case NetWorkTypeUtils.NETTYPE_2G:
                return "2g";
            case NetWorkTypeUtils.NETTYPE_3G:
                return "3g";
            default:
                return "none";
        }
    }

    /**
     * 版本名称, 如 3.1.0
     */
    public static String getAPPVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns versionName, not versionCode, and an empty string when it is unknown, so request
        // parameters never carry null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 统计上报用的版本号 (versionCode)
     */
    public static String getStatisticsAPPVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode as decimal text, e.g. 31 becomes "31".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * 统计上报用的版本名称
     */
    public static String getStatisticsAPPVersionName(Context context) {
        return getAPPVersion(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package with flags 0, asking for no extra data; a failure is
            // logged and yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 渠道号
     */
    public static String getChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    /**
     * 统计用的设备标识: imei 与 mac 的 md5
     */
    public static String getStatisticsIc(Context context) {
        // Always hashes, even when both parts are empty, in which case the input is "_".
        return md5(getIMEI(context) + "_" + getLocalMacAddress(context));
    }

    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            MLog.e(TAG, "getIMEI: " + e.getMessage());
        }
        // The catch above covers a denied phone-state permission; an empty or failed device ID
        // falls back to the ANDROID_ID setting.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imsi = tm.getSubscriberId();
            }
        } catch (Exception e) {
            MLog.e(TAG, "getIMSI: " + e.getMessage());
        }
        return imsi == null ? "" : imsi;
    }

    public static String getLocalMacAddress(Context context) {
        String mac = null;
        try {
            // Uses the application context for the Wi-Fi service; any failure is logged and leaves
            // an empty string.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "getLocalMacAddress: " + e.getMessage());
        }
        return mac == null ? "" : mac;
    }

    /**
     * 手机型号
     */
    public static String getMOBILE_MODEL() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 分辨率 宽*高
     */
    public static String getResolution(Context context) {
        // For example, 1080 and 1920 pixels give "1080*1920"; the values follow the current
        // display orientation.
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name; returns 0 when the identifier is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 3 dp at
        // density 1.5 is 4.5 + 0.5, which gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * SD卡剩余空间 (MB), 没有SD卡时为 0
     */
    public static long getSDFreeSize() {
        // Any state other than MEDIA_MOUNTED, including read-only, reports 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            // Both factors are long, so the product does not overflow int; the division rounds
            // down, e.g. 1000 blocks of 4096 bytes is 4,096,000 bytes, which gives 3 MB.
            return (freeBlocks * blockSize) / MB;
        } catch (IllegalArgumentException e) {
            MLog.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String md5(String text) {
        // Null input is hashed as the empty string; the text is hashed as its UTF-8 bytes.
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking maps each byte to 0..255 and the pad keeps two digits, e.g. 0x0a gives
                // "0a", so the result is always 32 lowercase hex characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches only wrap the
            // checked exceptions.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件扩展名(不带点), 没有扩展名时为空串
     */
    public static String getExtFromFilename(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        // The dot must come after the last slash and before the last character: "a/b.txt" gives
        // "txt", "dir.v1/file" and "file." give "", and ".bashrc" gives "bashrc".
        if (dot > slash && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return "";
    }

    /**
     * 目录ID为空或为 "0" 时换成根目录ID
     */
    public static String checkRootID(String pid) {
        // Both an empty value and "0" map to the stored root ID; any other value passes through
        // unchanged.
        if (TextUtils.isEmpty(pid) || "0".equals(pid)) {
            return SharedPreferencesHelper.getROOTPID();
        }
        return pid;
    }

    public static String getStringByFormat(long milliseconds, String format) {
        // A new formatter on each call, so calls from different threads share no formatter state;
        // formatting uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(milliseconds));
    }

    /**
     * 文件列表中的时间
     */
    public static String formatDateString(Context context, long time) {
        // Minute precision in 24-hour form.
        return getStringByFormat(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 字节数转换为 B/KB/MB/GB
     */
    public static String convertStorage(long size) {
        // The pattern 0.# keeps at most one decimal and drops a trailing .0: 1536 gives "1.5KB",
        // 1048576 gives "1MB", 1023 gives "1023B"; zero and negative sizes take the byte branch.
        DecimalFormat df = new DecimalFormat("0.#");
        if (size >= GB) {
            return df.format((double) size / GB) + "GB";
        } else if (size >= MB) {
            return df.format((double) size / MB) + "MB";
        } else if (size >= KB) {
            return df.format((double) size / KB) + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * 文件大小, 不足1KB按1KB显示
     */
    public static String convertToKB(long size) {
        // Only 1 to 1023 bytes are raised to "1KB"; 0 still shows as "0B".
        if (size > 0 && size < KB) {
            return "1KB";
        }
        return convertStorage(size);
    }

    /**
     * 打开云盘中的文件: 图片进入大图浏览, 视频播放, 其它文件加入下载
     */
    public static void openFile(Context context, FileItem item, ArrayList<FileItem> list) {
        if (item == null) {
            return;
        }
        String type = item.getMediaType();
        // The media type string is compared with the string form of each FileCategory constant.
        if (String.valueOf(FileCategoryHelper.FileCategory.PIC).equals(type)) {
            // The list is stored on the application before ImageDetailActivity starts; a null list
            // is replaced by an empty one and is never stored as null.
            DiskApplication.getInstance().setImgList(list == null ? new ArrayList<FileItem>() : list);
            Intent intent = new Intent(context, ImageDetailActivity.class);
            intent.putExtra("OBJECT", item);
            intent.putExtra("via", "disk");
            context.startActivity(intent);
        } else if (String.valueOf(FileCategoryHelper.FileCategory.MOV).equals(type)) {
            PlayUtils.playVideo(context, item.getId(), item.getName());
        } else {
            // Every other type, including a null media type, is converted to a job item and queued
            // for download.
            DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(context, UpDownloadDatabaseUtils.fileItemToFileJobItem(item));
        }
    }

    /**
     * 文件的更多操作: 1 删除, 2 移动, 3 重命名, 4 隐藏/显示, 5 收藏/取消收藏
     */
    public static void showMoreDialog(Activity activity, int hidemsg, int favoritemsg,
                                      BottomDialog.OnBottomDialogClick listener) {
        new BottomDialog(activity, hidemsg, favoritemsg, listener).show();
    }

    private static File getBitmapFile(String name) {
        // Both saveBitmap and getBitmap use this path: name + ".png" in the app's private files
        // dir.
        return new File(DiskApplication.getInstance().getFilesDir(), name + ".png");
    }

    /**
     * 保存图片到应用目录
     */
    public static void saveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(name)) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getBitmapFile(name));
            // PNG ignores the quality value; an existing file with the same name is overwritten,
            // and write errors are only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            MLog.e(TAG, e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MLog.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 读取 saveBitmap 保存的图片, 没有时返回 null
     */
    public static Bitmap getBitmap(String name) {
        File file = getBitmapFile(name);
        if (!file.exists()) {
            return null;
        }
        // decodeFile also yields null when the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 图片模糊 (多次盒式模糊)
     */
    public static Bitmap BoxBlurFilter(Bitmap bmp) {
        // A radius of 10 means a 21-pixel window; three passes of a box blur approximate a
        // Gaussian blur.
        final int radius = 10;
        final int iterations = 3;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] inPixels = new int[width * height];
        int[] outPixels = new int[width * height];
        bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < iterations; i++) {
            // blur writes its output transposed, so the second call, with width and height
            // swapped, blurs the columns and puts the original layout back into inPixels.
            blur(inPixels, outPixels, width, height, radius);
            blur(outPixels, inPixels, height, width, radius);
        }
        // The result is always ARGB_8888, whatever the input's config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(inPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 一个方向上的盒式模糊, 结果转置写入 out
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int tableSize = 2 * radius + 1;
        // Lookup table for sum / 21: the largest channel sum is 255 * 21 = 5355, which fits within
        // the 256 * 21 = 5376 entries.
        int[] divide = new int[256 * tableSize];
        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            // The output is transposed: pixel (x, y) lands at x * height + y, hence the start at y
            // and the step by height.
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // The first window clamps indices to the row, so at the left edge pixel 0 is counted
            // radius + 1 times, i.e. 11 times for radius 10.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];
                // Slides the window: adds the pixel entering on the right and drops the one
                // leaving on the left, both clamped to the ends of the row.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - radius;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];
                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Masked channel differences are exact multiples of the channel's place value, and
                // the signed shift keeps a negative change negative.
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            // Moves to the next input row; each row is width pixels long.
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
