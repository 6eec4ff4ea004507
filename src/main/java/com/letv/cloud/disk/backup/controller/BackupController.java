/*
 * Gathers the inputs that the shared backup helpers for photos, contacts and calendar need, and
 * passes them on, so screens can ask for local and cloud counts, the last photo backup date, a
 * calendar export and uploads through one object. Each method builds its parameters from the login
 * state, the application object and build constants, then calls the matching helper with the
 * application context and event bus. The calendar methods choose provider URIs by API level.
 * Contact upload runs only on Wi-Fi with a login token other than "-1"; calendar upload has no
 * such check in this class.
 */
package com.letv.cloud.disk.backup.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.letv.cloud.commonlibs.backupUtils.BackupCalendarUtils;
import com.letv.cloud.commonlibs.backupUtils.BackupContactsUtils;
import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.commonlibs.utils.TimeUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.Tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

/**
 * 备份管理类
 */

public class BackupController {
    // 日历临时目录
    public static final String LETV_CLOUD_BACKUP_CALENDARTEMP = "/.backup/calendartemp/";
    /**
     * Absolute path of the hidden calendar temp folder under external storage, resolved once when
     * the class loads; exportCalendarFile hands it to the helper under the key BACKUP_FOLDER.
     */
    public static final String BACKUP_CALENDAR_TEMP_FOLDER = Environment
            .getExternalStorageDirectory() + LETV_CLOUD_BACKUP_CALENDARTEMP;

    // 联系人临时目录
    public static final String LETV_CLOUD_BACKUP_CONTACTSTEMP = "/.backup/contactstemp/";
    /**
     * Contacts counterpart of the calendar temp path, built the same way from the external storage
     * root.
     */
    public static final String BACKUP_CONTACTS_TEMP_FOLDER = Environment
            .getExternalStorageDirectory() + LETV_CLOUD_BACKUP_CONTACTSTEMP;

    private static BackupController mInstance;

    private BackupPhotoUtils backupPhotoUtils;

