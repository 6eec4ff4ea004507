/*
 * Runs the contacts backup screen: it shows local and cloud contact counts, starts a backup
 * through BackupContactsService, and reports progress with a progress bar and four cycling
 * indicator dots. Otto bus events for network changes, export progress, upload responses and
 * contact counts arrive in the @Subscribe methods, which mostly turn them into messages for
 * mHandler, whose callback changes the views. The bus is registered in onResume and unregistered
 * in onPause or when the network drops. The refresh and dot-cycling runnables are posted on resume
 * and removed on pause. Export progress fills the bar from 0 to 50 and upload progress fills it
 * from 50 to 100.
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

import com.example.android.contactmanager.vcard.ExportProcessor;
import com.letv.cloud.commonlibs.backupUtils.BackupContactsUtils;
import com.letv.cloud.commonlibs.backupUtils.jsonobject.VcardRecoverLast;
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
import com.letv.cloud.disk.backup.controller.BackupContactsService;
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

public class BackupContactsActivity extends BaseActivity {

    /**
     * These are the what codes that mHandler's callback switches on. MSG_EXPORT_SUCCESS and
     * MSG_NETWORK_ERROR trigger no action there. A Message whose what is never set reads as 0,
     * which is the same value as MSG_EXPORT_SUCCESS.
     */
    private static final int MSG_EXPORT_SUCCESS = 0;
    private static final int MSG_LOAD_LOCAL_NUM = 1;
    private static final int MSG_LOAD_CLOUD_NUM = 2;
    private static final int MSG_LOAD_PRECENT = 4;
    private static final int MSG_UPLOAD_FAILURE = 7;
    private static final int MSG_UPLOAD_SUCCESS = 6;
    private static final int MSG_EXPORT_FAILURE = 8;

    private static final int MSG_NETWORK_ERROR = 9;
    private static final int MSG_UPDATE_UPLOAD_POINT = 10;

    private static final int MSG_LAST_BACKUP_DATE = 11;

    private static final int MSG_SET_BACKUP_BTN = 5;

    @Bind(R.id.cloud_num_layout)
    LinearLayout cloudNumLayout;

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

    @Bind(R.id.local_num)
    TextView localNum;

    @Bind(R.id.local_units)
    TextView localUnits;

    @Bind(R.id.cloud_num)
    TextView cloudNum;

    @Bind(R.id.cloud_units)
    TextView cloudUnits;

    @Bind(R.id.do_backup_contacts)
    TextView doBackupContacts;

    @Bind(R.id.last_proceed_info_title)
    TextView lastProceedInfoTitle;

    /**
     * A plain handler created on the main thread and used only for the count refresh runnable.
     * View updates go through mHandler instead.
     */
    private Handler handler = new Handler();
    /**
     * Requests fresh counts. The cloud request is skipped while a backup runs, and onContactsInfo
     * likewise ignores cloud results during a backup. onContactsInfo is where the count events
     * become MSG_LOAD_LOCAL_NUM and MSG_LOAD_CLOUD_NUM messages.
     */
    private Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            if (!BackupContactsService.isRunning()) {
                BackupController.getInstance().getCloudContactsNum();
            }
            BackupController.getInstance().getLocalContactsNum();
        }
    };

    // Cycles the four upload indicator points while a backup is running
    Runnable updateUploadPointThread = new Runnable() {
        // Index of the dot to dim. It is incremented before use, so starting from 1 the values
        // sent are 2, 3, 4, 1, 2 and so on. It is a field of this runnable, so it keeps its value
        // across pauses.
        int i = 1;

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            // Each run either schedules one MSG_UPDATE_UPLOAD_POINT 250 ms ahead, and handling
            // that message posts this runnable again, which forms the loop. Once the service
            // reports that it is not running, the run ends the loop through mHandleStop instead.
            if (BackupContactsService.isRunning()) {
                msg.what = MSG_UPDATE_UPLOAD_POINT;

                i++;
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
     * Its only job is to remove updateUploadPointThread from mHandler's queue. Returning false
     * lets Handler's own handleMessage run as well, and that does nothing for a plain Handler.
     */
    private Handler mHandleStop = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mHandler.removeCallbacks(updateUploadPointThread);
            return false;
        }
    });

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LOCAL_NUM: {
                    // msg.obj must be a String here; the senders build it as "" plus a number.
                    localNum.setText((String) msg.obj);
                    localUnits.setText("个");
                    break;
                }
                case MSG_LOAD_CLOUD_NUM: {
                    cloudNum.setText((String) msg.obj);
                    cloudUnits.setText("个");
                    // The cloud count row is made visible only by this message.
                    cloudNumLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_LAST_BACKUP_DATE: {
                    String lastDate = ((String) msg.obj);
                    updateLastBackupDate(lastDate);
                    break;
                }
                case MSG_LOAD_PRECENT: {
                    // msg.obj must be a boxed int. The bar only moves forward: with the bar at 40,
                    // a later 30 is ignored and 45 is applied, so a late export value cannot pull
                    // the bar back below upload progress.
                    int percent = (int) msg.obj;
                    if (backupProgress.getProgress() < percent) {

                        backupProgress.setProgress(percent);
                    }
                    break;
                }
                case MSG_UPDATE_UPLOAD_POINT: {
                    // Re-enables all four dots and then disables the one named by arg1, so one dot
                    // is dimmed per tick. An arg1 outside 1 to 4 leaves all four enabled.
                    initUploadPointState();
                    switch (msg.arg1) {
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
                    // Posting the runnable again is what keeps the 250 ms cycle going.
                    mHandler.post(updateUploadPointThread);
                    break;
                }
                case MSG_SET_BACKUP_BTN: {
                    // An arg1 of 0 enables the button and any other value disables it. Both
                    // senders pass 1 together with a status text.
                    doBackupContacts.setEnabled(!(msg.arg1 != 0));
                    doBackupContacts.setText((String) msg.obj);
                    break;
                }
                case MSG_UPLOAD_SUCCESS: {
                    // Stops the dot loop, shows the bar full and re-enables the button. The date
                    // label is cleared and a cloud count request is made; if no backup is running
                    // when the reply reaches onContactsInfo, the reply fills the date in again.
                    mHandler.removeCallbacks(updateUploadPointThread);
                    initUploadPointState();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudContactsNum();
                    doBackupContacts.setEnabled(true);
                    doBackupContacts.setText(R.string.do_backup_contacts);
                    backupProgress.setProgress(100);
                    ToastUtils.showShort("备份完成");
                    break;
                }
                case MSG_EXPORT_FAILURE: {

                    // Resets the backup views to idle and, as on success, hides the date and
                    // requests the cloud count again.
                    initBackupContactViewStatus();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudContactsNum();
                    ToastUtils.showShort("导出联系人失败");
                    break;
                }
                case MSG_UPLOAD_FAILURE:

                    initBackupContactViewStatus();
                    updateLastBackupDate("");
                    BackupController.getInstance().getCloudContactsNum();
                    ToastUtils.showShort("备份联系人失败");
                    break;

                case MSG_NETWORK_ERROR:
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.i("Dev++", "onCreate start");
        setContentView(R.layout.backup_contacts_page);
        // Fields are bound here, so every view access in this class depends on onCreate having run
        // first. The internet check only shows a toast and does not block the screen.
        ButterKnife.bind(this);

        if (!Tools.hasInternet(this)) {
            ToastUtils.showShort(R.string.network_error);
        }
        MLog.i("Dev++", "onCreate end");
        initTitleView();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText("通讯录备份");
    }

    /**
     * A null or empty date hides the label but keeps its space (INVISIBLE, not GONE). A non-empty
     * date is inserted into the last_proceed_date format string.
     */
    private void updateLastBackupDate(String lastDate) {
        if (!TextUtils.isEmpty(lastDate)) {
            String tmpStr = String.format(getString(R.string.last_proceed_date), lastDate);
            lastProceedInfoTitle.setText(tmpStr);
            lastProceedInfoTitle.setVisibility(View.VISIBLE);
        } else {
            lastProceedInfoTitle.setText("");
            lastProceedInfoTitle.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.do_backup_contacts)
    void onDoBackupContacts() {
        MLog.i("Dev++", "onDoBackupContacts");

        if (!NetWorkTypeUtils.isNetUnavailable()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (NetWorkTypeUtils.isWifi() || !mNetsWitch) {
                if (!BackupContactsService.isRunning()) {
                    if (BackupContactsUtils.getInstance().testAddContacts(DiskApplication.getInstance().getApplicationContext())) {
                        if (BackupContactsUtils.getInstance().hasContacts(DiskApplication.getInstance().getApplicationContext())) {
                            doBackupContacts.setEnabled(false);
                            doBackupContacts.setText(R.string.do_backuping);
                            // The progress bar is zeroed so the forward-only rule in
                            // MSG_LOAD_PRECENT accepts the values of the new backup.
                            backupProgress.setProgress(0);
                            lastProceedInfoTitle.setText("");
                            lastProceedInfoTitle.setVisibility(View.INVISIBLE);

                            BackupContactsService.startBackupContacts("");
                            // If isRunning is still false when this runnable first runs, the loop
                            // stops right away and the dots stay as they are.
                            mHandler.post(updateUploadPointThread);
                        } else {
                            ToastUtils.showShort("本地无联系人需要备份");
                        }
                    } else {
                        ToastUtils.showShort("联系人权限未开启，请开启后再同步");
                    }
                }
            } else {
                updateLastBackupDate("");
                ToastUtils.showShort(R.string.setting_net_title_txt);
            }
        } else {
            // With no network the views are put back to idle rather than left part-way.
            initBackupContactViewStatus();
            ToastUtils.showShort(R.string.network_error);
        }
    }

    /**
     * Returns the screen to idle: stops the dot loop, re-enables all dots, empties the bar and
     * restores the backup button. It leaves the count views and the date label alone.
     */
    private void initBackupContactViewStatus() {
        mHandler.removeCallbacks(updateUploadPointThread);
        initUploadPointState();
        backupProgress.setProgress(0);
        doBackupContacts.setEnabled(true);
        doBackupContacts.setText(R.string.do_backup_contacts);
    }

    private void initUploadPointState() {
        uploadPoint1.setEnabled(true);
        uploadPoint2.setEnabled(true);
        uploadPoint3.setEnabled(true);
        uploadPoint4.setEnabled(true);
    }

    @Subscribe
    public void onNetworkChange(NetChangeListener.NetworkInfoStatus networkInfoStatus) {
        final NetworkInfo netInfo = networkInfoStatus.getNetInfo();
        if (null != netInfo && netInfo.isAvailable()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                BackupContactsService.getInstance().closeBackupProc();
                initBackupContactViewStatus();
                backupProgress.setProgress(0);
                initUploadPointState();
                handler.post(updateViewsRunnable);
                ToastUtils.showShort(R.string.setting_net_title_txt);
            }
        } else {
            initBackupContactViewStatus();
            ToastUtils.showShort(R.string.network_error);
            unregisterBus();
        }
    }

    @Subscribe
    public void onContactsBackupInfo(ExportProcessor.ExportContactStatus exportContactStatus) {

        // Export progress is shown only while the service runs. Events with a zero current or
        // total value are dropped, so total is always positive when it reaches getPercent.
        if (BackupContactsService.isRunning()) {

            if (null != exportContactStatus) {
                if (!TextUtils.isEmpty(exportContactStatus.message)) {

                }

                if (exportContactStatus.total > 0 && exportContactStatus.current > 0) {
                    double percent = DigestUtils.getPercent(exportContactStatus.current, exportContactStatus.total);

                    // Values below 1.0 are not sent. If getPercent gives 37.5, the cast applies
                    // before the division, so 37.5 becomes 37 and then 37 / 2 gives 18 on the bar.
                    if (percent >= 1.0) {
                        // Export fills the first half of the progress bar
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_LOAD_PRECENT;
                        msg.obj = (int) percent / 2;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }

    }

    @Subscribe
    public void onUploadFileResponse(final UploadFileResponse uploadFileResponse) {

        Map<Object, Object> extParam = uploadFileResponse.getMap();
        String uploadType = "";
        // Only responses tagged with the contacts upload type are handled. A missing map or key
        // leaves uploadType empty, and the response is ignored.
        if (null != extParam && extParam.containsKey("EXT_PARAM_UPLOAD_TYPE")) {
            uploadType = (String) extParam.get("EXT_PARAM_UPLOAD_TYPE");
        }

        if (TextUtils.equals(uploadType, "EXT_PARAM_UPLOAD_TYPE_CONTACTS")) {
            final boolean isPassUpload = uploadFileResponse.isPassUpload();
            final boolean isFailed = uploadFileResponse.isFailed();
            final int errorCode = uploadFileResponse.getErrorCode();
            // A positive error code goes to ErrorCodeManager together with MSG_UPLOAD_FAILURE, and
            // no progress message is sent.
            if (errorCode > 0) {
                ErrorCodeManager.httpResponseManage(this, errorCode, MSG_UPLOAD_FAILURE);
            } else {

                final String toastMessage = uploadFileResponse.getToastMessage();
                MLog.i("Dev++", "Dev++ activity isPassUpload  " + isPassUpload);
                MLog.i("Dev++", "Dev++ activity isFailed  " + isFailed);
                MLog.i("Dev++", "Dev++ activity errorCode  " + errorCode);
                MLog.i("Dev++", "Dev++ activity toastMessage  " + toastMessage);

                Message msg = mHandler.obtainMessage();

                // A pass upload counts as complete at once; otherwise the status decides. A null
                // status counts as a failure. A status not listed in the switch leaves what at 0,
                // which mHandler ignores.
                if (isPassUpload) {
                    MLog.i("Dev++", "Dev++ activity isPassUpload  ");
                    msg.what = MSG_UPLOAD_SUCCESS;
                    msg.obj = 100;
                } else {
                    UpDownloadFileStatus status = uploadFileResponse.getUploadFileStatus();
                    if (null == status) {
                        msg.what = MSG_UPLOAD_FAILURE;
                    } else {
                        MLog.i("Dev++", "Dev++ activity status  " + status);
                        switch (status) {
                            case ONPROGRESS:
                                MLog.i("Dev++", "Dev++ activity ONPROGRESS  " + uploadFileResponse.getProgress());
                                // Upload fills the second half of the progress bar
                                msg.what = MSG_LOAD_PRECENT;
                                // For upload progress 37, 37 / 2.0 is 18.5, which truncates to 18,
                                // so the bar is set to 68; progress 100 gives 100.
                                msg.obj = 50 + (int) (uploadFileResponse.getProgress() / 2.0);
                                break;
                            case ONSUCCESS:
                            case ONFINISH:
                                msg.what = MSG_UPLOAD_SUCCESS;
                                msg.obj = 100;
                                break;
                            case ONFAILURE:
                                msg.what = MSG_UPLOAD_FAILURE;
                                break;
                        }
                    }
                }
                mHandler.sendMessage(msg);
            }
        }
    }

    @Subscribe
    public void onContactsInfo(BackupContactsUtils.ContactsInfo contactsInfo) {

        // Dispatches on storeType. Cloud results update the cloud count and date only when no
        // backup is running, local results update the local count, and CONTACTS_EXPORT_ERROR
        // reports an export failure. A cloud result with a null vcardRecoverLast falls into the
        // else branch, matches neither case there, and is ignored.
        if (null != contactsInfo) {

            if ("CONTACTS_STORE_CLOUD".equals(contactsInfo.storeType) && null != contactsInfo.vcardRecoverLast) {
                if (!BackupContactsService.isRunning()) {
                    VcardRecoverLast vcardRecoverLast = contactsInfo.vcardRecoverLast;
                    String errorCode = vcardRecoverLast.getErrorCode();
                    // "000000" is the success code. A missing data object or an empty link_num
                    // shows a cloud count of 0. Any other code is parsed as an integer and passed
                    // to ErrorCodeManager.
                    if ("000000".equals(errorCode)) {
                        if (null != vcardRecoverLast.getData() && !TextUtils.isEmpty(vcardRecoverLast.getData().getLink_num())) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_LOAD_CLOUD_NUM;
                            msg.obj = "" + vcardRecoverLast.getData().getLink_num();
                            mHandler.sendMessage(msg);

                            String inTime = vcardRecoverLast.getData().getIn_time();
                            // in_time is read as seconds and used only if it is all digits: for
                            // example, 1500000000 becomes 1500000000000 milliseconds before
                            // formatting.
                            if (!TextUtils.isEmpty(inTime) && TextUtils.isDigitsOnly(inTime)) {
                                Long inTimeLong = Long.parseLong(inTime) * 1000;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                String lastDate = TimeUtils.getTime(inTimeLong, sdf);
                                Message msg1 = new Message();
                                msg1.what = MSG_LAST_BACKUP_DATE;
                                msg1.obj = lastDate;
                                mHandler.sendMessage(msg1);
                            }
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_LOAD_CLOUD_NUM;
                            msg.obj = "" + "0";
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        ErrorCodeManager.httpResponseManage(this, Integer.parseInt(errorCode), MSG_UPLOAD_FAILURE);
                    }
                }

            } else {

                if ("CONTACTS_STORE_LOCAL".equals(contactsInfo.storeType)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_LOAD_LOCAL_NUM;
                    msg.obj = "" + contactsInfo.localNum;
                    mHandler.sendMessage(msg);
                } else if ("CONTACTS_EXPORT_ERROR".equals(contactsInfo.storeType)) {
                    mHandler.sendEmptyMessage(MSG_EXPORT_FAILURE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openLockPattern();
        MLog.i("Dev++", "onResume start");

        // Registered on every resume and unregistered in onPause, so bus events reach this screen
        // only while it is resumed.
        DiskApplication.getInstance().getBus().register(this);

        currentBackupPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_contacts_pic));
        handler.post(updateViewsRunnable);

        // A backup that is still running, with internet available, gets its busy state back: the
        // dot loop restarts, and MSG_SET_BACKUP_BTN with arg1 1 disables the button and shows the
        // in-progress text. In any other case the views are reset to idle.
        if (BackupContactsService.isRunning() && Tools.hasInternet(this)) {
            mHandler.post(updateUploadPointThread);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SET_BACKUP_BTN;
            msg.obj = getResources().getString(R.string.do_backuping);
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        } else {
            initBackupContactViewStatus();
        }

        // This check comes after the running-state branch, so its message is queued later. Its
        // text and disabled state therefore win over both the idle button and the busy button.
        if (!BackupContactsUtils.getInstance().testAddContacts(DiskApplication.getInstance().getApplicationContext())) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SET_BACKUP_BTN;
            msg.obj = getResources().getString(R.string.no_contacts_permission);
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
            ToastUtils.showShort("联系人权限未开启，请开启后再同步");
        }

        MLog.i("Dev++", "onResume end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both loops are removed so nothing updates the views while the screen is paused; onResume
        // posts them again.
        mHandler.removeCallbacks(updateUploadPointThread);
        handler.removeCallbacks(updateViewsRunnable);
        unregisterBus();
    }

    private void unregisterBus() {
        // Swallows the exception Otto throws when the object is not registered. That happens when
        // onNetworkChange has already unregistered and onPause calls this again.
        try {
            DiskApplication.getInstance().getBus().unregister(BackupContactsActivity.this);
        } catch (Exception e) {
        }
    }
}
