/*
 * Shared base for the app's screens: it makes the status bar translucent, supplies a lazily
 * created progress dialog, a network check, a two-press exit and title-bar setup. It also guards a
 * lock-pattern screen through an "is entered" flag kept in SharedPreferencesHelper. That flag is
 * cleared when the Home key is pressed, when the user moves to another app, when the screen turns
 * off, or on quit; openLockPattern then sends the user to the lock screen while it stays false.
 * onCreate registers two receivers that onDestroy unregisters, and isClickHomeKey passes the
 * Home-key event from one receiver to onUserLeaveHint.
 */
package com.letv.cloud.disk.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;
import com.letv.cloud.disk.uitls.NotifyUtil;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.LogdingProgress;

import java.util.List;

public class BaseActivity extends FragmentActivity {

    private InnerRecevier mRecevier;
    private InnerRecevierPowerKey mPowerkeyRecevier;
    private IntentFilter mFilter;
    protected LogdingProgress mLogdingProgress;
    /**
     * Set by InnerRecevier on a Home-key press and consumed by onUserLeaveHint, so the leave hint
     * that follows Home skips the foreground-task check.
     */
    private boolean isClickHomeKey = false;

    /**
     * Reassigned by every subclass's onCreate, so it refers to the most recently created screen.
     */
    public static BaseActivity instance = null;

    public TextView titleNameText;
    public ImageView checkBtn;
    public ImageView backBtn;
    public TextView selectAllBtn;
    public TextView cancelBtn;

