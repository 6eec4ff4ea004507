/*
 * Runs photo auto-backup as an IntentService: startBackupPhoto sends an intent whose action and
 * backup type are read in onHandleIntent on the service's worker thread. That handler stores the
 * type, asks the server whether the user is limited, and on a non-zero errorCode starts a thread
 * that collects photos newer than the last backed-up id plus earlier failures and hands each to
 * the backup manager. The backup type kept in the photo helper is the stop signal: closeBackupProc
 * sets it to BACKUP_TYPE_NO_BACKUP, and the upload loop checks it before each file. While working,
 * the service listens on the event bus for network changes.
 */
package com.letv.cloud.disk.backup.controller;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.commonlibs.backupUtils.HandleMessage;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatus;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatusDao;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileJobItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.receiver.NetChangeListener;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.tool.FileID;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 备份图片上传Service
 */
public class BackupPhotoService extends IntentService {

    private static BackupPhotoService mInstance;

    /**
     * Actions are NAMESPACE plus a suffix; startBackupPhoto and onHandleIntent both build the
     * action through getActionUploadPhoto, so any change to NAMESPACE affects both sides alike.
     */
    private static final String ACTION_UPLOAD_PHOTO_SUFFIX = ".backupservice.action.photoUrl";
    private static final String BROADCAST_ACTION_SUFFIX = ".backupservice.broadcast.status";
    private static final String SERVICE_NAME = BackupPhotoService.class.getName();

    public static String NAMESPACE = "com.letv.cloud";

    // intent parms
    private static final String PARAM_BACKUP_TYPE = "PARAM_BACKUP_TYPE";

    private UpLoadPhotoThread upLoadPhotoThread;

    private BackupPhotoUtils backupPhotoUtils;

    /**
     * IntentService needs a name for its worker thread, and the class name is used. The photo
     * helper holds the current backup type that backupType, the network handler and the upload
     * loop read and write.
     */
    public BackupPhotoService() {
        super(SERVICE_NAME);
        if (backupPhotoUtils == null) {
            backupPhotoUtils = BackupPhotoUtils.getInstance();
        }
    }

    public String backupType() {
        return backupPhotoUtils.getCurrentBackupType();
    }

    public static synchronized BackupPhotoService getInstance() {
        if (mInstance == null) {
            mInstance = new BackupPhotoService();
        }
        return mInstance;
    }

