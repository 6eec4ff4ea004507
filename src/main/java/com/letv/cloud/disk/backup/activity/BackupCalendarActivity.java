/*
 * Shows how many calendar entries exist on the device and in the cloud, and runs a calendar backup
 * with a progress bar and four animated dots. Counts, export progress and upload results arrive as
 * events on the application bus, which is registered in onResume and unregistered in onPause.
 * These events are turned into messages for mHandler or progressHandler, which change the views on
 * the main thread. The backup button first checks the network and the mobile-data setting, then
 * starts the export through BackupCalendarService and launches the dot loop. Export fills the bar
 * to 50 and upload fills the remaining half, and success, failure or a network change puts the
 * button back to idle.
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

import com.letv.cloud.commonlibs.backupUtils.BackupCalendarUtils;
import com.letv.cloud.commonlibs.backupUtils.jsonobject.VCalendarLast;
import com.letv.cloud.commonlibs.updownload.UpDownloadFileStatus;
import com.letv.cloud.commonlibs.updownload.UploadFileResponse;
import com.letv.cloud.commonlibs.utils.DigestUtils;
import com.letv.cloud.commonlibs.utils.TimeUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.commonlibs.view.CircleImageView;
import com.letv.cloud.commonlibs.widget.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.backup.controller.BackupCalendarService;
import com.letv.cloud.disk.backup.controller.BackupController;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.receiver.NetChangeListener;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 日历备份界面
 */
public class BackupCalendarActivity extends BaseActivity {

    /**
     * Message codes shared by mHandler and progressHandler. The values only need to be distinct
     * from each other. MSG_LOAD_PRECENT is the only code progressHandler acts on, and mHandler has
     * no case for it.
     */
    private static final int MSG_LOAD_LOCAL_NUM = 1;
    private static final int MSG_EXPORT_SUCCESS = 0;
    private static final int MSG_EXPORT_FAILURE = 8;
    private static final int MSG_LOAD_CLOUD_NUM = 2;
    private static final int MSG_LOAD_PRECENT = 4;
    private static final int MSG_SET_BACKUP_BTN = 5;
    private static final int MSG_UPLOAD_SUCCESS = 6;
    private static final int MSG_UPLOAD_FAILURE = 7;
    private static final int MSG_START_EXPORT_CALENDAR = 12;
    private static final int MSG_UPDATE_UPLOAD_POINT = 10;
    private static final int MSG_LAST_BACKUP_DATE = 11;

    /**
     * These fields are filled by ButterKnife.bind in onCreate. They have package access so that
     * the generated binder in this package can assign them.
     */
    @Bind(R.id.upload_point_1)
    ImageView uploadPoint1;
    @Bind(R.id.upload_point_2)
    ImageView uploadPoint2;
    @Bind(R.id.current_backup_photo)
    CircleImageView currentBackupPhoto;
    @Bind(R.id.upload_point_3)
    ImageView uploadPoint3;
    @Bind(R.id.upload_point_4)
    ImageView uploadPoint4;
    @Bind(R.id.backup_progress)
    TextRoundCornerProgressBar backupProgress;
    @Bind(R.id.do_backup_calendar)
    TextView doBackupCalendar;
    @Bind(R.id.local_num)
    TextView localNum;
    @Bind(R.id.local_units)
    TextView localUnits;
    @Bind(R.id.cloud_num)
    TextView cloudNum;
    @Bind(R.id.cloud_units)
    TextView cloudUnits;
    @Bind(R.id.last_proceed_info_title)
    TextView lastProceedInfoTitle;

    /**
     * Plain main-thread handler, used only to post and remove updateViewsRunnable.
     */
    private Handler handler = new Handler();

