/*
 * Upload-mode list; register hands this fragment to the main activity on attach and clears it with
 * null otherwise.
 */
package com.letv.cloud.disk.fragment;

/**
 * 上传管理: 文件主界面的标签页, 也是 MyUploadActivity 的内容
 */
public class UploadManagerFragment extends UpDownloadListFragment {

    public UploadManagerFragment() {
        super(true);
    }

    @Override
    protected void register(boolean attach) {
        mMainActivity.setUploadManagerFragment(attach ? this : null);
    }
}
