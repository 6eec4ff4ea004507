/*
 * Static helpers that show upgrade UI: a toast, the upgrade choice dialog, a plain OK dialog, and
 * download progress as either a notification or a progress dialog. The notification and the
 * progress dialog live in static fields, so initNotification must run before updateNotiProgress,
 * and initDialog before updateDialogProgress. Both update methods take the same status codes. Code
 * 11 sets the percentage computed by getProgress, while each display handles 12 and 13 in its own
 * way, as noted at those cases.
 */
package com.letv.android.client.upgrade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.core.widget.CommonDialog;
import com.letv.android.client.upgrade.core.widget.DefaultDialog;
import com.letv.component.utils.DebugLog;

public class UpgradeUIs {
    /**
     * Shared by initNotification and updateNotiProgress, and null until initNotification runs.
     */
    private static Notification notification;
    private static Toast mToast;
    /**
     * Name of the file the current notification was built for; a repeat call with the same name,
     * ignoring case, keeps the existing notification.
     */
    private static String appName;
    /**
     * Every notify and cancel call uses this id, so each post replaces the single download
     * notification.
     */
    public static final int NOTIFICATION_ID = 201422;
    private static ProgressDialog mProgressDialog;
    private static NotificationManager notificationManager;

    public static void showToast(Context context, int txtId) {
        // Cancelling the previous toast stops rapid calls from queueing up, so only the latest
        // text shows.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, txtId, Toast.LENGTH_SHORT);
        mToast.setText(txtId);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 显示dialog
     */
    public static void callDialogMsgPosNegCancel(final Activity activity, final UpgradeInfo upgradeInfo, final DialogClickListener yes,
            final DialogClickListener no, boolean cancelable, int viewId, int viewStyle, String... messageWhichs) {
        DebugLog.log("UpgradeUIs", "callDialogMsgPosNegCancel");
        if (activity != null) {
            // A nonzero viewId selects CommonDialog with that layout and style; zero falls back to
            // the DefaultDialog built in code.
            if (viewId != 0) {
                Dialog dialog = new CommonDialog(activity, upgradeInfo, viewId, viewStyle, cancelable, new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(int which) {
                        // Code 200 goes to yes and 201 to no, and any other code is ignored; the
                        // matching callback must be non-null.
                        switch (which) {
                        case 200:// yes
                            yes.onClick(which);
                            break;
                        case 201: // no
                            no.onClick(which);
                            break;
                        default:
                            break;
                        }
                    }
                });

                // Showing a dialog on a finishing activity fails, so the dialog is built but shown
                // only while the activity is still usable.
                if (!activity.isFinishing() && !activity.isRestricted()) {
                    dialog.show();
                }
            } else {
                DebugLog.log("UpgradeUIs", "new default dialog");
                Dialog dialog = new DefaultDialog(activity, upgradeInfo, cancelable, new DefaultDialog.DefaultDialogListener() {

                    @Override
                    public void onClick(int which) {
                        switch (which) {
                        case 200:// yes
                            yes.onClick(which);
                            break;
                        case 201: // no
                            no.onClick(which);
                            break;
                        default:
                            break;
                        }
                    }
                });
                if (!activity.isFinishing() && !activity.isRestricted()) {
                    DebugLog.log("UpgradeUIs", "show dialog");
                    dialog.show();
                }
            }
        }

    }

    /**
     * 初始化notification
     * @param context
     */
    public static void initNotification(Context context, String fileName) {
        // Rebuilds only when the file name changes; the new notification starts at 0% with a bar
        // running from 0 to 100.
        if (appName == null || !appName.equalsIgnoreCase(fileName)) {
            appName = fileName;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notification = new Notification();

            Intent intent = new Intent();

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            notification.icon = ResourceUtil.getAnimId(context, "upgrade_notification_download");
            notification.tickerText = context.getString(ResourceUtil.getStringId(context, "upgrade_update_asynctask_downloading"));
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "upgrade_notification_layout"));
            remoteViews.setTextViewText(ResourceUtil.getId(context, "upgrade_app_name"), fileName);
            remoteViews.setTextViewText(ResourceUtil.getId(context, "upgrade_progress_text"), "0%");
            remoteViews.setProgressBar(ResourceUtil.getId(context, "upgrade_progress_value"), 100, 0, false);
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 更新notification的进度条
     */

