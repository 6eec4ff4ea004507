/*
 * Runs the photo backup screen: it shows local and cloud photo counts, the photo now uploading, a
 * progress bar, four animated dots and a button that starts a user backup. Requests go out to the
 * BackupController and BackupPhotoService singletons. Results come back as events on the
 * application's Otto bus, and the @Subscribe methods mostly turn them into Message objects for
 * mHandler, which changes the views. On resume the shared backupPhotoUtils.isBackuping() flag
 * decides whether to restore a running backup's display or reset to idle. Bus events are received
 * only between onResume and onPause.
 */
package com.letv.cloud.disk.backup.activity;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.commonlibs.backupUtils.HandleMessage;
import com.letv.cloud.commonlibs.backupUtils.PhotoInfo;
import com.letv.cloud.commonlibs.utils.DigestUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.commonlibs.view.CircleImageView;
import com.letv.cloud.commonlibs.widget.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.backup.controller.BackupController;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.receiver.NetChangeListener;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.back.BackUPJob;
import com.letv.cloud.disk.upload.back.BackUpManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackupPhotoActivity extends BaseActivity {

    //load success
    private static final int MSG_LOAD_SUCCESS = 0;

    //load local photo num
    private static final int MSG_LOAD_LOCAL_NUM = 1;

    //load cloud photo num
    private static final int MSG_LOAD_CLOUD_NUM = 2;

    //set backup percent
    private static final int MSG_BACKUP_PERCENT = 4;

    //set backup button
    private static final int MSG_SET_BACKUP_BTN = 5;

    //backup all success
    private static final int MSG_BACKUP_ALL_SUCCESS = 6;

    //start backup
    private static final int MSG_START_BACKUP = 7;

    //no backup
    private static final int MSG_NO_BACKUP = 8;

    //network error
    private static final int MSG_NETWORK_ERROR = 9;

    //update upload point state
    private static final int MSG_UPDATE_UPLOAD_POINT = 10;

    //change backup type
    private static final int MSG_CHANGE_BACKUP_TYPE = 11;

    //update unbackup photo num
    private static final int MSG_UPDATE_UNBACKUP_PHOTO_NUM = 12;

    //current backup photo
    @Bind(R.id.current_backup_photo)
    CircleImageView currentBackupPhoto;
    //local photo num
    @Bind(R.id.local_num)
    TextView localPhotoNum;
    //local photo units
    @Bind(R.id.local_units)
    TextView localUnits;
    //cloud photo num
    @Bind(R.id.cloud_num)
    TextView cloudPhotoNum;
    //cloud photo units
    @Bind(R.id.cloud_units)
    TextView cloudUnits;

    //cloud photo num layout
    @Bind(R.id.cloud_num_layout)
    LinearLayout cloudNumLayout;
    //do backup photo
    @Bind(R.id.do_backup_photo)
    TextView doBackupPhoto;
    //backup progress
    @Bind(R.id.backup_progress)
    TextRoundCornerProgressBar backupProgress;
    //last proceed info title
    @Bind(R.id.last_proceed_info_title)
    TextView lastProceedInfoTitle;
    //unbackup num
    @Bind(R.id.unbackup_num)
    TextView unbackupNum;

    /**
     * The four upload dots form a simple animation: during a backup, all are enabled and exactly
     * one is disabled per step, cycling through them.
     */
    @Bind(R.id.upload_point_1)
    ImageView uploadPoint1;

    @Bind(R.id.upload_point_2)
    ImageView uploadPoint2;

    @Bind(R.id.upload_point_3)
    ImageView uploadPoint3;

    @Bind(R.id.upload_point_4)
    ImageView uploadPoint4;

    /**
     * Shared singleton whose isBackuping() flag and backup type drive the idle or busy state of
     * this screen.
     */
    BackupPhotoUtils backupPhotoUtils;
    /**
     * Image options for the current-photo thumbnail, showing the placeholder when the URI is empty
     * or loading fails, and caching in memory and on disk.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.i("Fulq++", "onCreate start");
        setContentView(R.layout.backup_photo_page);
        //bind view
        ButterKnife.bind(this);
        backupPhotoUtils = BackupPhotoUtils.getInstance();
        // The missing-network toast is only a warning; the screen is still built.
        if (!Tools.hasInternet(this)) {
            ToastUtils.showShort(R.string.network_error);
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_photo_pic)
                .showImageForEmptyUri(R.drawable.icon_photo_pic)
                .showImageOnFail(R.drawable.icon_photo_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        MLog.i("Fulq++", "onCreate end");
    }

    /**
     * Shows the last successful backup date in the title, or clears it and makes it INVISIBLE so
     * it keeps its layout space when no date is stored.
     */
    private void updateLastBackupDate() {
        String lastDate = BackupController.getInstance().getLastSuccessBackupPhotoDate();
        if (!TextUtils.isEmpty(lastDate)) {
            String tmpStr = String.format(getString(R.string.last_proceed_date), lastDate);
            lastProceedInfoTitle.setText(tmpStr);
            lastProceedInfoTitle.setVisibility(View.VISIBLE);
        } else {
            lastProceedInfoTitle.setText("");
            lastProceedInfoTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plain handler used only to post updateViewsRunnable; it is separate from mHandler, which
     * carries the screen's messages.
     */
    private Handler handler = new Handler();

    /**
     * Refreshes counts when the screen resumes. The controller calls only request data; their
     * return values are not used, and the count views are filled in later by onPhotoInfo.
     */
    private Runnable updateViewsRunnable = new Runnable() {

        @Override
        public void run() {
            BackupController.getInstance().getCloudPhotoNum();
            BackupController.getInstance().getLocalPhotoNum();
            // While a backup runs, the unbacked-up count and the last date would be stale, so they
            // are hidden instead of refreshed.
            if (!backupPhotoUtils.isBackuping()) {
                BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
                updateLastBackupDate();
            } else {
                lastProceedInfoTitle.setText("");
                lastProceedInfoTitle.setVisibility(View.INVISIBLE);
                unbackupNum.setText("");
                unbackupNum.setVisibility(View.GONE);
            }
        }
    };

    /**
     * do backup photo action
     */
    @OnClick(R.id.do_backup_photo)
    void onDoBackupPhoto() {
        // A backup starts only when a network exists and either Wi-Fi is on or the preference
        // network_switch_key is false; it defaults to true, so mobile data is refused unless the
        // user turned that switch off.
        if (!NetWorkTypeUtils.isNetUnavailable()) {
            if (NetWorkTypeUtils.isWifi() || !SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true)) {
                // Start is routed through mHandler so every view change for MSG_START_BACKUP
                // happens in one place.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_START_BACKUP;
                mHandler.sendMessage(msg);
            } else {
                ToastUtils.showShort(R.string.setting_net_title_txt);
            }
        } else {
            ToastUtils.showShort(R.string.network_error);
        }
    }

    /**
     * set no backup status view
     */
    private void setNoDoBackupPhotoing() {
        // Returns the button to its clickable idle state and cancels any pending post of the dot
        // animation runnable.
        doBackupPhoto.setEnabled(true);
        mHandler.removeCallbacks(updateUploadPointThread);
        doBackupPhoto.setText(R.string.do_backup_photo);
    }

    /**
     * set backup status view
     */
    private void setDoBackupPhotoing() {
        // Disables the button so a second backup cannot be started, and starts the dot animation
        // loop.
        doBackupPhoto.setEnabled(false);
        doBackupPhoto.setText(R.string.do_backuping);
        mHandler.post(updateUploadPointThread);
    }

    /**
     * init upload point state
     */
    private void initUploadPointState() {
        // Enabling all four dots is the neutral state; the animation then disables one of them.
        uploadPoint1.setEnabled(true);
        uploadPoint2.setEnabled(true);
        uploadPoint3.setEnabled(true);
        uploadPoint4.setEnabled(true);
    }

    /**
     * listener network switch change
     *
     * @param networkInfoStatus
     */
    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus networkInfoStatus) {
        // Two cases stop a backup with the same reset: no usable network, or a non-Wi-Fi network
        // while network_switch_key is true. They differ only in the toast. On Wi-Fi, or with the
        // switch off, nothing changes.
        NetworkInfo netInfo = networkInfoStatus.getNetInfo();

        if (netInfo == null || !netInfo.isAvailable()) {
            // The reset closes the backup process, marks the type as no backup, restores the
            // button and dots, zeroes the bar, and re-requests the unbacked-up count and last
            // date.
            BackupPhotoService.getInstance().closeBackupProc();
            backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
            setNoDoBackupPhotoing();
            backupProgress.setProgress(0);
            initUploadPointState();
            BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
            updateLastBackupDate();
            ToastUtils.showShort(R.string.network_error);
        } else if (!NetWorkTypeUtils.isWifi() && SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true)) {
            BackupPhotoService.getInstance().closeBackupProc();
            backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
            setNoDoBackupPhotoing();
            backupProgress.setProgress(0);
            initUploadPointState();
            BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
            updateLastBackupDate();
            ToastUtils.showShort(R.string.setting_net_title_txt);
        }
    }

    /**
     * bus receive photo info
     *
     * @param backupJobInfo
     */
    @Subscribe
    public void onUploadPhoto(BackUpManager.BackupJobInfo backupJobInfo) {
        // Events without a path are ignored so no empty file URI is handed to the image loader.
        if (backupJobInfo != null && !TextUtils.isEmpty(backupJobInfo.photoPath)) {
            setCurrentPhoto(backupJobInfo.photoPath);
        }
    }

    /**
     * set current photo
     *
     * @param photoPath
     */
    private void setCurrentPhoto(String photoPath) {
        // Goes through mHandler so the image load runs on the thread that owns the views, even
        // when the caller is a bus event.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_LOAD_SUCCESS;
        msg.obj = photoPath;
        mHandler.sendMessage(msg);
    }

    /**
     * bus receive backup percent info
     *
     * @param linkedQueueHashMap
     */
    @Subscribe
    public void onBackupPhotoComplete(HashMap<String, ConcurrentLinkedQueue<BackUPJob>> linkedQueueHashMap) {
        // Missing keys or null queues count as size 0, so a partial map still yields a valid
        // progress update.
        if (linkedQueueHashMap != null) {
            ConcurrentLinkedQueue<BackUPJob> mQueuedJobs = null;
            ConcurrentLinkedQueue<BackUPJob> mCompletedJobs = null;
            ConcurrentLinkedQueue<BackUPJob> mWaitJobs = null;
            if (linkedQueueHashMap.containsKey("mQueuedJobs")) {
                mQueuedJobs = linkedQueueHashMap.get("mQueuedJobs");
            }
            if (linkedQueueHashMap.containsKey("mCompletedJobs")) {
                mCompletedJobs = linkedQueueHashMap.get("mCompletedJobs");
            }
            if (linkedQueueHashMap.containsKey("mWaitJobs")) {
                mWaitJobs = linkedQueueHashMap.get("mWaitJobs");
            }
            setPercentStatus(mQueuedJobs != null ? mQueuedJobs.size() : 0,
                    mCompletedJobs != null ? mCompletedJobs.size() : 0,
                    mWaitJobs != null ? mWaitJobs.size() : 0);
        }
    }

    /**
     * set percent status
     */
    private void setPercentStatus(int mQueuedJobsSize, int mCompletedJobsSize, int mWaitJobsSize) {
        // Total is completed plus queued plus waiting jobs. For example, 5 completed, 3 queued and
        // 2 waiting give a total of 10; since 10 is not 5, the button stays disabled with the
        // backing-up text.
        String localNum = String.valueOf(mCompletedJobsSize + mQueuedJobsSize + mWaitJobsSize);
        // String.valueOf of a non-negative sum is always digits; a negative sum from int overflow
        // would fail isDigitsOnly and skip the update.
        if (!TextUtils.isEmpty(localNum) && TextUtils.isDigitsOnly(localNum)) {
            int localNumInt = Integer.parseInt(localNum);
            double percent = DigestUtils.getPercent(mCompletedJobsSize, localNumInt);
            MLog.i("Fulq++", "Fulq++ percent = " + percent);
            // Percent values below 1 are not sent, so the bar keeps the value 1 set when the
            // backup started.
            if (percent >= 1) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_BACKUP_PERCENT;
                msg.obj = (int) percent;
                mHandler.sendMessage(msg);
            }
            // When all three sizes are 0 the total equals the completed count, so an empty job map
            // also takes the all-success path.
            if (localNumInt == mCompletedJobsSize) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_BACKUP_ALL_SUCCESS;
                msg.obj = true;
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SET_BACKUP_BTN;
                msg.obj = false;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * callback command
     *
     * @param handleMessage
     */
    @Subscribe
    public void onHandleMessage(HandleMessage handleMessage) {
        if (handleMessage != null) {
            // The two message types are checked independently; other types are ignored.
            if ("MESSAGE_TYPE_NETWORK_ERROR".equals(handleMessage.messageType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_NETWORK_ERROR;
                mHandler.sendMessage(msg);
            }
            if ("MESSAGE_TYPE_NO_BACKUP_DATA".equals(handleMessage.messageType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_NO_BACKUP;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * bus receive photo info
     *
     * @param photoInfo
     */
    @Subscribe
    public void onPhotoInfo(PhotoInfo photoInfo) {
        if (photoInfo != null) {
            // photoInfo.total is cast to String in mHandler for all three store types, so it must
            // be a String or null there.
            if ("PHOTO_UNBACKUP".equals(photoInfo.storeType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_UPDATE_UNBACKUP_PHOTO_NUM;
                msg.obj = photoInfo.total;
                mHandler.sendMessage(msg);
            }
            if ("PHOTO_STORE_CLOUD".equals(photoInfo.storeType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_LOAD_CLOUD_NUM;
                msg.obj = photoInfo.total;
                mHandler.sendMessage(msg);
            } else if ("PHOTO_STORE_LOCAL".equals(photoInfo.storeType)) {
                // The thumbnail is updated directly here rather than through mHandler, using
                // image_path from extInfo or falling back to the placeholder.
                HashMap<String, Object> extInfo = photoInfo.extInfo;
                if (extInfo != null && extInfo.containsKey("image_path")) {
                    String photoPath = (String) extInfo.get("image_path");
                    if (!TextUtils.isEmpty(photoPath)) {
                        ImageLoader.getInstance().displayImage("file://" + photoPath, currentBackupPhoto, options);
                    } else {
                        currentBackupPhoto.setImageResource(R.drawable.icon_photo_pic);
                    }
                } else {
                    currentBackupPhoto.setImageResource(R.drawable.icon_photo_pic);
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_LOAD_LOCAL_NUM;
                msg.obj = photoInfo.total;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Animation loop: each run moves the counter to the next dot (2, 3, 4, then back to 1) and
     * schedules MSG_UPDATE_UPLOAD_POINT 250 ms later; that message's handler posts this runnable
     * again, giving one step about every 250 ms while isBackuping() is true.
     */
    Runnable updateUploadPointThread = new Runnable() {
        // The counter lives in the runnable, so the animation resumes from the last dot after
        // pause and resume.
        int i = 1;

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            if (backupPhotoUtils.isBackuping()) {
                msg.what = MSG_UPDATE_UPLOAD_POINT;
                i++;
                if (i > 4) {
                    i = 1;
                }
                msg.arg1 = i;
                mHandler.sendMessageDelayed(msg, 250);
            } else {
                // Once the backup ends, the loop is not rescheduled and mHandleStop cancels any
                // pending post of this runnable.
                mHandleStop.sendEmptyMessage(0);
            }
        }
    };

    private Handler mHandleStop = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mHandler.removeCallbacks(updateUploadPointThread);
            return false;
        }
    });

    /**
     * All view changes requested by bus events and button clicks end up here. The no-argument
     * Handler constructor binds to the looper of the thread that builds the activity, which is the
     * main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CLOUD_NUM:
                    cloudPhotoNum.setText((String) msg.obj);
                    cloudUnits.setText("张");
                    cloudNumLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_LOCAL_NUM:
                    localPhotoNum.setText((String) msg.obj);
                    localUnits.setText("张");
                    break;
                case MSG_LOAD_SUCCESS:
                    String photoPath = (String) msg.obj;
                    ImageLoader.getInstance().displayImage("file://" + photoPath, currentBackupPhoto, options);
                    break;
                case MSG_BACKUP_PERCENT:
                    int percent = (Integer) msg.obj;
                    // Progress only moves forward: with the bar at 40, an incoming 35 is ignored,
                    // so late or out-of-order events cannot pull it back.
                    if (backupProgress.getProgress() < percent) {
                        backupProgress.setProgress(percent);
                    }
                    break;
                case MSG_SET_BACKUP_BTN:
                    doBackupPhoto.setEnabled((Boolean) msg.obj);
                    doBackupPhoto.setText((Boolean) msg.obj ? R.string.do_backup_photo : R.string.do_backuping);
                    break;
                case MSG_BACKUP_ALL_SUCCESS:
                    // Re-requests the cloud count because it grew during the backup.
                    BackupController.getInstance().getCloudPhotoNum();
                    setNoDoBackupPhotoing();
                    initUploadPointState();
                    // A bar at 0 stays at 0, so an all-zero job map, which also reaches this case,
                    // does not show a full bar.
                    if (backupProgress.getProgress() > 0 && backupProgress.getProgress() < 100) {
                        backupProgress.setProgress(100);
                    }
                    ToastUtils.showShort("备份完成");
                    BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
                    updateLastBackupDate();
                    backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
                    BackupPhotoService.getInstance().closeBackupProc();
                    break;
                case MSG_START_BACKUP:
                    lastProceedInfoTitle.setText("");
                    lastProceedInfoTitle.setVisibility(View.INVISIBLE);
                    unbackupNum.setText("");
                    unbackupNum.setVisibility(View.GONE);
                    // Setting 1 shows the start at once, before any percent event;
                    // MSG_BACKUP_PERCENT then only raises it.
                    backupProgress.setProgress(1);
                    // startBackupPhoto is called statically with the user type, unlike the
                    // closeBackupProc calls, which go through getInstance().
                    BackupPhotoService.startBackupPhoto("BACKUP_TYPE_USER_BACKUP");
                    setDoBackupPhotoing();
                    break;
                case MSG_NO_BACKUP:
                    BackupPhotoService.getInstance().closeBackupProc();
                    setNoDoBackupPhotoing();
                    initUploadPointState();
                    updateLastBackupDate();
                    backupProgress.setProgress(0);
                    backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
                    BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
                    ToastUtils.showShort("本地无照片需要备份");
                    break;
                case MSG_NETWORK_ERROR:
                    BackupPhotoService.getInstance().closeBackupProc();
                    backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
                    setNoDoBackupPhotoing();
                    backupProgress.setProgress(0);
                    initUploadPointState();
                    BackupController.getInstance().getLocalPhotoUnBackupAndFailureNum();
                    updateLastBackupDate();
                    ToastUtils.showShort(R.string.network_error);
                    break;
                case MSG_UPDATE_UPLOAD_POINT:
                    // Re-enables every dot before disabling the one for this step, so at most one
                    // dot is disabled at a time.
                    initUploadPointState();
                    int i = msg.arg1;
                    switch (i) {
                        case 1:
                            uploadPoint1.setEnabled(false);
                            break;
                        case 2:
                            uploadPoint2.setEnabled(false);
                            break;
                        case 3:
                            uploadPoint3.setEnabled(false);
                            break;
                        case 4:
                            uploadPoint4.setEnabled(false);
                            break;
                    }
                    // Posting the runnable again continues the loop; it stops itself when
                    // isBackuping() turns false.
                    mHandler.post(updateUploadPointThread);
                    break;
                case MSG_CHANGE_BACKUP_TYPE:
                    break;
                case MSG_UPDATE_UNBACKUP_PHOTO_NUM:
                    String unbackupNumStr = (String) msg.obj;
                    // A count of "0" is treated like an empty value and hides the line.
                    if (!TextUtils.isEmpty(unbackupNumStr) && !TextUtils.equals(unbackupNumStr, "0")) {
                        String tmpStr = String.format(getString(R.string.unbackup_photo_num), unbackupNumStr);
                        unbackupNum.setText(tmpStr);
                        unbackupNum.setVisibility(View.VISIBLE);
                    } else {
                        unbackupNum.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        // Start of the resume work.
        MLog.i("Fulq++", "onResume start");
        super.onResume();
        openLockPattern();
        // The bus is registered before the refresh runnable is posted, so this activity is already
        // subscribed when the count requests run.
        DiskApplication.getInstance().getBus().register(this);
        initTitleView();
        // Resets the thumbnail to the placeholder; a running backup replaces it through
        // getCurrentPhoto.
        currentBackupPhoto.setImageResource(R.drawable.icon_photo_pic);
        handler.post(updateViewsRunnable);
        // Resuming during a backup restores the busy state from stored values instead of
        // resetting, so leaving and returning does not lose the running display.
        if (backupPhotoUtils.isBackuping()) {
            mHandler.post(updateUploadPointThread);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SET_BACKUP_BTN;
            msg.obj = false;
            mHandler.sendMessage(msg);
            getCurrentPercentStatus();
            getCurrentPhoto();
        } else {
            // When idle, every resume forces the no-backup type and a zeroed bar.
            backupPhotoUtils.setBackupType("BACKUP_TYPE_NO_BACKUP");
            setNoDoBackupPhotoing();
            backupProgress.setProgress(0);
            initUploadPointState();
        }
        MLog.i("Fulq++", "onResume end");
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        // titleNameText comes from BaseActivity and is set up by super.initTitleView.
        titleNameText.setText("照片备份");
    }

    /**
     * get current upload photo path
     */
    private void getCurrentPhoto() {
        // Reads the path last stored under CURRENT_UPLOAD_PHOTO_PATH; an empty value leaves the
        // placeholder.
        String photoPath = SharedPreferencesHelper.getSharedPreferences().getString("CURRENT_UPLOAD_PHOTO_PATH", "");
        if (!TextUtils.isEmpty(photoPath)) {
            setCurrentPhoto(photoPath);
        }
    }

    /**
     * get current percent status
     */
    private void getCurrentPercentStatus() {
        // Restores progress from job counts stored in shared preferences.
        int queuedSize = SharedPreferencesHelper.getSharedPreferences().getInt("mQueuedJobssize", 0);
        int completedSize = SharedPreferencesHelper.getSharedPreferences().getInt("mCompletedJobssize", 0);
        int waitSize = SharedPreferencesHelper.getSharedPreferences().getInt("mWaitJobssize", 0);
        // setPercentStatus runs only when all three stored sizes are non-zero; for example, 4
        // completed with 0 queued and 0 waiting leaves the bar unchanged.
        if (completedSize != 0 && queuedSize != 0 && waitSize != 0)
            setPercentStatus(queuedSize, completedSize, waitSize);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the dot loop and any pending refresh so nothing touches views while the screen is
        // not in the foreground.
        mHandler.removeCallbacks(updateUploadPointThread);
        handler.removeCallbacks(updateViewsRunnable);
        unregisterBus();
    }

    private void unregisterBus() {
        // Otto's Bus.unregister throws IllegalArgumentException for an object that is not
        // registered; the catch ignores that and any other exception.
        try {
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
