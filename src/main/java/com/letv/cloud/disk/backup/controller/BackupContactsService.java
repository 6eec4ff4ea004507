/*
 * Backs up contacts: the static starter sends an intent, and the service subscribes to the app
 * bus. After a short delay it prepares an empty temp folder on a worker thread and starts and
 * binds the vCard service. Once connected, it asks that service for an export destination,
 * receives the path through mIncomingMessenger, and creates the file. It then submits an export
 * request carrying the bus and unbinds. When a bus progress event shows the export complete, the
 * file path and contact count go to the upload call. Upload results or network loss end the run
 * through closeBackupProc, and setup failures post an error event on the bus.
 */
package com.letv.cloud.disk.backup.controller;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.example.android.contactmanager.vcard.ExportProcessor;
import com.example.android.contactmanager.vcard.ExportRequest;
import com.example.android.contactmanager.vcard.NotificationImportExportListener;
import com.example.android.contactmanager.vcard.VCardService;
import com.letv.cloud.commonlibs.backupUtils.BackupContactsUtils;
import com.letv.cloud.commonlibs.updownload.UpDownloadFileStatus;
import com.letv.cloud.commonlibs.updownload.UploadFileResponse;
import com.letv.cloud.commonlibs.utils.FileUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.receiver.NetChangeListener;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Map;

public class BackupContactsService extends IntentService implements ServiceConnection {
    private static final String SERVICE_NAME = BackupContactsService.class.getName();
    private static final String ACTION_UPLOAD_CONTACTS_SUFFIX = ".backupservice.action.contacts";
    private static final String BROADCAST_ACTION_SUFFIX = ".backupservice.broadcast.status";

    private static final String PARAM_BACKUP_TYPE = "PARAM_BACKUP_TYPE";
    public static String NAMESPACE = "com.letv.cloud";

    private static BackupContactsService mInstance = null;
    private static boolean isRunning = false;
    /**
     * These are set only while bound to the vCard service. mConnected guards unbinding so that it
     * happens at most once per binding.
     */
    private VCardService mService;
    private boolean mConnected;

    /**
     * This Messenger is handed to the vCard service, and the destination path reply comes back
     * through IncomingHandler.
     */
    private final Messenger mIncomingMessenger = new Messenger(new IncomingHandler());

    public static synchronized BackupContactsService getInstance() {
        if (mInstance == null) {
            mInstance = new BackupContactsService();
        }
        return mInstance;
    }

    public BackupContactsService() {
        super(SERVICE_NAME);
    }

    public static void startBackupContacts(String storeType) {
        final Intent ACTION_UPLOAD = new Intent(DiskApplication.getInstance().getApplicationContext(),
                BackupContactsService.class);
        ACTION_UPLOAD.setAction(BackupContactsService.getActionUploadContacts());

        DiskApplication.getInstance().getApplicationContext().startService(ACTION_UPLOAD);
        isRunning = true;
    }


    public static String getActionUploadContacts() {
        return NAMESPACE + ACTION_UPLOAD_CONTACTS_SUFFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MLog.i("Fulq++", "Fulq++ onHandleIntent 11");
        if (null != intent) {
            final String action = intent.getAction();
            if (getActionUploadContacts().equals(action)) {
                MLog.i("Fulq++", "Fulq++ onHandleIntent 22");
                DiskApplication.getInstance().getBus().register(this);
                // Message 12 reaches mHandler after about 100 ms and moves the folder and binding
                // work onto a new thread.
                mHandler.sendEmptyMessageDelayed(12, 100);
            }
        }
    }

    @Subscribe
    public void onContactsBackupInfo(ExportProcessor.ExportContactStatus info) {
        if (Tools.hasInternet(this)) {
            // Only a finished export triggers upload. For example, current 3 of total 10 is
            // ignored, while 10 of 10, or any current at or above total, queues message 11. A
            // total or current of 0 never uploads.
            if (info != null && info.total > 0 && info.current > 0) {
                if (info.current >= info.total) {// 备份完成
                    MLog.i("Fulq++", "Fulq++ filePath = " + info.filePath);
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }
            }
        } else {
            NetChangeListener.NetworkInfoStatus innfoStatus = new NetChangeListener.NetworkInfoStatus();
            innfoStatus.setNetInfo(null);
            // When there is no connection, the run stops on any progress event, even a partial
            // one.
            closeBackupProc();
        }
    }