    public static void updateNotiProgress(Context context, DownloadInfo info, int status) {
        int progress;

        switch (status) {
        case 11: // 下载中
            // Each progress update posts the same notification object again under NOTIFICATION_ID,
            // replacing the one already shown.
            progress = getProgress(info);
            notification.contentView.setViewVisibility(ResourceUtil.getId(context, "upgrade_progress_value"), View.VISIBLE);
            notification.contentView.setTextViewText(ResourceUtil.getId(context, "upgrade_app_name"), info.fileName);
            notification.contentView.setProgressBar(ResourceUtil.getId(context, "upgrade_progress_value"), 100, progress, false);
            notification.contentView.setTextViewText(ResourceUtil.getId(context, "upgrade_progress_text"), progress + "%");
            notificationManager.notify(NOTIFICATION_ID, notification);
            break;
        case 12:
            // Status 12 only removes the notification.
            notificationManager.cancel(NOTIFICATION_ID);
            break;
        case 13:
            // Status 13 removes the shown notification, then sets the cached one to the finished
            // icon, ticker and text with the bar hidden; it is not posted again here.
            notificationManager.cancel(NOTIFICATION_ID);
            notification.icon = ResourceUtil.getDrawableId(context, "upgrade_notification01");
            notification.tickerText = context.getString(ResourceUtil.getStringId(context, "upgrade_update_finish"));
            notification.contentView.setProgressBar(ResourceUtil.getId(context, "upgrade_progress_value"), 100, 100, false);
            notification.contentView.setTextViewText(ResourceUtil.getId(context, "upgrade_progress_text"),
                    context.getString(ResourceUtil.getStringId(context, "upgrade_update_finish_install")));
            notification.contentView.setViewVisibility(ResourceUtil.getId(context, "upgrade_progress_value"), View.GONE);
            break;
        }
    }

    public static void initDialog(Context context, String fileName) {
        // context must be an Activity, or the cast throws.
        mProgressDialog = new ProgressDialog((Activity) context);
        // Neither the back key nor a touch outside closes it, so it stays until status 13
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(ResourceUtil.getStringId(context, "upgrade_dialog_default_title"));
        mProgressDialog.setIcon(ResourceUtil.getDrawableId(context, "upgrade_dialog_icon"));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 matches the percentage that getProgress returns.
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(context.getResources().getString(ResourceUtil.getStringId(context, "upgrade_updatedownload_asynctask"), fileName));
        mProgressDialog.show();
    }

    public static void updateDialogProgress(Context context, DownloadInfo info, int status) {
        int progress;

        switch (status) {
        case 11: // 下载中
            progress = getProgress(info);
            mProgressDialog.setProgress(progress);
            break;
        case 12:
            // Status 12 leaves the dialog as it is.
            break;
        case 13:
            mProgressDialog.dismiss();
            break;
        }
    }

    protected static int getProgress(DownloadInfo info) {
        int progress = 0;
        // Multiplies before dividing so integer maths keeps the percentage: 512 of 2048 gives
        // 51200 / 2048 = 25. A total of 0 returns 0 instead of dividing by zero.
        if (info.total != 0) {
            progress = (int) (info.downloaded * 100 / info.total);
        }
        return progress;
    }

    /**
     * 
     * @param activity
     *            用于创建dialog的Activity
     * @param yes
     *            确定按钮的点击回调
     */
    public static void callDialogMsgPositiveButton(final Activity activity, DialogInterface.OnClickListener yes) {
        // A null activity shows nothing.
        if (activity != null) {
            Dialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(ResourceUtil.getStringId(activity, "upgrade_dialog_default_title")))
                    .setIcon(ResourceUtil.getDrawableId(activity, "upgrade_dialog_icon"))
                    .setMessage(ResourceUtil.getStringId(activity, "upgrade_dialog_default_msg"))
                    .setPositiveButton(ResourceUtil.getStringId(activity, "upgrade_dialog_default_ok"), yes).create();
            if (!activity.isFinishing() && !activity.isRestricted()) {
                dialog.show();
            }
        }
    }

    /**
     * Receives 200 or 201, passed through from the dialog's buttons.
     */
    public interface DialogClickListener {
        void onClick(int which);
    }
}
