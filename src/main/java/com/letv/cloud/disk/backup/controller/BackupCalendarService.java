/*
 * Backs up the calendar in the background: the static starter sends a start intent to this service
 * and marks it running. The service then subscribes to the app event bus and exports the calendar
 * on a worker thread. A ready export is handed through mHandler to the upload call with the file
 * path and item count. The run ends in closeBackupProc when the upload reports pass or a final
 * status, when the export or network is missing, or when the network drops or leaves Wi-Fi while
 * the switch is on.
 */
package com.letv.cloud.disk.backup.controller;

import android.app.IntentService;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.letv.cloud.commonlibs.backupUtils.BackupCalendarUtils;
import com.letv.cloud.commonlibs.updownload.UpDownloadFileStatus;
import com.letv.cloud.commonlibs.updownload.UploadFileResponse;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.receiver.NetChangeListener;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import java.util.Map;

public class BackupCalendarService extends IntentService {
    private static final String SERVICE_NAME = BackupCalendarService.class.getName();
    private static final String ACTION_UPLOAD_CALENDAR_SUFFIX = ".backupservice.action.calendar";
    private static final String BROADCAST_ACTION_SUFFIX = ".backupservice.broadcast.status";

    private static final String PARAM_BACKUP_TYPE = "PARAM_BACKUP_TYPE";
    /**
     * The action string is built from this mutable prefix both when sending and when matching, so
     * changing it changes both sides together.
     */
    public static String NAMESPACE = "com.letv.cloud";

    private static BackupCalendarService mInstance = null;
    /**
     * This static flag is set by the starter before the service actually runs, and it is cleared
     * only by closeBackupProc; it is shared by every caller of isRunning.
     */
    private static boolean isRunning = false;

    public static synchronized BackupCalendarService getInstance() {
        if (mInstance == null) {
            mInstance = new BackupCalendarService();
        }
        return mInstance;
    }

    public static void startBackupCalendar(String storeType) {
        final Intent ACTION_UPLOAD = new Intent(DiskApplication.getInstance().getApplicationContext(),
                BackupCalendarService.class);
        ACTION_UPLOAD.setAction(BackupCalendarService.getActionUploadCalendar());
        DiskApplication.getInstance().getApplicationContext().startService(ACTION_UPLOAD);
        // The flag turns true even if startService cannot start the service; nothing here reverts
        // it in that case.
        isRunning = true;
    }


    public static String getActionUploadCalendar() {
        return NAMESPACE + ACTION_UPLOAD_CALENDAR_SUFFIX;
    }

    public BackupCalendarService() {
        super(SERVICE_NAME);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action, or a null intent, are ignored and do not register on the
        // bus.
        if (null != intent) {
            final String action = intent.getAction();
            if (getActionUploadCalendar().equals(action)) {//上传日历
                // Registration comes first so that upload responses and network changes triggered
                // by this run reach the subscribers below.
                DiskApplication.getInstance().getBus().register(this);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Message msg = mHandler.obtainMessage();
                        // The export runs on this new thread, off the thread that called
                        // onHandleIntent. Its result decides whether an upload is queued.
                        BackupCalendarUtils.CalendarBackupInfo info = BackupController.getInstance().exportCalendarFile();
                        if (Tools.hasInternet(DiskApplication.getInstance().getApplicationContext())) {
                            // Upload is attempted only with a connection and a non-empty backup
                            // path. Otherwise the run ends at once.
                            if (null != info && !TextUtils.isEmpty(info.backupPath)) {
                                msg.what = 12;
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            } else {
                                closeBackupProc();
                            }
                        } else {
                            NetChangeListener.NetworkInfoStatus innfoStatus = new NetChangeListener.NetworkInfoStatus();
                            innfoStatus.setNetInfo(null);
                            // When there is no connection, the run ends without exporting anything
                            // further or uploading.
                            closeBackupProc();
                        }
                    }
                }.start();
            }
        }
    }

    @Subscribe
    public void onUploadFileResponse(final UploadFileResponse response) {
        Map<Object, Object> map = response.getMap();
        String uploadType = "";
        // A response without the type key leaves uploadType empty, so it fails the calendar check
        // and is ignored. Responses for other backup types are skipped the same way.
        if (null != map && map.containsKey("EXT_PARAM_UPLOAD_TYPE")) {
            uploadType = (String) map.get("EXT_PARAM_UPLOAD_TYPE");
        }
        if (TextUtils.equals(uploadType, "EXT_PARAM_UPLOAD_TYPE_CALENDAR")) {
            boolean isPass = response.isPassUpload();
            if (isPass) {
                closeBackupProc();
            } else {
                UpDownloadFileStatus status = response.getUploadFileStatus();
                if (null == status) {
                    closeBackupProc();
                } else {
                    MLog.d("Fulq++", "Fulq++ activity status  " + status);
                    // Only these three statuses end the run. Any other status leaves the service
                    // registered and waiting for more responses.
                    switch (status) {
                        case ONSUCCESS:
                        case ONFAILURE:
                        case ONFINISH:
                            closeBackupProc();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Messages are handled on the Looper of the thread that creates the service object, so the
     * upload call starts there rather than on the export thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    BackupCalendarUtils.CalendarBackupInfo info = (BackupCalendarUtils.CalendarBackupInfo) msg.obj;
                    BackupController.getInstance().doUploadCalendar(info.backupPath, info.localNum);
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for this plain Handler.
            return false;
        }
    });

    public void closeBackupProc() {
        // closeBackupProc can be reached more than once, for example by a final upload status and
        // then a network change. Otto throws when unregistering an object that is not registered,
        // so that error is swallowed.
        try {
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
        }
        isRunning = false;
        stopSelf();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus innfoStatus) {
        NetworkInfo info = innfoStatus.getNetInfo();
        if (null != info && info.isAvailable()) {
            // With the switch at its default of true, a connection that is available but not Wi-Fi
            // stops the backup. With the switch false, mobile data is allowed.
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                closeBackupProc();
            }
        } else {
            closeBackupProc();
        }
    }
}
