/*
 * Shows the settings screen: onCreate sets the layout, titles the bar and places a SettingFragment
 * in the container, while onResume and onPause report the page start and end to the analytics
 * helper.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.SettingFragment;

/**
 * 设置页面, 内容由 SettingFragment 显示
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleView();
        // Adds the fragment only when the container is empty, because after a recreation such as a
        // rotation the fragment manager restores the old one and adding again would stack two
        // copies.
        if (getSupportFragmentManager().findFragmentById(R.id.setting_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_container, new SettingFragment()).commit();
        }
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText(R.string.setting_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("SettingActivity");
        AnalyticsUtils.getInstance().onResume(this);
        openLockPattern();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("SettingActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
