/*
 * Dialog asking whether photos should back up on their own. The switch starts on and its state is
 * copied into mCbFlag. The confirm button saves that choice and closes the dialog. Closing by any
 * route clears the first-launch flag and, if the stored setting is on and the device is on Wi-Fi,
 * starts an automatic photo backup.
 */
package com.letv.cloud.disk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

public class AutoBackupDialog {

    private Context mContext;
    private Dialog dialog;
    private SlipButton mCb;
    /**
     * Matches the switch's initial checked state, so confirming without touching it saves true.
     */
    private boolean mCbFlag = true;
    private TextView mSure;

    public AutoBackupDialog(Context con) {
        mContext = con;
        dialog = new Dialog(con, R.style.myprogress);
        View view = View.inflate(con, R.layout.dialog_auto_bakcup, null);
        mCb = (SlipButton) view.findViewById(R.id.dialog_auto_backup_cb);
        mSure = (TextView) view.findViewById(R.id.dialog_auto_backup_tv);
        mCb.setCheck(true);
        mCb.SetOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                mCbFlag = CheckState;
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.getInstance().onEvent(mContext, "btancengzhaopianbeifen");
                SharedPreferencesHelper.commitIsAutoBackupPhoto(mCbFlag);
                dissmiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, not just after confirm; if the user closes the dialog
                // without confirming and no choice was ever saved, the default of true means
                // backup still starts on Wi-Fi.
                SharedPreferencesHelper.getEditor().putBoolean("launchappfirst",false);
                SharedPreferencesHelper.getEditor().commit();
                boolean flag = SharedPreferencesHelper.getIsAutoBackupPhoto(true);
                if(flag && NetWorkTypeUtils.isWifi()) {
                    BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
                }
            }
        });
        dialog.setContentView(view);
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public void dissmiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
