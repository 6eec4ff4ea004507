/*
 * Builds the settings screen and ties each control to stored preferences or to another screen:
 * switches for network use, photo auto-backup and the pattern lock, plus entries for version
 * check, hidden albums, feedback, about and logout. The preference keys "islock" and
 * "LockPatternPwd" are shared with the lock-pattern screen, so onStart reads them again to resync
 * the lock switch on return. Storage usage is fetched each time the view is created, through a
 * signed request. On success the listener shows the figures and stores them. Any failure goes
 * through the handler, which shows the last stored figures instead.
 */
package com.letv.cloud.disk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumHideManager;
import com.letv.cloud.disk.activity.LockPatternSettingActivity;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.PrivacyRight;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.download.DownloadUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upgrade.UpdateVersionFacade;
import com.letv.cloud.disk.upgrade.UpgradeTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the logout and hidden-album entries and as the checked-change
 * listener for the network and auto-backup switches; the other controls use their own anonymous
 * listeners.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView mHideManager = null;

    private Switch mAutoBackup = null;

    private TextView mAutoPath = null;

    /**
     * Stored "islock" flag; the lock switch shows it only when a pattern password exists,
     * otherwise it shows off.
     */
    private boolean mIsLock;

    private TextView mUsedSpace;
    private TextView mTotalSpace;

    /**
     * Written only by the handler's failure branch, from the values stored after the last
     * successful response.
     */
    private String totalspace;
    private String space;

    /**
     * Stored pattern password, empty when none is set; the lock listener branches on it to decide
     * between opening setup and just toggling the flag.
     */
    private String mPwd;
    private Switch mLockSwitch;
    /**
     * Kept in a field because showAbout reuses it after onCreateView has returned.
     */
    private String mVersionString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView mUserName = (TextView) view.findViewById(R.id.user_name_txt);
        TextView mVersion = (TextView) view.findViewById(R.id.version_code);
        TextView mDownloadPath = (TextView) view.findViewById(R.id.download_path);
        mAutoBackup = (Switch) view.findViewById(R.id.auto_backup_switch);

        Switch mNetWork = (Switch) view.findViewById(R.id.network_switch);
        // The listener is attached before setChecked further down, so restoring the saved state
        // can itself fire onCheckedChanged, which re-saves the same value.
        mNetWork.setOnCheckedChangeListener(this);// 设置开关监听器

        mAutoBackup.setOnCheckedChangeListener(this);
        // Auto-backup defaults to on when nothing is stored; since the listener is already
        // attached, a state change here runs onCheckedChanged, which can also start a backup on
        // Wi-Fi.
        boolean auto = SharedPreferencesHelper.getIsAutoBackupPhoto(true);
        mAutoBackup.setChecked(auto);

        // 注销按钮的监听
        view.findViewById(R.id.logout_btn).setOnClickListener(this);
        mUsedSpace = (TextView)view.findViewById(R.id.tv_used_space);
        mTotalSpace = (TextView)view.findViewById(R.id.tv_total_space);
        String mUserNameString = LoginUtils.getInstance().getUserName();
        mVersionString = Tools.getAPPVersion(getActivity());
        boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences()
                .getBoolean("network_switch_key", true);
        mIsLock = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock",
                false);
        mPwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");

        mDownloadPath.setText(AppConstants.DOWNLOAD_PATH);
        mAutoPath = (TextView) view.findViewById(R.id.auto_path_tv);
        mAutoPath.setText(getActivity().getResources().getString(R.string.auto_backup_path) + Build.MODEL);
        mHideManager = (TextView) view.findViewById(R.id.setting_hide_manager);
        mHideManager.setOnClickListener(this);

        mUserName.setText(mUserNameString);
        mVersion.setText(mVersionString);
        mNetWork.setChecked(mNetsWitch);
        LinearLayout mCheckVersion = (LinearLayout) view.findViewById(R.id.layout_check_version);
        mCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    // Offline taps only show a toast; the version check runs only with a
                    // connection.
                    if (!Tools.hasInternet(mActivity)) {
                        ToastUtils.showShort(R.string.network_error);
                    } else {
                        new UpdateVersionFacade(getActivity(), UpgradeTool.formatCheckUrl(getActivity()))
                        .checkVersion(false);
                    }
                }
            }
        });
        mLockSwitch = (Switch) view.findViewById(R.id.lock_switch);
        // The lock listener is attached only after this, so setting the initial state writes
        // nothing.
        if(TextUtils.isEmpty(mPwd)){
            mLockSwitch.setChecked(false);
        }else{
            mLockSwitch.setChecked(mIsLock);
        }
        mLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on with no pattern opens setup instead of setting the flag, and the
                // switch stays on until onStart finds no pattern and turns it off. Switching on
                // with a pattern only stores islock=true. Switching off with a pattern opens the
                // screen in "close" mode; with no pattern nothing happens.
                if (isChecked) {
                    if (TextUtils.isEmpty(mPwd)) {
                        Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                        startActivity(intent);
                    } else {
                        SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
                        editor.putBoolean("islock", true);
                        editor.commit();
                    }
                } else {
                    if (!TextUtils.isEmpty(mPwd)) {
                        Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                        intent.putExtra("lock", "close");
                        startActivity(intent);
                    }
                }
            }
        });

        TextView mSetLock = (TextView) view.findViewById(R.id.tv_set_lock_pattern);
        mSetLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the preference directly rather than mPwd, so a pattern saved since the
                // last onStart still leads to "update" mode.
                String pwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
                if (TextUtils.isEmpty(pwd)) {
                    Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LockPatternSettingActivity.class);
                    intent.putExtra("lock", "update");
                    startActivity(intent);
                }
            }

        });
        TextView mFeedback = (TextView) view.findViewById(R.id.feedback);
        String feedText = "反馈 到 @DemoDisk演示盘";
        SpannableString ss = new SpannableString(feedText);
        // Colours the text from the '@' to the end; indexOf must find '@', since -1 would make
        // setSpan throw.
        ss.setSpan(
                new ForegroundColorSpan(Color.parseColor("#28a1e6")),
                feedText.indexOf("@"),
                feedText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFeedback.setText(ss);
        mFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://weibo.com/u/1000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        TextView mAbout = (TextView) view.findViewById(R.id.about);
        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbout();
            }
        });

        // Starts the storage request; the result arrives later through the listeners below, which
        // write into mUsedSpace and mTotalSpace assigned above.
        getUsedSpace();
        return view;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.logout_btn:
            // 退出登录
            logoutApp();
            break;

        case R.id.setting_hide_manager:
            Intent intent = new Intent(getActivity(), AlbumHideManager.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, which tells them apart by view id.
        switch (buttonView.getId()) {
            case R.id.network_switch:
                // 状态改变时立即把状态保存到Preferences中
                SharedPreferencesHelper.getEditor().putBoolean("network_switch_key",
                        isChecked);
                SharedPreferencesHelper.getEditor().commit(); // 提交保存，如果不提交是没有效果的
                break;
            case R.id.auto_backup_switch:
                // 状态改变时立即把状态保存到Preferences中
                SharedPreferencesHelper.commitIsAutoBackupPhoto(isChecked);
                // Open auto-backup, start auto-backup instantly on Wi-Fi.
                if (isChecked && NetWorkTypeUtils.isWifi() & isChecked) {
                    BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
                }
                break;
            default:
                break;
        }
    }

    // 注销掉应用
    private void logoutApp() {
        // Nothing changes until the positive button is pressed. It deletes upload jobs, pauses
        // downloads and uploads, clears all preferences, including the lock pattern and the stored
        // space figures, then opens login with NEW_TASK|CLEAR_TOP and finishes the host activity.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_logout_txt)
                .setMessage(R.string.setting_logout_msg_txt)
                .setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel(); // 不作处理，关闭对话框
                    }
                })
                .setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Transfers are stopped before the preferences are cleared and the screen
                        // is left.
                        DiskApplication.getInstance().getUploadManager().getProvider().deleteALLJob();
                        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
                        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
                        // 确定注销
                        dialog.cancel();
                        // 清除保存的数据
                        SharedPreferencesHelper.getEditor().clear();
                        SharedPreferencesHelper.getEditor().commit();
                        // 跳转到登录界面
                        startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        getActivity().finish();
                    }
                }).create().show();// 创建注销的对话框
    }

    private void showAbout() {
        LinearLayout layout = new LinearLayout(getActivity());

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView version = new TextView(getActivity());
        version.setText(getResources().getString(R.string.about_version) + mVersionString + "\nQQ群:100000000");
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        version.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        version.setPadding(30, 20, 0, 0);
        TextView copyright = new TextView(getActivity());

        copyright.setText(R.string.copyright);
        copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        copyright.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        copyright.setPadding(30, 20, 0, 30);
        layout.addView(version);
        layout.addView(copyright);

        AlertDialog vDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                .setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.items_privacy, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), PrivacyRight.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                }).create();
        // Zero spacing leaves the TextViews' own padding as the only inset.
        vDialog.setView(layout, 0, 0, 0, 0);
        vDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsLock = SharedPreferencesHelper.getSharedPreferences().getBoolean("islock",
                false);
        mPwd = SharedPreferencesHelper.getSharedPreferences().getString("LockPatternPwd", "");
        if(TextUtils.isEmpty(mPwd)){
            mLockSwitch.setChecked(false);
        }else{
            mLockSwitch.setChecked(mIsLock);
        }

    }
    /**
     * Message codes that the response listeners post to the handler.
     */
    private static final int GETUSEDSPACEOK = 1;
    private static final int GETUSEDSPACEERROR = 2;
	/**
	 * Does nothing while detached from an activity. Otherwise it shows a toast when there is no
	 * connection, builds the URL from the common parameters plus a signature as the query string,
	 * and queues it as a GET (Volley method 0).
	 */
	public void getUsedSpace() {
		
		Activity mActivity = getActivity();
        if (mActivity != null) {
            if (!Tools.hasInternet(mActivity)) {
                ToastUtils.showShort(R.string.network_error);
        	}
            Map<String, String> params = LetvSign.commonParams(getActivity());
            String url = AppConstants.DISK_USED_SPACE + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest request = new JsonObjectRequest(0, url, null, mUsedSpaceListener,
                    errorListener);
            DiskApplication.getInstance().addToRequestQueue(request);
        }
	}
    Response.Listener<JSONObject> mUsedSpaceListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
        	// A missing errorCode reads as -1 and takes the failure path, like any non-zero code.
        	int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                // 获取数据成功
                JSONArray data = response.optJSONArray("data");
                if (data != null) {
                    // Only the first array element is read. "used" and "total" default to 0, so a
                    // response with an empty object still counts as success and shows zero
                    // formatted by getMbString.
                    JSONObject obj = data.optJSONObject(0);
                    if (obj != null) {
                    	Long used = obj.optLong("used", 0L);
                    	Long total = obj.optLong("total", 0L);
                        String space = DownloadUtil.getMbString(used);
                        String totalspace = DownloadUtil.getMbString(total);

                        mUsedSpace.setText("已使用" + space);
                        mTotalSpace.setText("/" + totalspace);
                        // These values are stored so that later failures can show them through the
                        // handler.
                        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                        edit.putString("usedspace", space);
                        edit.putString("totalspace", totalspace);
                        edit.commit();
                        // Only signals completion; the handler takes no action on this code.
                        handler.sendEmptyMessage(GETUSEDSPACEOK);
                    }else{
                    	handler.sendEmptyMessage(GETUSEDSPACEERROR);
                    }
                }else{
                	handler.sendEmptyMessage(GETUSEDSPACEERROR);
                }
                
            } else {
            	// The failure path also hands the code to ErrorCodeManager with the activity for
            	// its own handling.
            	handler.sendEmptyMessage(GETUSEDSPACEERROR);
            	ErrorCodeManager.httpResponseManage(getActivity(), errorCode,
                        20);
            }
        }
    };
    
    
    /**
     * Bound to the thread that creates the fragment, so the views are updated there; both the
     * success and error listeners post to it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (msg.what == GETUSEDSPACEOK) {
                // Values were already shown by the response listener.
            } else if (msg.what == GETUSEDSPACEERROR) {
                // Fall back to the last cached values.
            	space = SharedPreferencesHelper.getSharedPreferences().getString("usedspace", "0KB");
            	totalspace=SharedPreferencesHelper.getSharedPreferences().getString("totalspace", "0KB");
            	
            	   mUsedSpace.setText("已使用" + space);
                   mTotalSpace.setText("/" + totalspace);
            }
        }
    };
    
    
    /**
     * Any Volley failure (no response, timeout, parse error) takes the same cached-value path as a
     * non-zero errorCode.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        	handler.sendEmptyMessage(GETUSEDSPACEERROR);
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause, so each visible stretch of the
        // screen is tracked once.
        AnalyticsUtils.getInstance().onPageStart( "SettingFragment" );
    }
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd( "SettingFragment" );
    }
}
