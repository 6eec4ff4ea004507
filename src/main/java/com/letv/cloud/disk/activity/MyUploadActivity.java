/*
 * Same page as the download manager, but newListFragment supplies the upload list, and the open
 * page is kept in the static instance while it exists.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;

import com.letv.cloud.disk.fragment.UpDownloadListFragment;
import com.letv.cloud.disk.fragment.UploadManagerFragment;

/**
 * 上传管理页: 标题栏和上传管理列表 (UploadManagerFragment), 其余同下载管理页
 */
public class MyUploadActivity extends DownLoadActivity {

    /** 页面打开时上传任务可弹出身份验证提示 (FileUploadJob、LoginUtils) */
    public static MyUploadActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the list and title are already built when other code reads
        // it.
        instance = this;
    }

    @Override
    protected UpDownloadListFragment newListFragment() {
        return new UploadManagerFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this page, so destroying an older page does not
        // clear a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
