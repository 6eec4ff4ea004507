/*
 * Runs the gesture-password screen in one of four modes, chosen by the "lock" intent extra. With
 * no extra, the user draws a new pattern, confirms it and saves it. "lock" checks a pattern to let
 * the user in, "close" checks it and turns the lock off, and "update" checks the old pattern and
 * then runs the new-pattern flow. The pattern view's completion callback, the Redraw and Continue
 * buttons and passWordSetting track progress through mNeedFirm, mRetry and whether the title bar
 * is visible. Results are written through SharedPreferencesHelper, and the forgot-password link
 * wipes local data and returns to login.
 */
package com.letv.cloud.disk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.database.FileShareTable;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.view.LocusPassWordView;
import com.tencent.tauth.Tencent;

/**
 * 设置安全密码
 */
public class LockPatternSettingActivity extends BaseActivity {


    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    private LocusPassWordView mPatternView = null;
    private View mTitle = null;
    /**
     * Last completed pattern; Continue saves this value in the confirm stage, so the stored
     * pattern is the confirmation draw that matched the temporary one.
     */
    private String mPassword = "";
    private Button mRedraw = null;
    private Button mContinue = null;
    private TextView mTip = null;
    /**
     * False while the first pattern is drawn and true once Continue has moved the flow to the
     * confirmation draw; passWordSetting and the Continue handler branch on it.
     */
    private boolean mNeedFirm = false;
    /**
     * True once a valid first pattern is recorded, which makes Redraw discard that pattern instead
     * of closing the screen.
     */
    private boolean mRetry = false;
    private LinearLayout mBottomLayout_btn = null;
    /**
     * Mode from the intent; null or empty means a new pattern is being set.
     */
    private String lock;
    private TextView mForgetPwd = null;
    private Toast mToast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_setting);
        initTitleView();
        init();
    }


    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText("设置手势密码");
    }

    private void init() {
        mTitle = findViewById(R.id.lecloud_top_disk);
        mForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mBottomLayout_btn = (LinearLayout) findViewById(R.id.layout_bottom_btn);
        Intent intent = getIntent();
        if (intent != null) {
            lock = intent.getStringExtra("lock");
        }
        // Hiding the title and buttons marks the verification stage; in "update" mode the callback
        // later reads mTitle.isShown() to tell whether the old pattern has been checked yet.
        if (!TextUtils.isEmpty(lock) && (lock.equals("lock") || lock.equals("close") || lock.equals("update"))) {
            mBottomLayout_btn.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            mForgetPwd.setVisibility(View.VISIBLE);
        }

        mTip = (TextView) findViewById(R.id.tv_lock_tip);
        mRedraw = (Button) findViewById(R.id.btn_redraw);
        mContinue = (Button) findViewById(R.id.btn_continue);
        mPatternView = (LocusPassWordView) findViewById(R.id.lock_pattern_view);
        mPatternView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                mPassword = password;
                // Any mode string other than the three known values falls through every branch
                // below, so the drawn pattern is ignored.
                if (!TextUtils.isEmpty(lock)) {
                    if (lock.equals("lock")) {
                        if (mPatternView.verifyPassword(password)) {
                            SharedPreferencesHelper.commitIsEnter(true);

                            finish();
                        } else {
                            mPatternView.clearPassword();
                            mTip.setText(R.string.draw_unlock_pattern);
                            ToastUtils.showShort(R.string.pwd_input_error);
                        }

                    } else if (lock.equals("close")) {
                        if (mPatternView.verifyPassword(password)) {
                            SharedPreferencesHelper.commitIsEnter(true);

                            // "close" also stores islock as false, so the lock stays off after
                            // this screen finishes.
                            SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                            editor.putBoolean("islock", false);
                            editor.commit();
                            finish();
                        } else {
                            mPatternView.clearPassword();
                            mTip.setText(R.string.draw_unlock_pattern);
                            ToastUtils.showShort(R.string.pwd_input_error);

                        }

                    } else if (lock.equals("update")) {
                        // A visible title means the old pattern was already verified, so this draw
                        // is the new pattern and goes through the normal setting flow.
                        if (mTitle.isShown()) {
                            passWordSetting(password);
                        } else {
                            if (mPatternView.verifyPassword(password)) {
                                // A correct old pattern reveals the buttons and title, which
                                // switches the next draw to setting mode and hides the forgot
                                // link.
                                mBottomLayout_btn.setVisibility(View.VISIBLE);
                                mTitle.setVisibility(View.VISIBLE);
                                mForgetPwd.setVisibility(View.GONE);
                                mPatternView.clearPassword();
                                mTip.setText(R.string.draw_unlock_pattern);
                            } else {
                                mPatternView.clearPassword();
                                mTip.setText(R.string.draw_unlock_pattern);
                                ToastUtils.showShort(R.string.pwd_input_error);
                            }
                        }

                    }

                } else {
                    passWordSetting(password);

                }
            }

            @Override
            public void onDrawing() {
                mTip.setText(R.string.loosen_fingers);
            }
        });
        mRedraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // After a first pattern is recorded, Redraw drops the temporary pattern, disables
                // Continue and reverts to a cancel button; otherwise, including during the confirm
                // stage where mRetry is false, it closes the screen.
                if (mRetry) {

                    mPatternView.clearPassword();
                    mPatternView.setTemPassWord("");
                    mContinue.setEnabled(false);

                    mRedraw.setText(R.string.cancel_btn_text);
                    mRetry = false;
                } else {
                    mPatternView.clearPassword();
                    mPatternView.setTemPassWord("");
                    finish();

                }

            }
        });

        mContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Second press, after passWordSetting accepted the confirmation draw: the pattern
                // becomes permanent, the lock flag is set and the user counts as entered.
                if (mNeedFirm) {
                    mPatternView.setPassWord(mPassword);
                    mPatternView.setTemPassWord("");
                    ToastUtils.showShort(R.string.pwd_save_ok);


                    SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                    editor.putBoolean("islock", true);
                    editor.commit();
                    SharedPreferencesHelper.commitIsEnter(true);
                    finish();


                } else {
                    // First press: clears the view and switches to the confirmation draw; Continue
                    // stays unclickable until the second draw matches the temporary pattern.
                    mPatternView.clearPassword();
                    mNeedFirm = true;
                    mTip.setText(R.string.redraw_pattern_confirm);
                    mContinue.setClickable(false);

                    mRedraw.setText(R.string.cancel_btn_text);
                    mRetry = false;
                }

            }
        });

        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoginApp();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For "lock" and "update" while still in verification, the task goes to the background and
        // the entered flag is cleared, so the app stays locked; "close" or the setting stage just
        // finishes.
        if (!TextUtils.isEmpty(lock) && (lock.equals("lock") || lock.equals("update"))) {
            if (mTitle.isShown()) {
                this.finish();
                return;
            } else {
                moveTaskToBack(true);
                SharedPreferencesHelper.commitIsEnter(false);
            }
        }
        this.finish();

    }

    /**
     * 当前activity弹出或者退到后台调用
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen by the user's own action also clears the entered flag and closes it,
        // so an unfinished unlock or setting is abandoned.
        SharedPreferencesHelper.commitIsEnter(false);
        this.finish();
    }

    /**
     * Handles a drawn pattern while setting one: the first draw is checked for length and stored
     * as temporary, and the confirmation draw must match that temporary pattern.
     */
    private void passWordSetting(String password) {
        if (mNeedFirm) {

            // A match re-enables Continue with confirm text, and the next Continue press saves
            // mPassword.
            if (mPatternView.verifyTemPassword(password)) {
                mTip.setText(R.string.new_pattern);
                mContinue.setText(R.string.confirm);
                mContinue.setClickable(true);
                ToastUtils.showShort(R.string.confirm_pwd_ok);
            } else {

                mPatternView.clearPassword();
                mTip.setText(R.string.redraw_pattern_confirm);
                ToastUtils.showShort(R.string.confirm_pwd_error);
            }

        } else {

            // A pattern string shorter than five characters, for example one of length four, is
            // cleared and the first stage restarts without storing anything.
            if (password.length() < 5) {
                mTip.setText(R.string.draw_unlock_pattern);
                mPatternView.clearPassword();
                ToastUtils.showShort(R.string.pwd_short);

            } else {
                mTip.setText(R.string.pattern_recorded);
                // The pattern is held only as the view's temporary password until the Continue and
                // confirm steps store it with setPassWord.
                mPatternView.setTemPassWord(password);
                mRedraw.setText(R.string.retry);
                mRetry = true;
                mContinue.setClickable(true);
                mContinue.setEnabled(true);
            }

        }
    }

    private void reLoginApp() {
        // Asks before re-login, because the positive choice discards the session and all local
        // state; cancel only closes the dialog.
        new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.forget_relogin))
                .setNegativeButton(R.string.cancel_btn_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.relogin),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The stored mLtevSsotk entry is removed and upload and download
                                // jobs are stopped before preferences are wiped, so nothing keeps
                                // running for the old account.
                                SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                                editor.remove("mLtevSsotk");
                                editor.commit();
                                DiskApplication.getInstance().getUploadManager().getProvider().deleteALLJob();

                                DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
                                DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
                                dialog.cancel();
                                // All preferences are cleared and committed, and isShow is then
                                // written back as false, so it is the one key present after the
                                // wipe.
                                SharedPreferencesHelper.getEditor().clear();
                                SharedPreferencesHelper.getEditor().commit();
                                SharedPreferencesHelper.getEditor().putBoolean("isShow", false);
                                SharedPreferencesHelper.getEditor().commit();
                                //清除缓存&&清空本地
                                ACache.get(LockPatternSettingActivity.this).clear();
                                FileShareTable.clearFile(LockPatternSettingActivity.this);
                                // Clear-top together with new-task starts login on top of a
                                // cleared activity stack, and the QQ SDK session is logged out as
                                // well.
                                startActivity(new Intent(LockPatternSettingActivity.this, LoginActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LockPatternSettingActivity.this);
                                mTencent.logout(LockPatternSettingActivity.this);
                            }
                        }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so each visible period
        // is reported under this screen's name.
        AnalyticsUtils.getInstance().onPageStart("LockPatternSettingActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("LockPatternSettingActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
