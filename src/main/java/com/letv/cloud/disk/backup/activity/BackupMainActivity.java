/*
 * Backup home screen that sends the user to the contacts, calendar or photo backup screens.
 * onCreate inflates the layout, binds views through ButterKnife and then sets the title. Each
 * click handler logs and starts its matching activity, and onResume calls openLockPattern each
 * time the screen returns to the foreground.
 */
package com.letv.cloud.disk.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.uitls.MLog;

public class BackupMainActivity extends BaseActivity {

    @Bind(R.id.titleName)
    TextView titleName;
    @Bind(R.id.right_img)
    ImageView rightImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_main);
        // Must follow setContentView, since binding looks the views up in the inflated layout and
        // required views would otherwise be missing.
        ButterKnife.bind(this);
        initTitleView();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        // Writes to titleNameText, which is not declared in this class, not to the bound titleName
        // field.
        titleNameText.setText("备份首页");
    }

    /**
     * The layout row and its ticker text both run this handler.
     */
    @OnClick({R.id.backup_contacts_layout, R.id.textView_contacts_ticker})
    void onBackupContactsClicked(){
        MLog.i("Fulq++", "onBackupContactsClicked");
        Intent contactsIntent = new Intent(BackupMainActivity.this, BackupContactsActivity.class);
        BackupMainActivity.this.startActivity(contactsIntent);
    }

    @OnClick({R.id.backup_calendar_layout, R.id.textView_calendar_ticker})
    void onBackupCalendarClicked(){
        MLog.i("Fulq++", "onBackupCalendarClicked");
        Intent calendarIntent = new Intent(BackupMainActivity.this, BackupCalendarActivity.class);
        BackupMainActivity.this.startActivity(calendarIntent);
    }

    @OnClick({R.id.backup_photo_layout, R.id.textView_photo_ticker})
    void onBackupPhotoClicked(){
        MLog.i("Fulq++", "onBackupPhotoClicked");
        Intent photoIntent = new Intent(BackupMainActivity.this, BackupPhotoActivity.class);
        BackupMainActivity.this.startActivity(photoIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from a backup screen started
        // here.
        openLockPattern();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