    private Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            // The cloud count is requested only while no backup runs; onCalendarInfo drops cloud
            // results during a backup anyway. The local count is requested every time.
            if (!BackupCalendarService.isRunning()) {
                BackupController.getInstance().getCloudCalendarNum();
            }
            BackupController.getInstance().getLocalCalendarNum();
        }
    };
    @Bind(R.id.cloud_num_layout)
    LinearLayout cloudNumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_calendar_page);
        // Binding must come after setContentView, because the finder looks the ids up in the
        // layout that was just inflated.
        ButterKnife.bind(this);

        // Only a warning is shown. The screen still opens, and the counts are still requested in
        // onResume.
        if (!Tools.hasInternet(this))
            ToastUtils.showShort(R.string.network_error);
        initTitleView();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText("日历备份");
    }


    /**
     * A null or empty date hides the title but keeps its space (INVISIBLE, not GONE). Any other
     * value is inserted into the last_proceed_date format string.
     */
    private void updateLastBackupDate(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            String tmpStr = String.format(getString(R.string.last_proceed_date), dateString);
            lastProceedInfoTitle.setText(tmpStr);
            lastProceedInfoTitle.setVisibility(View.VISIBLE);
        } else {
            lastProceedInfoTitle.setText("");
            lastProceedInfoTitle.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.do_backup_calendar)
    void onDoBackupCalendar() {
        if (!NetWorkTypeUtils.isNetUnavailable()) {
            // network_switch_key defaults to true, so with no stored value mobile data counts as
            // blocked. Off Wi-Fi, the click then only refreshes the cloud count and shows the
            // setting hint.
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                BackupController.getInstance().getCloudCalendarNum();
                ToastUtils.showShort(R.string.setting_net_title_txt);
            } else {
                // A click while a backup is already running does nothing.
                if (!BackupCalendarService.isRunning()) {
                    // The check reads the label set by MSG_LOAD_LOCAL_NUM. Empty or "0" means
                    // there is nothing to export, so a click that comes before the local count has
                    // arrived is refused too.
                    if (TextUtils.isEmpty(localNum.getText()) || TextUtils.equals("0", localNum.getText())) {
                        ToastUtils.showShort("本地无日历需要备份");
                        return;
                    }

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SET_BACKUP_BTN;
                    msg.obj = getResources().getString(R.string.do_backuping);
                    // arg1 = 1 makes MSG_SET_BACKUP_BTN disable the button while it shows the
                    // in-progress text; only 0 enables it.
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                    backupProgress.setProgress(0);
                    lastProceedInfoTitle.setText("");
                    lastProceedInfoTitle.setVisibility(View.INVISIBLE);
                    // Sent after the button message, so the queue handles them in order and the
                    // button is already disabled when the export starts.
                    mHandler.sendEmptyMessage(MSG_START_EXPORT_CALENDAR);

                    // Posted after the start message, so the runnable's first isRunning check
                    // happens after startBackupCalendar has been called. If the service reports
                    // running by then, the dots animate; otherwise the loop ends on its first run.
                    mHandler.post(updateUploadPointThread);
                }
            }
        } else {
            initBackupCalendarViewStatus();
            ToastUtils.showShort(R.string.network_error);
        }
    }

    /**
     * Returns the screen to idle. It stops reposting the dot loop, re-enables all dots, empties
     * the bar and restores the button text.
     */
    private void initBackupCalendarViewStatus() {
        mHandler.removeCallbacks(updateUploadPointThread);
        initUploadPointState();
        backupProgress.setProgress(0);
        doBackupCalendar.setEnabled(true);
        doBackupCalendar.setText(R.string.do_backup_calendar);
    }

    // Cycles through the four upload dots every 250 ms while the backup service runs
    Runnable updateUploadPointThread = new Runnable() {
        // Index of the dot to dim. It is advanced before use, so the first frame dims dot 2 and
        // the cycle runs 2, 3, 4, 1, 2. The value is kept between runs and between backups.
        int i = 1;

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();

            // Each run schedules one delayed MSG_UPDATE_UPLOAD_POINT, and the handler for that
            // message posts this runnable again, which forms the loop. Once the service has
            // stopped, the runnable instead asks mHandleStop to remove any pending post.
            if (BackupCalendarService.isRunning()) {
                msg.what = MSG_UPDATE_UPLOAD_POINT;
                ++i;
                if (i > 4) {
                    i = 1;
                }
                msg.arg1 = i;
                mHandler.sendMessageDelayed(msg, 250);
            } else {
                mHandleStop.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Re-enables all four dots, which clears whichever one the animation disabled last.
     */
    private void initUploadPointState() {
        uploadPoint1.setEnabled(true);
        uploadPoint2.setEnabled(true);
        uploadPoint3.setEnabled(true);
        uploadPoint4.setEnabled(true);
    }


    private Handler mHandleStop = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Removes pending posts of the dot runnable from mHandler. The removal is reached
            // through a message, so it happens in a later turn of the queue rather than inside the
            // runnable.
            mHandler.removeCallbacks(updateUploadPointThread);
            return false;
        }
    });

    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_PRECENT:
                    // obj carries either a halved export percentage (0 to 50) or an upload
                    // percentage shifted past 50. The bar only moves forward: a 48 that arrives
                    // after 52 is ignored, so repeated or out-of-order events cannot pull it back.
                    int percent = (Integer) msg.obj;
                    MLog.i("Fulq++", "Fulq++ MSG_LOAD_PRECENT  " + percent);
                    if (backupProgress.getProgress() < percent) {
                        backupProgress.setProgress(percent);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Bus handlers and click code hand their results to this handler as messages, and this handler
     * changes the views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_EXPORT_CALENDAR:
                    // The empty string is passed as the service's argument. The export's progress
                    // and result come back later as bus events.
                    BackupCalendarService.startBackupCalendar("");
                    break;

                case MSG_LOAD_CLOUD_NUM:
                    cloudNum.setText((String) msg.obj);
                    cloudUnits.setText("条");
                    // The cloud row is made visible once a cloud count arrives; no code in this
                    // class hides it again.
                    cloudNumLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_LOCAL_NUM:
                    localNum.setText((String) msg.obj);
                    localUnits.setText("条");

                    break;
                case MSG_SET_BACKUP_BTN:
                    int showStyle = msg.arg1;
                    // Only arg1 == 0 enables the button. Any other value, such as the 1 that the
                    // callers here use, disables it.
                    doBackupCalendar.setEnabled(showStyle == 0);
                    doBackupCalendar.setText((String) msg.obj);
                    break;
                case MSG_UPDATE_UPLOAD_POINT:
                    // All dots are re-enabled before the one at arg1 is disabled, so one dot is
                    // dimmed per frame. An index outside 1 to 4 leaves all four enabled.
                    initUploadPointState();
                    int index = msg.arg1;
                    switch (index) {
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
                        default:
                            break;
                    }
                    // Posting the runnable again keeps the loop going; the runnable itself decides
                    // whether to schedule the next frame.
                    mHandler.post(updateUploadPointThread);
                    break;

                // Finishing the export needs no view change. The bar keeps the export progress
                // until upload events move it past 50.
                case MSG_EXPORT_SUCCESS:
                    break;
                case MSG_EXPORT_FAILURE:
                    initBackupCalendarViewStatus();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudCalendarNum();
                    ToastUtils.showShort("导出日历失败");
                    break;
                case MSG_UPLOAD_SUCCESS:
                    // Clears the dots and the date, then requests the cloud count. The resulting
                    // STORE_CLOUD event sets the new count and a fresh last-backup date. The bar
                    // is forced to 100 whatever progress was last reported.
                    mHandler.removeCallbacks(updateUploadPointThread);
                    initUploadPointState();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudCalendarNum();
                    doBackupCalendar.setEnabled(true);
                    doBackupCalendar.setText(R.string.do_backup_calendar);
                    backupProgress.setProgress(100);
                    ToastUtils.showShort("备份完成");
                    break;
                case MSG_UPLOAD_FAILURE:
                    // Failure resets the screen to idle and hides the date. The cloud request then
                    // restores the count and date stored in the cloud.
                    initBackupCalendarViewStatus();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudCalendarNum();
                    ToastUtils.showShort("备份日历失败");
                    break;
                case MSG_LAST_BACKUP_DATE:
                    String dateString = (String) msg.obj;
                    updateLastBackupDate(dateString);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus networkInfoStatus) {
        // Network available, but off Wi-Fi with the mobile-data switch on (default true): the
        // running backup is closed, the screen is reset and both counts are refreshed. Losing the
        // network only resets the screen and does not close the service.
        NetworkInfo netInfo = networkInfoStatus.getNetInfo();
        if (null != netInfo && netInfo.isAvailable()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                BackupCalendarService.getInstance().closeBackupProc();
                initBackupCalendarViewStatus();
                backupProgress.setProgress(0);
                initUploadPointState();
                handler.post(updateViewsRunnable);
                ToastUtils.showShort(R.string.setting_net_title_txt);
            }
        } else {
            initBackupCalendarViewStatus();
            ToastUtils.showShort(R.string.network_error);
        }
    }

    @Subscribe
    public void onUploadFileResponse(UploadFileResponse uploadFileResponse) {
        Map<Object, Object> extParam = uploadFileResponse.getMap();
        // Other kinds of upload share the bus, so only responses tagged with the calendar upload
        // type are handled. A missing map or a missing key leaves the type empty, and the event is
        // ignored.
        String uploadType = "";
        if (extParam != null && extParam.containsKey("EXT_PARAM_UPLOAD_TYPE"))
            uploadType = (String) extParam.get("EXT_PARAM_UPLOAD_TYPE");
        if (TextUtils.equals(uploadType, "EXT_PARAM_UPLOAD_TYPE_CALENDAR")) {
            boolean isPassUpload = uploadFileResponse.isPassUpload();
            boolean isFailed = uploadFileResponse.isFailed();
            int errorCode = uploadFileResponse.getErrorCode();
            // A positive error code goes to ErrorCodeManager with MSG_UPLOAD_FAILURE as the
            // message code. Zero or a negative code continues to the status checks.
            if (errorCode > 0) {
                ErrorCodeManager.httpResponseManage(this, errorCode, MSG_UPLOAD_FAILURE);
            } else {
                String toastMessage = uploadFileResponse.getToastMessage();
                MLog.d("Fulq++", "Fulq++ activity isPassUpload  " + isPassUpload);
                MLog.d("Fulq++", "Fulq++ activity isFailed  " + isFailed);
                MLog.d("Fulq++", "Fulq++ activity errorCode  " + errorCode);
                MLog.d("Fulq++", "Fulq++ activity toastMessage  " + toastMessage);

                Message msg = mHandler.obtainMessage();

                // isPassUpload takes precedence over the status and counts as success straight
                // away.
                if (isPassUpload) {
                    MLog.d("Fulq++", "Fulq++ activity isPassUpload  ");
                    msg.what = MSG_UPLOAD_SUCCESS;
                    msg.obj = 100;
                    mHandler.sendMessage(msg);
                } else {
                    UpDownloadFileStatus status = uploadFileResponse.getUploadFileStatus();
                    // A missing status is treated as a failure.
                    if (status == null) {
                        msg.what = MSG_UPLOAD_FAILURE;
                        mHandler.sendMessage(msg);
                    } else {
                        MLog.d("Fulq++", "Fulq++ activity status  " + status);

                        switch (status) {
                            case ONPROGRESS:
                                MLog.d("Fulq++", "Fulq++ activity ONPROGRESS  " + uploadFileResponse.getProgress());
                                msg.what = MSG_LOAD_PRECENT;
                                // Upload progress fills the upper half of the bar. For example, a
                                // reported 40 becomes 40 / 2.0 = 20, plus 50 = 70, and 100 becomes
                                // 100. The message was obtained from mHandler, but sendMessage
                                // retargets it to progressHandler, which is the handler that knows
                                // MSG_LOAD_PRECENT.
                                msg.obj = (int) (uploadFileResponse.getProgress() / 2.0) + 50;
                                progressHandler.sendMessage(msg);
                                break;
                            case ONFINISH:
                            case ONSUCCESS:

                                msg.what = MSG_UPLOAD_SUCCESS;
                                msg.obj = 100;
                                mHandler.sendMessage(msg);
                                break;
                            case ONFAILURE:
                                msg.what = MSG_UPLOAD_FAILURE;
                                mHandler.sendMessage(msg);
                                break;
                            // Any other status leaves the screen unchanged.
                            default:
                                break;
                        }
                    }
                }

            }
        }
    }

    @Subscribe
    public void onCalendarInfo(BackupCalendarUtils.CalendarBackupInfo calendarBackupInfo) {
        // Dispatches on storeType. STORE_CLOUD carries the cloud count and last backup time,
        // STORE_LOCAL the device count, STORE_EXPORT the end of the export, and STORE_EXPORTING
        // export progress. Any other type is ignored.
        if (calendarBackupInfo != null) {
            if ("STORE_CLOUD".equals(calendarBackupInfo.storeType)) {
                // Cloud results are dropped while the service runs. The count is refreshed after
                // success or failure instead.
                if (calendarBackupInfo.calendarLast != null && !BackupCalendarService.isRunning()) {
                    VCalendarLast calendarLast = calendarBackupInfo.calendarLast;
                    if (calendarLast != null) {
                        String errorCode = calendarLast.getErrorCode();
                        // "000000" marks success. Any other code is parsed as an integer and
                        // passed to ErrorCodeManager.
                        if (!"000000".equals(errorCode)) {
                            ErrorCodeManager.httpResponseManage(this, Integer.parseInt(errorCode), MSG_UPLOAD_FAILURE);
                        } else if (calendarLast.getData() != null && !TextUtils.isEmpty(calendarLast.getData().getSchedule_num())) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_LOAD_CLOUD_NUM;
                            msg.obj = "" + calendarLast.getData().getSchedule_num();
                            mHandler.sendMessage(msg);

                            String inTime = calendarLast.getData().getIn_time();

                            if (!TextUtils.isEmpty(inTime) && TextUtils.isDigitsOnly(inTime)) {
                                // in_time holds seconds and is scaled to milliseconds for
                                // formatting. A value that is empty or contains non-digit
                                // characters is skipped, and the date already shown stays as it
                                // was.
                                Long inTimeLong = Long.parseLong(inTime) * 1000L;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                String lastDate = TimeUtils.getTime(inTimeLong, sdf);
                                Message msg1 = mHandler.obtainMessage();
                                msg1.what = MSG_LAST_BACKUP_DATE;
                                msg1.obj = lastDate;
                                mHandler.sendMessage(msg1);
                            }
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_LOAD_CLOUD_NUM;
                            msg.obj = "0";
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            } else if ("STORE_LOCAL".equals(calendarBackupInfo.storeType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_LOAD_LOCAL_NUM;
                // localNum is sent as text so that onDoBackupCalendar can later compare the label
                // with "0".
                msg.obj = "" + calendarBackupInfo.localNum;
                mHandler.sendMessage(msg);
            } else if ("STORE_EXPORT".equals(calendarBackupInfo.storeType)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_EXPORT_SUCCESS;
                msg.obj = calendarBackupInfo;
                mHandler.sendMessage(msg);
            } else if ("STORE_EXPORTING".equals(calendarBackupInfo.storeType)) {
                if (BackupCalendarService.isRunning()) {
                    // Export progress fills the lower half of the bar, and both counts must be
                    // positive, so an empty calendar never moves it. The cast comes before the
                    // integer division, so 61.7 becomes 61 and then 30, and 100 becomes 50. Only
                    // even values above the current progress are sent: 30 is forwarded, then 31
                    // and a repeated 30 are dropped.
                    if (calendarBackupInfo.localNum > 0 && calendarBackupInfo.currentNum > 0) {
                        double percent = DigestUtils.getPercent(calendarBackupInfo.currentNum, calendarBackupInfo.localNum);
                        int percentInt = (int) (percent) / 2;
                        if (percentInt >= 0 && percentInt > backupProgress.getProgress() && percentInt % 2 == 0) {
                            MLog.i("Fulq++", "Fulq++ percent  " + percentInt);
                            Message msg = progressHandler.obtainMessage();
                            msg.what = MSG_LOAD_PRECENT;
                            msg.obj = percentInt;
                            progressHandler.sendMessage(msg);
                        }
                    }
                }
            }

        }
    }


    @Override
    protected void onResume() {
        // The bus is registered before the count refresh is posted, so the events it triggers are
        // received. A backup still running from an earlier visit brings back the dot loop and the
        // disabled button. Without internet, or with no running service, the screen starts idle.
        super.onResume();
        openLockPattern();
        DiskApplication.getInstance().getBus().register(this);
        currentBackupPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_calendar_pic));
        handler.post(updateViewsRunnable);
        if (BackupCalendarService.isRunning() && Tools.hasInternet(this)) {
            mHandler.post(updateUploadPointThread);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SET_BACKUP_BTN;
            msg.obj = getResources().getString(R.string.do_backuping);
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else {
            initBackupCalendarViewStatus();
        }
    }

    @Override
    protected void onPause() {
        // Stops the dot loop and any pending count refresh, and leaves the bus, so events no
        // longer reach the paused screen. onResume restarts all three.
        super.onPause();
        mHandler.removeCallbacks(updateUploadPointThread);
        handler.removeCallbacks(updateViewsRunnable);
        unregisterBus();
    }


    /**
     * Any exception from unregistering is swallowed, so unregistering an object that is not
     * registered does not crash the pause.
     */
    private void unregisterBus() {
        try {
            DiskApplication.getInstance().getBus().unregister(this);
        } catch (Exception e) {
        }
    }


}
