/*
 * Finds each view of the photo-backup screen by its resource id and stores it in the matching
 * field of the target activity. It also wires the backup button's click to the activity's backup
 * handler. bind must run once the activity's views exist, and unbind later clears the same fields.
 */
package com.letv.cloud.disk.backup.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.letv.cloud.disk.R;

public class BackupPhotoActivity$$ViewBinder<T extends BackupPhotoActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup, so each id is found and then cast
        // before the next lookup overwrites it.
        View view;
        // findRequiredView fails with the quoted description if the id is missing from the layout.
        // castView then casts the view to the field's declared type and fails the same way on a
        // type mismatch.
        view = finder.findRequiredView(source, R.id.cloud_num_layout, "field 'cloudNumLayout'");
        target.cloudNumLayout = finder.castView(view, R.id.cloud_num_layout, "field 'cloudNumLayout'");
        view = finder.findRequiredView(source, R.id.current_backup_photo, "field 'currentBackupPhoto'");
        target.currentBackupPhoto = finder.castView(view, R.id.current_backup_photo, "field 'currentBackupPhoto'");
        view = finder.findRequiredView(source, R.id.local_num, "field 'localPhotoNum'");
        target.localPhotoNum = finder.castView(view, R.id.local_num, "field 'localPhotoNum'");
        view = finder.findRequiredView(source, R.id.cloud_num, "field 'cloudPhotoNum'");
        target.cloudPhotoNum = finder.castView(view, R.id.cloud_num, "field 'cloudPhotoNum'");
        // This description names both the field and the click method, because the same view feeds
        // both and a missing id breaks both.
        view = finder.findRequiredView(source, R.id.do_backup_photo, "field 'doBackupPhoto' and method 'onDoBackupPhoto'");
        target.doBackupPhoto = finder.castView(view, R.id.do_backup_photo, "field 'doBackupPhoto'");
        // The debouncing listener drops a second tap that comes before the main thread gets to run
        // again, so two quick taps start only one onDoBackupPhoto call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                // The anonymous listener captures the final target, so the button holds a
                // reference to the activity for as long as the listener stays set.
                target.onDoBackupPhoto();
            }
        });
        view = finder.findRequiredView(source, R.id.backup_progress, "field 'backupProgress'");
        target.backupProgress = finder.castView(view, R.id.backup_progress, "field 'backupProgress'");
        view = finder.findRequiredView(source, R.id.upload_point_1, "field 'uploadPoint1'");
        target.uploadPoint1 = finder.castView(view, R.id.upload_point_1, "field 'uploadPoint1'");
        view = finder.findRequiredView(source, R.id.upload_point_2, "field 'uploadPoint2'");
        target.uploadPoint2 = finder.castView(view, R.id.upload_point_2, "field 'uploadPoint2'");
        view = finder.findRequiredView(source, R.id.upload_point_3, "field 'uploadPoint3'");
        target.uploadPoint3 = finder.castView(view, R.id.upload_point_3, "field 'uploadPoint3'");
        view = finder.findRequiredView(source, R.id.upload_point_4, "field 'uploadPoint4'");
        target.uploadPoint4 = finder.castView(view, R.id.upload_point_4, "field 'uploadPoint4'");
        view = finder.findRequiredView(source, R.id.local_units, "field 'localUnits'");
        target.localUnits = finder.castView(view, R.id.local_units, "field 'localUnits'");
        view = finder.findRequiredView(source, R.id.cloud_units, "field 'cloudUnits'");
        target.cloudUnits = finder.castView(view, R.id.cloud_units, "field 'cloudUnits'");
        view = finder.findRequiredView(source, R.id.last_proceed_info_title, "field 'lastProceedInfoTitle'");
        target.lastProceedInfoTitle = finder.castView(view, R.id.last_proceed_info_title, "field 'lastProceedInfoTitle'");
        view = finder.findRequiredView(source, R.id.unbackup_num, "field 'unbackupNum'");
        target.unbackupNum = finder.castView(view, R.id.unbackup_num, "field 'unbackupNum'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here; the click listener set in bind stays
        // attached to the button view.
        target.cloudNumLayout = null;
        target.currentBackupPhoto = null;
        target.localPhotoNum = null;
        target.cloudPhotoNum = null;
        target.doBackupPhoto = null;
        target.backupProgress = null;
        target.uploadPoint1 = null;
        target.uploadPoint2 = null;
        target.uploadPoint3 = null;
        target.uploadPoint4 = null;
        target.localUnits = null;
        target.cloudUnits = null;
        target.lastProceedInfoTitle = null;
        target.unbackupNum = null;
    }
}
