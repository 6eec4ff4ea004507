/*
 * Builds the settings screen of the disk app: it shows the signed-in user's name, avatar and
 * storage use, switches for the pattern lock, hidden files, auto photo backup and a network
 * option, and entries for version check, feedback, about and logout. onCreateView inflates the
 * layout, binds views, attaches listeners, fills them from LoginUtils and SharedPreferencesHelper,
 * requests used space over Volley and sets up UpgradeManager. Volley responses are sent to a
 * Handler, which falls back to the last cached space figures when a request fails. Switch changes
 * are written back to shared preferences, and some are also posted on EventBus or passed to
 * BackupPhotoService.
 */
package com.letv.cloud.disk.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.core.upgrade.CheckUpgradeController;
import com.letv.android.client.upgrade.core.upgrade.UpgradeCallBack;
import com.letv.android.client.upgrade.core.upgrade.UpgradeManager;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumHideManager;
import com.letv.cloud.disk.activity.LockPatternSettingActivity;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.LogoActivity;
import com.letv.cloud.disk.activity.PrivacyRight;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileShareTable;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.event.bean.SettingShowHideEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.ChannelUtil;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.SlipButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Every click on the logout button, version row, about, feedback and lock-pattern text goes
 * through the single onClick switch. The four SlipButtons use their own anonymous
 * OnChangedListener instances instead.
 */
