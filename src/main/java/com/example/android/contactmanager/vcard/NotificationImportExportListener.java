package com.example.android.contactmanager.vcard;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.letv.cloud.disk.R;

/**
 * Shows the state of a contacts export in the status bar: an ongoing notification with the
 * progress while it runs, and the result when it ends.
 */
public class NotificationImportExportListener {

    /**
     * Tag plus jobId identify one notification, so each update of a job replaces the last and the
     * result replaces the progress.
     */
    private static final String TAG_EXPORT = "VCardServiceExport";

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationImportExportListener(Context context) {
        // Holds the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The export was accepted and is about to start. */
    public void onExportProcessed(ExportRequest request, int jobId) {
        notify(jobId, context.getString(R.string.exporting_contact_list_title), null, 0, 0, true);
    }

    /** current of total contacts are written. */
    public void onExportProgress(int jobId, int current, int total) {
        notify(jobId, context.getString(R.string.exporting_contact_list_title),
                context.getString(R.string.exporting_contact_list_progress, current, total), total, current, true);
    }

    /** The vCard file at path is complete. */
    public void onExportFinished(int jobId, String path) {
        notify(jobId, context.getString(R.string.exporting_vcard_finished_title), path, 0, 0, false);
    }

    /** The export ended without a complete file, for the reason given. */
    public void onExportFailed(int jobId, String reason) {
        notify(jobId, context.getString(R.string.exporting_contact_failed_title), reason, 0, 0, false);
    }

    private void notify(int jobId, String title, String text, int max, int progress, boolean ongoing) {
        if (notificationManager == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setWhen(System.currentTimeMillis());
        if (text != null) {
            builder.setContentText(text);
        }
        if (ongoing) {
            // max 0, as sent before the first progress update, shows an indeterminate bar.
            builder.setProgress(max, progress, max == 0);
        }
        notificationManager.notify(TAG_EXPORT, jobId, builder.getNotification());
    }
}