    /** 资源群、影视详情页的标题栏 (initCloudMovie) */
    public TextView titleCloudGroudName;
    public View backCloudGroudLayout;
    public TextView mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        instance = this;
        mRecevier = new InnerRecevier();
        mPowerkeyRecevier = new InnerRecevierPowerKey();
        // One filter carries both actions and both receivers use it; each receiver acts only on
        // its own action inside onReceive.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //注册广播接收者
        registerReceiver(mRecevier, mFilter);
        registerReceiver(mPowerkeyRecevier, mFilter);
    }

    /**
     * The dialog is created once and reused until hideProgressBar dismisses it and sets the field
     * to null.
     */
    public void showProgressBar() {
        if (mLogdingProgress == null) {
            mLogdingProgress = LogdingProgress.createDialog(this);
        }
        mLogdingProgress.show();
    }

    /**
     * The message is applied only when the dialog is created here; a dialog that already exists is
     * shown with its current message.
     */
    public void showProgressBar(String msg) {
        if (mLogdingProgress == null) {
            mLogdingProgress = LogdingProgress.createDialog(this);
            mLogdingProgress.setMessage(msg);
        }
        mLogdingProgress.show();
    }

    /**
     * Setting the field to null makes the next showProgressBar build a fresh dialog; nothing
     * happens when no dialog exists.
     */
    public void hideProgressBar() {
        if (this == null) return;
        if (mLogdingProgress != null) {
            mLogdingProgress.dismiss();
            mLogdingProgress = null;
        }
        return;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    //网络请求判断
    public boolean checkInternet() {
        boolean b = Tools.hasInternet(this);
        if (!b) {
            ToastUtils.showShort(R.string.network_error);
            hideProgressBar();
        }
        return b;
    }

    /**
     * Time of the last first-press; it starts at zero, so the first press always lands outside the
     * window and shows the tip.
     */
    private long exitTime;

    /**
     * Example: a press at 10000 ms gives 10000-0 > 2000, so the tip shows and exitTime becomes
     * 10000; a press at 11500 gives 1500, so the app quits; a press at 12500 gives 2500, so the
     * tip shows again and the window restarts.
     */
    protected void doQuitHandling() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(R.string.common_clickAgine_tips);
            exitTime = System.currentTimeMillis();
        } else {
            // Pauses both managers' download and upload work and clears notifications before
            // finishing; resetting the is-enter flag makes the next launch go through the lock
            // check.
            DiskApplication.getInstance().getDownLoaddManager().pauseAllDownLoad();
            DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
            DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();

            NotifyUtil.clearNotification(BaseActivity.this);
            SharedPreferencesHelper.commitIsEnter(false);
            finish();
        }
    }

    private boolean isOpen;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the lock check for every subclass except the one whose simple name is LogoActivity,
     * because that screen is itself a lock target.
     */
    private void checkList() {
        String mSimpleName = getClass().getSimpleName();
        if (!"LogoActivity".equals(mSimpleName)) {
            openLockPattern();
        }
    }

    /**
     * Opens the lock only if "islock" is true, a non-empty "LockPatternPwd" is stored and the
     * is-enter flag is false; the target is LogoActivity or the pattern screen with the "lock"
     * extra, depending on LoginTypeFitterUtil.
     */
    protected void openLockPattern() {
        isOpen = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", false);
        String pwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
        if (isOpen && !TextUtils.isEmpty(pwd)) {
            boolean mIsEnter = SharedPreferencesHelper.getIsEnter(false);
            if (!mIsEnter) {
                Intent mIntent;
                if (LoginTypeFitterUtil.isFitterCoolpad()) {
                    mIntent = new Intent(this, LogoActivity.class);
                } else {
                    mIntent = new Intent(this, LockPatternSettingActivity.class);
                    mIntent.putExtra("lock", "lock");
                }
                // CLEAR_TOP removes any activities above an existing instance of the target, so
                // the lock screen ends up on top.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (isClickHomeKey) {
            isClickHomeKey = false;
        } else {
            ActivityManager mManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = mManager.getRunningTasks(1);
            if (!runningTaskInfos.isEmpty()) {
                ComponentName topApp = runningTaskInfos.get(0).topActivity;
                if (!topApp.getPackageName().equals(this.getPackageName())) {//说明用户可能按了非乐云盘程序的功能键
                    boolean mIsChooseThirdParty = SharedPreferencesHelper.getSharedPreferences().getBoolean("choosethirdparty", false);
                    if (mIsChooseThirdParty) {
                        SharedPreferences.Editor mEditor = SharedPreferencesHelper.getEditor();
                        mEditor.putBoolean("choosethirdparty", false);
                        mEditor.commit();
                    } else {
                        SharedPreferencesHelper.commitIsEnter(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers that onCreate registered.
        if (mRecevier != null) {
            unregisterReceiver(mRecevier);
        }
        if (mPowerkeyRecevier != null) {
            unregisterReceiver(mPowerkeyRecevier);
        }
    }

    /**
     * Reads the "reason" extra of a close-system-dialogs broadcast; only "homekey" acts, clearing
     * the is-enter flag and marking the press for onUserLeaveHint, while "recentapps" does
     * nothing.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";

        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";

        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    //短按Home
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        SharedPreferencesHelper.commitIsEnter(false);
                        isClickHomeKey = true;
                    }
                    // 长按Home
                    else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    }

    /**
     * On screen off, clears the is-enter flag only when a lock pattern is enabled and stored, so
     * the next lock check shows the pattern screen.
     */
    class InnerRecevierPowerKey extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isOpen = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock", false);
                String pwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
                if (isOpen && !TextUtils.isEmpty(pwd)) {
                    SharedPreferencesHelper.commitIsEnter(false);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The first process whose name equals the package decides: true only for
     * IMPORTANCE_BACKGROUND, and false for any other importance or when no process matches.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19) onward; content then draws under the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The layout with these ids must already be set as the content view; otherwise findViewById
     * returns null and setVisibility throws. The right image starts hidden and the back button
     * finishes the screen.
     */
    public void initTitleView() {
        setTranslucentStatus();
        titleNameText = (TextView) findViewById(R.id.titleName);
        checkBtn = (ImageView) findViewById(R.id.right_img);
        checkBtn.setVisibility(View.GONE);
        selectAllBtn = (TextView) findViewById(R.id.left_txt);
        cancelBtn = (TextView) findViewById(R.id.right_txt);
        backBtn = (ImageView) findViewById(R.id.left_img);
        // Pads the top bar by the status-bar height, so the title is not drawn under the
        // translucent status bar; 19 is the same KITKAT threshold.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusHeight = Tools.getStatusBarHeight(getBaseContext());
            findViewById(R.id.lecloud_top_disk).setPadding(0, statusHeight, 0, 0);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化资源群、影视详情页的标题栏: 标题为资源群或影片名称, 右侧文字按钮由页面自己设置
     */
    public void initCloudMovie() {
        // Exposes the same title, back and right-text views under the resource-group names; no new
        // views are created.
        initTitleView();
        titleCloudGroudName = titleNameText;
        backCloudGroudLayout = backBtn;
        mTitleRight = cancelBtn;
    }
}