    /**
     * Called by the event bus while registered. With a usable network, backup stops only if the
     * connection is not Wi-Fi and the network_switch_key preference, true by default, is on; so on
     * mobile data with the default setting backup closes, while with the switch off it goes on.
     * Missing or unavailable network info always closes it.
     */
    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus networkInfoStatus) {
        NetworkInfo info = networkInfoStatus.getNetInfo();
        if (info != null && info.isAvailable()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                closeBackupProc();
                return;
            }
        } else {
            closeBackupProc();
        }
    }

    /**
     * Entry point for callers; it uses the application context, so it can be called without an
     * Activity, and the backup type travels as an intent extra.
     */
    public static void startBackupPhoto(String backupType) {
        Intent intent = new Intent(DiskApplication.getInstance().getApplicationContext(),
                BackupPhotoService.class);
        intent.setAction(getActionUploadPhoto());
        intent.putExtra(PARAM_BACKUP_TYPE, backupType);
        DiskApplication.getInstance().getApplicationContext().startService(intent);
    }

    public static String getActionUploadPhoto() {
        return NAMESPACE + ACTION_UPLOAD_PHOTO_SUFFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if (workIntent != null) {
            // Registers this service for network events before the server check, so a network
            // change during the backup can stop it.
            DiskApplication.getInstance().getBus().register(this);
            final String action = workIntent.getAction();
            if (getActionUploadPhoto().equals(action)) {
                final String uid = LoginUtils.getInstance().getUID();
                String url = "https://disk-service.example/ledisk/Blacklimit/getblackuser?uid=" + uid;
                final String backupType = workIntent.getStringExtra(PARAM_BACKUP_TYPE);

                // The type is stored before the request so the upload thread started later reads
                // it, and so closeBackupProc can overwrite it.
                backupPhotoUtils.setBackupType(backupType);

                // 此处需要先判断是否被锁，然后再进行后续操作
                JsonObjectRequest getModifyBlackListJsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A missing errorCode reads as 0 through optInt. Code 0 turns the
                        // auto-backup preference off and uploads nothing; any other code starts
                        // the upload thread. Volley callbacks normally arrive on the main thread,
                        // which is why the upload work runs on its own thread.
                        int mErrorCode = jsonObject.optInt("errorCode");
                        if (mErrorCode == 0) {
                            SharedPreferencesHelper.commitIsAutoBackupPhoto(false);
                        } else {
                            // 提取至仅图片上传
                            upLoadPhotoThread = new UpLoadPhotoThread(true, DiskApplication
                                    .getInstance().getApplicationContext());
                            upLoadPhotoThread.start();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //不能再访问 blacklist，改为处理 网络异常
                        backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
                        SharedPreferencesHelper.getEditor().putInt("mQueuedJobssize", 0);
                        SharedPreferencesHelper.getEditor().putInt("mCompletedJobssize", 0);
                        SharedPreferencesHelper.getEditor().putInt("mWaitJobssize", 0);

                        HandleMessage handleMessage = new HandleMessage();
                        handleMessage.messageType = "MESSAGE_TYPE_NETWORK_ERROR";
                        DiskApplication.getInstance().getBus().post(handleMessage);
                    }
                });
                // The request is asynchronous, so onHandleIntent returns at once and the
                // IntentService may finish before the response arrives; the outcome is handled
                // only in the callbacks above.
                DiskApplication.getInstance().addToRequestQueue(getModifyBlackListJsonRequest);
            }
        }
    }

    private class UpLoadPhotoThread extends Thread {

        private Context mContext;

        public UpLoadPhotoThread(boolean flag, Context context) {
            this.initFlag = flag;
            this.mContext = context;
        }

        private boolean initFlag;

        @Override
        public void run() {
            super.run();
            // Runs only on Wi-Fi with a login token other than "-1"; otherwise the thread ends
            // without changing anything.
            if (NetWorkTypeUtils.isWifi()
                    && !LoginUtils.getInstance().getSSoTk().equals("-1")) {
                // 匹配新版备份Service模块,执行照片备份
                DiskApplication.getInstance().getBackUpManager().getProvider().init();

                // Collects photos after the last successful id, then appends earlier failed
                // uploads; the failure table is cleared right after it is read, so each failed
                // file is queued once.
                String lastId = backupPhotoUtils.getLastSuccessBackupPhotoId(DiskApplication
                                .getInstance().getBackupPhotoStatusDao(),
                        LoginUtils.getInstance().getUID());
                ArrayList<FileJobItem> fileJobItemArrayList = getFiles(lastId);
                fileJobItemArrayList.addAll(getFailureUpload(LoginUtils.getInstance().getUID(), DiskApplication.getInstance().getBackupPhotoFailureStatusDao()));

                MLog.d("Fulq++", "Fulq++ lastId = " + lastId + "   fileSize = " + fileJobItemArrayList.size());
                //添加完锁定文件之后，清空所有标记备份失败的文件记录
                backupPhotoUtils.clearFailureUpload(LoginUtils.getInstance().getUID(), DiskApplication.getInstance().getBackupPhotoFailureStatusDao());

                // With any files, both status tables are emptied before the loop, then each item
                // goes to the backup manager. The type is re-read before every file, so a
                // closeBackupProc call stops the loop at the next item; files already handed over
                // are not recalled.
                if (fileJobItemArrayList != null
                        && fileJobItemArrayList.size() > 0) {
                    // 开始备份照片前清空备份记录
                    DiskApplication.getInstance().getBackupPhotoStatusDao().deleteAll();
                    DiskApplication.getInstance().getBackupPhotoFailureStatusDao().deleteAll();
                    for (FileJobItem fileJobItem : fileJobItemArrayList) {
                        if (!"BACKUP_TYPE_NO_BACKUP".equals(backupPhotoUtils.getCurrentBackupType())) {
                            DiskApplication.getInstance().getBackUpManager().backup(fileJobItem);
                        } else {
                            MLog.i("Fulq++", "Fulq++   BackupPhotoUtils.BACKUP_TYPE_NO_BACKUP");
                            BackupPhotoService.this.closeBackupProc();
                            return;
                        }
                    }
                } else {
                    // Nothing to upload: the same reset as the network-error path, but it posts
                    // the no-data message instead.
                    backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
                    SharedPreferencesHelper.getEditor().putInt("mQueuedJobssize", 0);
                    SharedPreferencesHelper.getEditor().putInt("mCompletedJobssize", 0);
                    SharedPreferencesHelper.getEditor().putInt("mWaitJobssize", 0);

                    HandleMessage handleMessage = new HandleMessage();
                    handleMessage.messageType = "MESSAGE_TYPE_NO_BACKUP_DATA";
                    DiskApplication.getInstance().getBus().post(handleMessage);
                }
            }
        }
    }

    /**
     * Turns stored failure records back into upload jobs with fresh UUID job keys, the stored file
     * id and db id, the root parent id, status 1 and job type 1, the same shape getFiles builds.
     * The modification Date becomes epoch milliseconds.
     */
    private ArrayList<FileJobItem> getFailureUpload(String uid, BackupPhotoFailureStatusDao backupPhotoFailureStatusDao) {
        ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
        List<BackupPhotoFailureStatus> resultList = backupPhotoUtils.getFailureUpload(uid, backupPhotoFailureStatusDao);
        for (int i = 0; i < resultList.size(); i++) {
            BackupPhotoFailureStatus b = resultList.get(i);
            FileJobItem mFileJobItem = new FileJobItem();
            mFileJobItem.setJobKey(Tools.getUUID());
            mFileJobItem.setJobType("1");
            mFileJobItem.setName(b.getImageName());
            mFileJobItem.setPath(b.getImagePath());
            mFileJobItem.setTimestamp(b.getImageDateMod().getTime());
            mFileJobItem.setSize(b.getImageSize());
            mFileJobItem.setId(b.getFileId());
            mFileJobItem.setPid(SharedPreferencesHelper.getROOTPID());
            mFileJobItem.setStatus(1);
            mFileJobItem.setUserKey(LoginUtils.getInstance().getUID());
            mFileJobItem.setDbId(b.getImageDbId());
            list.add(mFileJobItem);
        }
        return list;
    }

    /**
     * 获取自动上传文件及对应属性
     */
    private ArrayList<FileJobItem> getFiles(String lastId) {
        // Each map must carry image_path, image_name, image_date_mod as Long, image_size as
        // Integer and db_id; a value of the wrong type throws inside the try and ends the loop,
        // returning the jobs built so far, for example two items if the third map fails.
        ArrayList<HashMap<String, Object>> fileInfoList = backupPhotoUtils.getPhotoFilesInfo(lastId, DiskApplication.getInstance().getApplicationContext());
        ArrayList<FileJobItem> list = new ArrayList<FileJobItem>();
        try {
            for (HashMap<String, Object> hashMap : fileInfoList) {
                FileID id = FileID.calc((String) hashMap.get("image_path"));
                String fileIdStr = "";
                // When FileID.calc gives null, the job gets an empty id instead of failing.
                if (id == null) {
                    fileIdStr = "";
                } else {
                    fileIdStr = id.getId();
                }
                FileJobItem mFileJobItem = new FileJobItem();
                mFileJobItem.setJobKey(Tools.getUUID());
                mFileJobItem.setJobType("1");
                // 图片存放在相册中
                mFileJobItem.setName((String) hashMap.get("image_name"));
                mFileJobItem.setPath((String) hashMap.get("image_path"));
                mFileJobItem.setTimestamp((Long) hashMap.get("image_date_mod"));
                mFileJobItem.setSize((Integer) hashMap.get("image_size"));
                mFileJobItem.setId(fileIdStr);
                mFileJobItem.setPid(SharedPreferencesHelper.getROOTPID());
                mFileJobItem.setStatus(1);
                mFileJobItem.setUserKey(LoginUtils.getInstance().getUID());
                mFileJobItem.setDbId((String) hashMap.get("db_id"));
                list.add(mFileJobItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 关闭自动上传
     */
    public void closeBackupProc() {
        // Otto's unregister throws when this object is not registered, so the exception is
        // swallowed and the close still proceeds.
        try {
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
        }
        // Setting the type first lets a running upload loop stop at its next check; stopSelf then
        // ends the service.
        backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
        stopSelf();
    }

}
