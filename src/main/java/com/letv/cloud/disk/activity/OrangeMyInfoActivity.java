/*
 * Profile screen that hosts a MoreFragment in fragment_container and registers with
 * DiskApplication's close-me history so closeMe can finish it.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.MoreFragment;
import com.letv.cloud.disk.uitls.CloseMe;

/**
 * @Package com.letv.cloud.disk.activity
 * @Description: 个人信息界面
 */
public class OrangeMyInfoActivity extends BaseActivity implements CloseMe {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_orange);
        DiskApplication.getInstance().addCloseMeHistory(this);
        // A restored state already contains the fragment, so a new one is added only on first
        // creation, which avoids a duplicate.
        if (savedInstanceState == null) {
            MoreFragment albumFragment = new MoreFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albumFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock pattern check from BaseActivity runs on each resume.
        openLockPattern();
    }

    @Override
    public void closeMe() {
        finish();
    }

}
