package com.letv.cloud.disk.fragment;

/**
 * 下载管理: 文件主界面的标签页, 也是 DownLoadActivity 的内容
 */
public class DownloadManagerFragment extends UpDownloadListFragment {

    public DownloadManagerFragment() {
        // Registers with the main screen on attach and clears the registration on detach.
        super(false);
    }

    @Override
    protected void register(boolean attach) {
        mMainActivity.setDownloadManagerFragment(attach ? this : null);
    }
}