    @Subscribe
    public void onUploadFileResponse(final UploadFileResponse response) {
        Map<Object, Object> map = response.getMap();
        String uploadType = "";
        if (null != map && map.containsKey("EXT_PARAM_UPLOAD_TYPE")) {
            uploadType = (String) map.get("EXT_PARAM_UPLOAD_TYPE");
        }
        // Responses without the contacts type, including calendar uploads sharing the bus, fall
        // through untouched.
        if (TextUtils.equals(uploadType, "EXT_PARAM_UPLOAD_TYPE_CONTACTS")) {
            boolean isPass = response.isPassUpload();
            if (isPass) {
                closeBackupProc();
            } else {
                UpDownloadFileStatus status = response.getUploadFileStatus();
                if (null == status) {
                    closeBackupProc();
                } else {
                    MLog.i("Fulq++", "Fulq++ activity status  " + status);
                    // Only these three statuses end the run. Any other status keeps the service
                    // subscribed.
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

    public void closeBackupProc() {
        try {
            // Otto throws if this object is not registered, and closeBackupProc can run repeatedly
            // from different events, so the failure is ignored.
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
        }
        isRunning = false;
        stopSelf();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    ExportProcessor.ExportContactStatus info = (ExportProcessor.ExportContactStatus) msg.obj;
                    // Upload needs a non-empty export path, and the total from the progress event
                    // is passed as the contact count.
                    if (null != info && !TextUtils.isEmpty(info.filePath)) {
                        BackupController.getInstance().doBackupContacts(info.filePath, info.total);
                    }
                    break;
                case 12:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            MLog.i("Fulq++", "Fulq++ onHandleIntent 33");
                            prepareToBackupContacts();
                        }
                    }.start();
                    break;
            }
            return false;
        }
    });

    private void prepareToBackupContacts() {
        try {
            MLog.i("Fulq++", "Fulq++ prepareToBackupContacts");
            File backupContactsFolder = new File(BackupController.BACKUP_CONTACTS_TEMP_FOLDER);
            // Any folder left by an earlier run is deleted first and then recreated, so each
            // export starts from an empty folder.
            if (FileUtils.isFolderExist(backupContactsFolder.getPath())) {
                FileUtils.deleteFile(backupContactsFolder.getPath());
            }
            if (FileUtils.isFolderExist(backupContactsFolder.getPath() + File.separator) ||
                    FileUtils.makeFolders(backupContactsFolder.getPath() + File.separator)) {
                Intent bindIntent = new Intent(this, VCardService.class);
                // startService returns null when the vCard service cannot be found, so binding is
                // not attempted.
                if (startService(bindIntent) == null) {
                    MLog.i("Fulq++", "Fulq++ prepareToBackupContacts 22");
                    postExportError();
                } else {
                    // The connection callbacks arrive later on this object; a false return means
                    // they never will, so the error is posted here.
                    if (!bindService(bindIntent, this, Context.BIND_AUTO_CREATE)) {
                        MLog.i("Fulq++", "Fulq++ prepareToBackupContacts 33");
                        postExportError();
                    }
                }
            } else {
                MLog.i("Fulq++", "Fulq++ prepareToBackupContacts 11");
                postExportError();
            }
        } catch (Exception e) {
            MLog.i("Fulq++", "Fulq++ prepareToBackupContacts 444");
            postExportError();
        }
    }

    private void postExportError() {
        BackupContactsUtils.ContactsInfo info = new BackupContactsUtils.ContactsInfo();
        // This marker in storeType tells bus subscribers that the contacts export could not be set
        // up.
        info.storeType = "CONTACTS_EXPORT_ERROR";
        DiskApplication.getInstance().getBus().post(info);
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // A non-zero arg1 in a reply from the vCard service is treated as a failure, whatever
            // its what code.
            if (message.arg1 != 0) {
                MLog.i("Fulq++", "Fulq++ IncomingHandler 11");
                postExportError();
                return;
            }
            switch (message.what) {
                // Reply code 5 carries the destination path as a String in obj. A null or empty
                // path is reported as an error.
                case 5:
                    if (null == message.obj) {
                        MLog.i("Fulq++", "Fulq++ IncomingHandler 22");
                        postExportError();
                        break;
                    }
                    final String filePathNameSrc = (String) message.obj;
                    if (TextUtils.isEmpty(filePathNameSrc)) {
                        MLog.i("Fulq++", "Fulq++ IncomingHandler 33");
                        postExportError();
                        break;
                    }
                    File targetFile = new File(filePathNameSrc);
                    try {
                        // An empty file is written when none exists, so the destination exists
                        // before the export request names it.
                        if (!FileUtils.isFileExist(targetFile.getPath())) {
                            FileUtils.writeFile(targetFile.getPath(), "");
                        }
                        Uri mDestinationUri = Uri.parse("file://" + filePathNameSrc);
                        startBackupContacts(mDestinationUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.i("Fulq++", "Fulq++ IncomingHandler 55");
                        postExportError();
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The flag is set before anything else so that a later unbindAndFinish knows a binding
        // exists.
        mConnected = true;
        mService = ((VCardService.MyBinder) binder).getService();
        // The request is answered asynchronously through mIncomingMessenger, which continues the
        // flow in IncomingHandler.
        mService.handleRequestAvailableExportDestination(mIncomingMessenger);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        unbindAndFinish();
        mService = null;
        mConnected = false;
    }

    /**
     * It is synchronized, and the flag check makes a second call do nothing, since unbinding a
     * connection that is not bound throws.
     */
    private synchronized void unbindAndFinish() {
        if (mConnected) {
            this.unbindService(this);
            mConnected = false;
        }
    }

    private void startBackupContacts(final Uri destinationUri) {
        final ExportRequest request = new ExportRequest(destinationUri);
        // The app bus is passed along with the request, the same bus this service listens on for
        // the completion event in onContactsBackupInfo.
        mService.handleExportRequest(request, new NotificationImportExportListener(this),
                DiskApplication.getInstance().getBus());
        // Unbinding right after submitting leaves the export to the vCard service's own lifetime.
        // mService still holds the reference afterwards.
        unbindAndFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus innfoStatus) {
        NetworkInfo info = innfoStatus.getNetInfo();
        // With network_switch_key at its default of true, an available non-Wi-Fi connection stops
        // the backup. With it false, mobile data is allowed.
        if (null != info && info.isAvailable()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                closeBackupProc();
            }
        } else {
            closeBackupProc();
        }
    }
}