public class UserSetFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, and reassigned to the hosting activity in every onCreateView. The switch listeners
     * pass it to the analytics calls, and logout passes it to the Tencent SDK.
     */
    private static Context mContext;
    private View view;
    private ImageView lecloudImgHeader;
    private TextView lecloudHeaderMyName;
    private TextView lecloudHeaderMyCapacity;
    private TextView mTotalSpace = null;
    private TextView mVersion;
    private TextView mDownloadPath;
    private SlipButton mAutoBackupSBtn = null;
    private TextView mAutoPath = null;
    private SlipButton mNetWorkSBtn = null;
    private SlipButton mShowHideFileSbtn = null;
    /**
     * Filled only in the handler's error branch, from the copies cached in preferences. The
     * success listener uses its own locals.
     */
    private String space;
    private String totalspace;

    private Button mLogout;
    private LinearLayout mCheckVersion;
    private String mVersionString;
    private TextView mAbout, mFeedback, mSetLock;
    private SlipButton mLockSBtn;
    private DisplayImageOptions options;
    /**
     * Local copies of the "islock" and "LockPatternPwd" preferences. They are reread in initData
     * and onResume, so the lock switch listener sees the pattern state as it was when the screen
     * was last shown.
     */
    private boolean mIsLock;
    private String mPwd;
    private ImageView imgSettingMoreUpgrade;
    private boolean isOpen;
    private RelativeLayout lockPatternLayout;
    /**
     * Values for Message.what, sent by the Volley listeners to handler.
     */
    private static final int GETUSEDSPACEOK = 1;
    private static final int GETUSEDSPACEERROR = 2;
    /**
     * Set only by updateVersionInit, which runs at the end of onCreateView. updateVersion depends
     * on it being set first.
     */
    private UpgradeManager upgradeManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before initData runs, because initData hands these options to ImageLoader for the
        // avatar. RGB_565 stores each pixel in two bytes instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The inflated view is stored in a field before initView runs, because initView looks up
        // every child through it.
        view = inflater.inflate(R.layout.fragment_user_set, container, false);
        mContext = getActivity();
        initTitleView(view);
        initView();
        setListener();
        // Order matters: initView must bind the widgets before setListener and initData touch
        // them, and getUsedSpace needs the capacity labels already bound for its callbacks.
        initData();
        getUsedSpace();
        updateVersionInit();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the lock state again when coming back from LockPatternSettingActivity. The switch
        // listener does not write "islock" itself when a pattern is first set or when the lock is
        // closed, so this read brings the switch back in line with what that activity saved.
        mIsLock = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", false);
        mPwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
        if (TextUtils.isEmpty(mPwd)) {
            mLockSBtn.setCheck(false);
        } else {
            mLockSBtn.setCheck(mIsLock);
        }
        // Runs on every resume, so returning to this screen with the lock enabled can bring up the
        // lock screen again.
        openLockPattern();
        boolean upgradeFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("upgrade_flag", false);
        if (upgradeFlag) {
            imgSettingMoreUpgrade.setVisibility(View.GONE);
        } else {
            imgSettingMoreUpgrade.setVisibility(View.GONE);
        }

    }

    private void initView() {
        lecloudImgHeader = (ImageView) view.findViewById(R.id.img_corner_header);
        lecloudHeaderMyName = (TextView) view.findViewById(R.id.lecloud_header_my_name);
        lecloudHeaderMyCapacity = (TextView) view.findViewById(R.id.lecloud_header_my_capacity);
        mTotalSpace = (TextView) view.findViewById(R.id.lecloud_header_total_space);
        mVersion = (TextView) view.findViewById(R.id.version_code);
        mDownloadPath = (TextView) view.findViewById(R.id.download_path);
        mAutoBackupSBtn = (SlipButton) view.findViewById(R.id.auto_backup_split);
        mNetWorkSBtn = (SlipButton) view.findViewById(R.id.network_switch_split);
        mLogout = (Button) view.findViewById(R.id.logout_btn);
        mAutoPath = (TextView) view.findViewById(R.id.auto_path_tv);
        mCheckVersion = (LinearLayout) view.findViewById(R.id.layout_check_version);
        mSetLock = (TextView) view.findViewById(R.id.tv_set_lock_pattern);
        mFeedback = (TextView) view.findViewById(R.id.feedback);
        mAbout = (TextView) view.findViewById(R.id.about);
        mShowHideFileSbtn = (SlipButton) view.findViewById(R.id.show_hidefile_split);
        mLockSBtn = (SlipButton) view.findViewById(R.id.lock_switch_split);
        imgSettingMoreUpgrade = (ImageView) view.findViewById(R.id.img_setting_more_upgrade);
        lockPatternLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_lock_pattern);
    }

    @Override
    public void initTitleView(View mRootView) {
        super.initTitleView(mRootView);
        titleNameText.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        checkBtn.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getMoreUserinfo();
            getUsedSpace();
        }
    }

    /**
     * Starts the lock screen only when all three hold: "islock" is true, a pattern password is
     * stored, and the flag from SharedPreferencesHelper.getIsEnter is false. If any one fails,
     * nothing happens.
     */
    protected void openLockPattern() {
        isOpen = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", false);
        String pwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
        boolean isEnter = SharedPreferencesHelper.getIsEnter(false);
        if (isOpen) {
            if (!TextUtils.isEmpty(pwd)) {
                if (!isEnter) {
                    Intent showPattern;
                    // Under the special login type reported by LoginTypeFitterUtil, LogoActivity
                    // is started instead of the pattern screen. Only the pattern screen gets the
                    // "lock" extra.
                    if (LoginTypeFitterUtil.isFitterCoolpad()) {
                        showPattern = new Intent(getActivity(), LogoActivity.class);
                    } else {
                        showPattern = new Intent(getActivity(), LockPatternSettingActivity.class);
                        showPattern.putExtra("lock", "lock");
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance
                    // of the target in its task, so the lock screen is not stacked twice.
                    showPattern.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(showPattern);
                }
            }

        }
    }

    /**
     * Runs on the main thread, because a Handler built with no Looper argument binds to the thread
     * that creates it, here the UI thread building the fragment. Both Volley listeners end up
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Nothing to do here: mUsedSpaceListener has already set the labels and cached the
                // values before sending this message.
                case GETUSEDSPACEOK:
                    break;
                case GETUSEDSPACEERROR:
                    // Falls back to the last values saved by a successful response. "0KB" is the
                    // default when nothing has been cached yet.
                    space = SharedPreferencesHelper.getSharedPreferences().getString("usedspace", "0KB");
                    totalspace = SharedPreferencesHelper.getSharedPreferences().getString("totalspace", "0KB");
                    // If either cached value is still the default, both labels are cleared rather
                    // than showing a half-filled header. For example, a cached used value of
                    // "1.2GB" and total of "10GB" would show the used-space label followed by
                    // "/10GB".
                    if ("0KB".equals(totalspace) || "0KB".equals(space)) {
                        lecloudHeaderMyCapacity.setText("");
                        mTotalSpace.setText("");
                    } else {
                        lecloudHeaderMyCapacity.setText("已使用" + space);
                        mTotalSpace.setText("/" + totalspace);
                    }
                    break;
            }
        }
    };

    /**
     * Sends a signed GET (method 0) for storage usage. The response goes to mUsedSpaceListener,
     * and a network failure goes to errorListener.
     */
    public void getUsedSpace() {
        // With no network this only shows a toast. The request is still queued, and its failure
        // then reaches errorListener, which shows the cached figures.
        if (!Tools.hasInternet(getActivity())) {
            ToastUtils.showShort(R.string.network_error);
        }
        Map<String, String> params = LetvSign.commonParams(getActivity());
        params.put("type", String.valueOf(0));
        // LetvSign.signForParams turns the common parameters plus "type" into the query string
        // appended after "?".
        String url = AppConstants.DISK_USED_SPACE + "?" + LetvSign.signForParams(params, getActivity());
        JsonObjectRequest request = new JsonObjectRequest(0, url, null
                , mUsedSpaceListener, errorListener);
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the profile for the current UID with the same signing scheme. It shares
     * errorListener, so a failure here also refreshes the space labels from the cache.
     */
    public void getMoreUserinfo() {
        if (!Tools.hasInternet(getActivity())) {
            ToastUtils.showShort(R.string.network_error);
        }

        Map<String, String> params = LetvSign.commonParams(getActivity());
        params.put("uid", LoginUtils.getInstance().getUID());
        String url = AppConstants.DISK_USER_INFO + "?" + LetvSign.signForParams(params, getActivity());
        JsonObjectRequest request = new JsonObjectRequest(0, url, null
                , mUserInfoListener, errorListener);
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Only errorCode 0 with a non-null "data" object counts as success. A missing errorCode
     * defaults to -1, and the non-zero branch handles it.
     */
    Response.Listener<JSONObject> mUsedSpaceListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (null != data) {
                    String space = data.optString("used");
                    String totalspace = data.optString("total");
                    lecloudHeaderMyCapacity.setText("已使用"+space);
                    mTotalSpace.setText("/"+totalspace);
                    // Caching "used" and "total" here is what lets the handler's error branch show
                    // figures later when the network is down.
                    SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                    edit.putString("usedspace", space);
                    edit.putString("totalspace", totalspace);
                    edit.commit();
                    handler.sendEmptyMessage(GETUSEDSPACEOK);
                } else {
                    handler.sendEmptyMessage(GETUSEDSPACEERROR);
                }
            } else {
                handler.sendEmptyMessage(GETUSEDSPACEERROR);
                // Non-zero server codes are also passed to ErrorCodeManager with the fixed
                // argument 20, after the cached figures have been requested through the handler.
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 20);
            }
        }
    };

    /**
     * Shared by both requests, and it only sends GETUSEDSPACEERROR. A failed user-info call
     * therefore changes nothing on screen except the space labels.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handler.sendEmptyMessage(GETUSEDSPACEERROR);
        }
    };

    Response.Listener<JSONObject> mUserInfoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // LoginUtils parses the profile response first, and initData then redraws the name and
            // avatar from the values it now holds.
            LoginUtils.getInstance().getUserInfo(response);
            initData();
        }
    };

    /**
     * Runs once from onCreateView and again after each user-info response. Each run resets every
     * switch from preferences, so in-memory state not yet saved is overwritten.
     */
    private void initData() {
        String path = LoginUtils.getInstance().getHeadUrl();
        MLog.i("devalpha", "path====" + path);
        lecloudHeaderMyName.setText(LoginUtils.getInstance().getUserName());
        // The loading listener does nothing in any callback. The image is simply shown in
        // lecloudImgHeader, using the memory and disk caching set in options.
        ImageLoader.getInstance().displayImage(path, lecloudImgHeader, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // Auto backup is treated as on when no value has been stored, and the network switch below
        // defaults to true. Hidden files and the lock default to false.
        boolean auto = SharedPreferencesHelper.getIsAutoBackupPhoto(true);
        mAutoBackupSBtn.setCheck(auto);
        boolean isShow = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        mShowHideFileSbtn.setCheck(isShow);
        LoginUtils.getInstance().getUserName();
        mVersionString = Tools.getAPPVersion(getActivity());
        boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
        mIsLock = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", false);
        mPwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");


        mDownloadPath.setText(AppConstants.DOWNLOAD_PATH);
        // The backup path label is the resource prefix followed by the device model from
        // Build.MODEL.
        mAutoPath.setText(getResources().getString(R.string.auto_backup_path) + Build.MODEL);
        mVersionString = mVersionString + "";
        mVersion.setText(mVersionString);
        mNetWorkSBtn.setCheck(mNetsWitch);


        // The lock switch is shown on only if a pattern password exists and "islock" is set. A
        // stale "islock" of true with no password still shows it off.
        if (TextUtils.isEmpty(mPwd)) {
            mLockSBtn.setCheck(false);
        } else {
            mLockSBtn.setCheck(mIsLock);
        }

        String feedText = "反馈 到 @ExampleCloud示例云";
        SpannableString ss = new SpannableString(feedText);
        // indexOf finds the "@" at index 5 of the feedback text, so the colour span covers from
        // the "@" to the end. The text before it keeps the default colour.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#28a1e6")), feedText.indexOf("@"), feedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFeedback.setText(ss);
        //coolpad 登陆进来的隐藏手势锁和退出按钮
        if (LoginTypeFitterUtil.isFitterCoolpad()) {
            // The lock-pattern row and the logout button are hidden only under the login type
            // detected by LoginTypeFitterUtil.
            lockPatternLayout.setVisibility(View.GONE);
            mLogout.setVisibility(View.GONE);
        }
    }


    /**
     * The lock-pattern row and its switch both lead to LockPatternSettingActivity, with different
     * extras: none, "update" or "close".
     */
    private void setListener() {
        mLogout.setOnClickListener(this);
        mCheckVersion.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mSetLock.setOnClickListener(this);

        mLockSBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                AnalyticsUtils.getInstance().onEvent(mContext, "cmimasuo");
                // Turning the lock on with no pattern opens the setting screen to create one, and
                // "islock" is left for that screen to save. With a pattern already stored, the
                // flag is written directly.
                if (CheckState) {
                    if (TextUtils.isEmpty(mPwd)) {
                        Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                        startActivity(intent);
                    } else {
                        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                        edit.putBoolean("islock", true);
                        edit.commit();
                    }
                } else {
                    // Turning the lock off writes nothing here. It passes the "close" extra to the
                    // pattern screen. With no pattern stored, nothing happens, and onResume later
                    // shows the switch as off.
                    if (!TextUtils.isEmpty(mPwd)) {
                        Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                        intent.putExtra("lock", "close");
                        startActivity(intent);
                    }
                }
            }
        });

        mShowHideFileSbtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                AnalyticsUtils.getInstance().onEvent(mContext, "cyincangwenjian");
                // The new state is posted on EventBus before it is saved, so subscribers receive
                // it straight from the event rather than reading the preference.
                EventBus.getDefault().post(new SettingShowHideEvent(CheckState));
                SharedPreferencesHelper.getEditor().putBoolean("showhidefile", CheckState);
                SharedPreferencesHelper.getEditor().commit();

            }
        });

        mAutoBackupSBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                AnalyticsUtils.getInstance().onEvent(mContext, "czidongbeifen");
                SharedPreferencesHelper.commitIsAutoBackupPhoto(checkState);
                EventBus.getDefault().post(new CommonEvents<Boolean>("autobackup", checkState));
                // Starts an automatic backup at once only when the switch turns on, the device is
                // on Wi-Fi and BackupPhotoService reports no backup running. Off Wi-Fi, only the
                // preference and event change.
                if (checkState && NetWorkTypeUtils.isWifi() &&
                        "BACKUP_TYPE_NO_BACKUP".equals(BackupPhotoService.getInstance().backupType())) {
                    BackupPhotoService.startBackupPhoto(
                            "BACKUP_TYPE_AUTO_BACKUP");
                }
                // When switched off, only a running automatic backup is closed. A backup of any
                // other type reported by the service keeps running.
                if (!checkState && "BACKUP_TYPE_AUTO_BACKUP"
                        .equals(BackupPhotoService.getInstance().backupType())) {
                    BackupPhotoService.getInstance().closeBackupProc();
                }
            }

        });

        mNetWorkSBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
                SharedPreferencesHelper.getEditor().putBoolean("network_switch_key", CheckState);
                SharedPreferencesHelper.getEditor().commit();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_lock_pattern:
                // The pattern password is read from preferences again here, not from mPwd. With
                // none stored, the setting screen opens to create one; otherwise it opens with the
                // "update" extra.
                String pwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
                if (TextUtils.isEmpty(pwd)) {
                    Intent intent_pwd = new Intent(getActivity(), LockPatternSettingActivity.class);
                    startActivity(intent_pwd);
                } else {
                    Intent intent_param = new Intent(getActivity(), LockPatternSettingActivity.class);
                    intent_param.putExtra("lock", "update");
                    startActivity(intent_param);
                }
                break;
            case R.id.layout_check_version:
                AnalyticsUtils.getInstance().onEvent(mContext, "cbanbengengxin");
                // The version check runs only with a network connection. Without one, a toast is
                // shown and updateVersion is not called.
                if (!Tools.hasInternet(getActivity())) {
                    ToastUtils.showShort(R.string.network_error);
                } else {
                    updateVersion();
                }

                break;
            case R.id.feedback:
                AnalyticsUtils.getInstance().onEvent(mContext, "cfankui");
                // Opens the fixed feedback web address through ACTION_VIEW, so the system chooses
                // the app that handles the link.
                Intent feed = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://social.example/u/1000000000");
                feed.setData(data);
                startActivity(feed);
                break;
            case R.id.about:
                showAbout();
                break;
            case R.id.logout_btn:
                AnalyticsUtils.getInstance().onEvent(mContext, "ctuichudenglu");
                logoutApp();
                break;
            case R.id.setting_hide_manager:
                AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
                Intent intent = new Intent(getActivity(), AlbumHideManager.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is cleared until the positive button is pressed. Cancel only closes the dialog.
     */
    private void logoutApp() {
        AlertDialog logoutDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_logout_txt)
                .setMessage(R.string.setting_logout_msg_txt)
                .setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Upload jobs are deleted from the provider, while downloads and uploads
                        // in the file manager are paused, before any preference is cleared.
                        DiskApplication.getInstance().getUploadManager().getProvider().deleteALLJob();
                        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
                        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
                        dialog.cancel();
                        // The full clear is committed first, and isShow=false is written in a
                        // second commit afterwards, so that key is the one value left once the
                        // rest are wiped.
                        SharedPreferencesHelper.getEditor().clear();
                        SharedPreferencesHelper.getEditor().commit();
                        SharedPreferencesHelper.getEditor().putBoolean("isShow", false);
                        SharedPreferencesHelper.getEditor().commit();
                        // Push is stopped with the application context, and ACache and the
                        // shared-file table are then emptied, so the next account starts without
                        // the old cached data.
                        JPushInterface.stopPush(getActivity().getApplicationContext());
                        ACache.get(getActivity()).clear();
                        //退出登录清空数据库文件分享文件
                        FileShareTable.clearFile(getActivity());
                        // CLEAR_TOP together with finishing the TabHostMainActivity instance, when
                        // it is not null, leaves the login screen in place of the main tabs.
                        startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        if (TabHostMainActivity.instance != null) {
                            TabHostMainActivity.instance.finish();
                        }
                        // Creates a Tencent instance and calls logout on it, so a QQ session from
                        // this account does not carry over to the next login.
                        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
                        mTencent.logout(mContext);

                    }
                }).create();
        logoutDialog.show();
    }

    @SuppressWarnings("deprecation")
    private void showAbout() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView version = new TextView(getActivity());
        version.setText(getResources().getString(R.string.about_version)
                + mVersionString + "\nQQ群:100000000");
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        version.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        version.setPadding(30, 20, 0, 0);
        TextView copyright = new TextView(getActivity());
        copyright.setText(R.string.copyright);
        copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        copyright.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        copyright.setPadding(30, 20, 0, 30);
        layout.addView(version);
        layout.addView(copyright);
        AlertDialog vDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.confirm_btn_text,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.items_privacy,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(getActivity(),
                                        PrivacyRight.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        }).create();
        vDialog.setView(layout, 0, 0, 0, 0);
        vDialog.show();
    }

    /**
     * Needs updateVersionInit to have run first. CHECK_BY_SELF and the argument 2 go straight to
     * the upgrade library, and of the callbacks only setUpgradeType writes anything.
     */
    private void updateVersion() {
        upgradeManager.upgrade(new UpgradeCallBack() {
            @Override
            public void upgradeData(UpgradeInfo upgradeInfo, int selectRelatedAppCount, int upgradeState) {
                MLog.d("devbeta", "选择了几个" + selectRelatedAppCount);

            }

            @Override
            public void setUpgradeState(int upgradeType) {

            }

            @Override
            public void exitApp() {

            }

            @Override
            public void setUpgradeType(int upgradeType, int downloadState) {
                // Only a downloadState of 200 writes the upgrade flag, resetting it to false.
                // Every other state is ignored.
                if (200 == downloadState) {
                    SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                    edit.putBoolean("upgrade_flag", false);
                    edit.commit();
                }
            }

            @Override
            public void setUpgradeData(UpgradeInfo info) {

            }

        }, CheckUpgradeController.CHECK_BY_SELF, 2);
    }

    /**
     * Reads the app key from ChannelUtil and falls back to a fixed key when it is empty, so init
     * always receives a non-empty key. It then sets up the UpgradeManager singleton with the
     * dialog layout and style.
     */
    private void updateVersionInit() {
        String code = ChannelUtil.getAppKey(getActivity());
        if (TextUtils.isEmpty(code)) {
            code = "YOUR_APP_KEY";
            System.out.println("未取到");
        }
        upgradeManager = UpgradeManager.getInstance();
        upgradeManager.init(getActivity(), "YOUR_UPGRADE_APP_ID", true, code, R.layout.upgrade_dialog_view, R.style.upgrade_dialog_style);

    }

}