    private BackupController() {
        backupPhotoUtils = BackupPhotoUtils.getInstance();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one controller and the
     * photo helper it holds.
     */
    public static synchronized BackupController getInstance() {
        if (mInstance == null) {
            mInstance = new BackupController();
        }
        return mInstance;
    }

    /**
     * 获取未备份的图片
     */
    public void getLocalPhotoUnBackupAndFailureNum() {
        // Passes the current user id together with both photo status DAOs, so the unbacked and
        // failed counts are worked out for that user; this method itself returns nothing.
        backupPhotoUtils.getLocalPhotoUnBackupAndFailureNum(DiskApplication
                        .getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus(), DiskApplication
                        .getInstance().getBackupPhotoStatusDao(),
                LoginUtils.getInstance().getUID(),
                DiskApplication.getInstance().getBackupPhotoFailureStatusDao());
    }

    /**
     * 获取最后一次成功备份图片的日期
     */
    public String getLastSuccessBackupPhotoDate() {
        long lastDateLong = backupPhotoUtils.getLastSuccessBackupPhotoDate(
                DiskApplication.getInstance().getBackupPhotoStatusDao(),
                LoginUtils.getInstance().getUID());
        String resultDate = "";
        // A stored time of 0 or below means no successful backup, so the caller gets an empty
        // string instead of a date; any positive millisecond value is formatted as year, month,
        // day and hour:minute in the Chinese date pattern below.
        if (lastDateLong <= 0) {
            resultDate = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            resultDate = TimeUtils.getTime(lastDateLong, sdf);
        }
        return resultDate;
    }

    /**
     * 获取本地照片数
     */
    public void getLocalPhotoNum() {
        backupPhotoUtils.getLocalPhotoNum(BackupPhotoUtils.PHOTO_DIR,
                DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    /**
     * 获取云存储照片数
     */
    public void getCloudPhotoNum() {
        Bundle bundle = new Bundle();
        // The cloud calls share one pattern: the login token goes under "ssoTK" and the endpoint
        // under "url" in a Bundle, and the helper reads them back by those keys.
        bundle.putString("ssoTK", LoginUtils.getInstance().getSSoTk());
        bundle.putString("url", AppConstants.DISK_GET_BACKUP_PHOTO_NUM_URL);
        backupPhotoUtils.getCloudPhotoNum(bundle, DiskApplication.getInstance()
                .getApplicationContext(), DiskApplication.getInstance().getBus());
    }

    /**
     * 通过路径转换为Bitmap
     */
    public Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // A missing file is caught and yields null; a file that exists but cannot be decoded
            // also yields null, since BitmapFactory.decodeStream returns null then, so callers
            // must check the result.
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void getLocalContactsNum() {
        BackupContactsUtils.getInstance().getLocalContactsNum(
                DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    /**
     * Returns whatever the contacts helper reports, unlike the photo and calendar count methods,
     * which return nothing.
     */
    public boolean getCloudContactsNum() {
        Bundle bundle = new Bundle();
        bundle.putString("ssoTK", LoginUtils.getInstance().getSSoTk());
        bundle.putString("url", AppConstants.DISK_VCARD_RECOVER_LAST);
        return BackupContactsUtils.getInstance().getCloudContactsNum(bundle,
                DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    public void getLocalCalendarNum() {
        Bundle bundle = new Bundle();
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            bundle.putString("calendarURL", "content://com.android.calendar/calendars");
            bundle.putString("calendarEventURL", "content://com.android.calendar/events");
            bundle.putString("calendarRemiderURL", "content://com.android.calendar/reminders");
        } else {
            bundle.putString("calendarURL", "content://calendar/calendars");
            bundle.putString("calendarEventURL", "content://calendar/events");
            bundle.putString("calendarRemiderURL", "content://calendar/reminders");
        }
        BackupCalendarUtils.getInstance().getLocalCalendar(bundle, DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    public void getCloudCalendarNum() {
        Bundle bundle = new Bundle();
        bundle.putString("ssoTK", LoginUtils.getInstance().getSSoTk());
        bundle.putString("url", AppConstants.DISK_VCALENDAR_LAST);
        // Unlike the photo and contact cloud calls, the calendar query also sends the user id and
        // the app version.
        bundle.putString("uid", LoginUtils.getInstance().getUID());
        bundle.putString("version_code", Tools.getAPPVersion(DiskApplication.getInstance().getApplicationContext()));
        BackupCalendarUtils.getInstance().getCloudCalendar(bundle, DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    public BackupCalendarUtils.CalendarBackupInfo exportCalendarFile() {
        // API 8 以下的系统使用旧版日历 Provider 地址
        Bundle bundle = new Bundle();
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            bundle.putString("calendarURL", "content://com.android.calendar/calendars");
            bundle.putString("calendarEventURL", "content://com.android.calendar/events");
            bundle.putString("calendarRemiderURL", "content://com.android.calendar/reminders");
        } else {
            bundle.putString("calendarURL", "content://calendar/calendars");
            bundle.putString("calendarEventURL", "content://calendar/events");
            bundle.putString("calendarRemiderURL", "content://calendar/reminders");
        }
        // The device identifier and the temp folder are added on top of the provider URIs; the
        // info the helper returns from building the file is handed straight back to the caller.
        bundle.putString("imei", Tools.getIMEI(DiskApplication.getInstance().getApplicationContext()));
        bundle.putString("BACKUP_FOLDER", BACKUP_CALENDAR_TEMP_FOLDER);
        return BackupCalendarUtils.getInstance().buildCalendarFile(bundle, DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

    public boolean doUploadCalendar(String filePath, int totalNum) {
        Bundle bundle = new Bundle();
        // Calendar upload metadata: entry count, device model, telephony device id, user, file
        // path and token; the count goes under scheduleNum, where the contacts upload uses
        // link_num.
        bundle.putInt("scheduleNum", totalNum);
        bundle.putString("model", Build.MODEL);
        TelephonyManager tm = (TelephonyManager) DiskApplication.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission on Android; the value is
        // sent as deviceId.
        bundle.putString("deviceId", tm.getDeviceId());
        bundle.putString("uid", LoginUtils.getInstance().getUID());
        bundle.putString("fname", filePath);
        bundle.putString("ssoTK", LoginUtils.getInstance().getSSoTk());

        bundle.putString("url", AppConstants.BACKUP_CALENDAR_BACKUP_URL);
        return BackupCalendarUtils.getInstance().uploadCalendar(bundle, DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());

    }

    public void doBackupContacts(String filePath, int totalNum) {
        // Uploads only on Wi-Fi with a token other than "-1", which the code treats as logged out;
        // otherwise it does nothing. The upload's boolean result is dropped, so callers cannot
        // tell which case happened.
        if (NetWorkTypeUtils.isWifi()
                && !LoginUtils.getInstance().getSSoTk().equals("-1")) {
            // 执行上传
            doUploadContacts(filePath, totalNum);
        }

    }

    /**
     * Mirrors doUploadCalendar with the contacts endpoint and the count under link_num; being
     * private, it is reached only through the Wi-Fi and login check in doBackupContacts.
     */
    private boolean doUploadContacts(String filename, int totalNum) {
        Bundle bundle = new Bundle();
        bundle.putInt("link_num", totalNum);
        bundle.putString("model", Build.MODEL);
        TelephonyManager tm = (TelephonyManager) DiskApplication.getInstance().getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        bundle.putString("deviceId", tm.getDeviceId());
        bundle.putString("uid", LoginUtils.getInstance().getUID());
        bundle.putString("fname", filename);
        bundle.putString("ssoTK", LoginUtils.getInstance().getSSoTk());
        bundle.putString("url", AppConstants.BACKUP_CONTACTS_INDEX_URL);
        return BackupContactsUtils.getInstance().uploadContacts(bundle, DiskApplication.getInstance().getApplicationContext(),
                DiskApplication.getInstance().getBus());
    }

}
