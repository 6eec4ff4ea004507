/*
 * Shows the download list with a title bar that follows the list's multi-select state. onCreate
 * adds the list chosen by newListFragment, and only then builds the title, because the title text
 * comes from that list. Title buttons and the back key are forwarded to the list. While the page
 * is resumed, mTitleListener is registered on the application Bus and rewrites the title from
 * string messages posted there.
 */
package com.letv.cloud.disk.activity;

import android.os.Bundle;
import android.view.View;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.fragment.DownloadManagerFragment;
import com.letv.cloud.disk.fragment.UpDownloadListFragment;
import com.squareup.otto.Subscribe;

/**
 * 下载管理页: 标题栏和下载管理列表 (DownloadManagerFragment). 上传管理页 (MyUploadActivity) 同样,
 * 只换了列表. 标题栏的点击直接交给列表; 列表多选时通过 Bus 发出和在文件主界面时相同的标题消息
 */
public class DownLoadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate by newListFragment, so a subclass picks the list type; every title and
     * back handler below reads or drives it.
     */
    private UpDownloadListFragment mListFragment;

    /** 列表的标题消息 (Otto 只找登记对象自己的类里声明的 @Subscribe 方法, 找不到子类继承的) */
    private final Object mTitleListener = new Object() {
        @Subscribe
        public void getPostString(String postString) {
            // "shareCheckAction" enters select mode (title shows the select prompt, back and check
            // hidden, select-all and cancel shown); "restTitleView" restores the list title and
            // the normal buttons.
            boolean select = postString.equals("shareCheckAction");
            if (select || postString.equals("restTitleView")) {
                titleNameText.setText(select ? R.string.lecloud_check_pro : mListFragment.getTitleRes());
                backBtn.setVisibility(select ? View.GONE : View.VISIBLE);
                checkBtn.setVisibility(select ? View.GONE : View.VISIBLE);
                selectAllBtn.setVisibility(select ? View.VISIBLE : View.GONE);
                cancelBtn.setVisibility(select ? View.VISIBLE : View.GONE);
            } else if (postString.startsWith("formatShareSelectCount")) {
                // Message format is "formatShareSelectCount,<selected>,<total>": ",3,10" gives
                // "已选择3个文件" with "全选", ",10,10" gives "取消全选", and 1000 selected shows "999+". A
                // count of 0 falls back to the select prompt.
                String[] counts = postString.split(",");
                int selecedCount = Integer.parseInt(counts[1]);
                titleNameText.setText(selecedCount == 0 ? getString(R.string.lecloud_check_pro)
                        : "已选择" + (selecedCount < 999 ? counts[1] : "999+") + "个文件");
                // The two counts are compared as strings, so both must be written the same way.
                selectAllBtn.setText(counts[1].equals(counts[2]) ? "取消全选" : "全选");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        mListFragment = newListFragment();
        // The fragment must exist before initTitleView, which reads its title resource.
        getSupportFragmentManager().beginTransaction().add(R.id.contenglayout_main, mListFragment).commit();
        initTitleView();
    }

    /** 页面显示的列表 */
    protected UpDownloadListFragment newListFragment() {
        return new DownloadManagerFragment();
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText(mListFragment.getTitleRes());
        checkBtn.setVisibility(View.VISIBLE);
        checkBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only checkBtn, selectAllBtn and cancelBtn get this listener here; any other view
        // reaching onClick also goes to cancelOrBackButton.
        if (v == checkBtn) {
            mListFragment.checkAction();
        } else if (v == selectAllBtn) {
            mListFragment.selectAll();
        } else {
            mListFragment.cancelOrBackButton();
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode back only leaves select mode; it closes the page only when nothing is
        // being selected.
        if (mListFragment.isSelect) {
            mListFragment.cancelOrBackButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the runtime class name, so MyUploadActivity is reported under its own name.
        AnalyticsUtils.getInstance().onPageStart(getClass().getSimpleName());
        AnalyticsUtils.getInstance().onResume(this);
        openLockPattern();
        // Registered here and unregistered in onPause, so title messages are only handled while
        // the page is in front.
        DiskApplication.getInstance().getBus().register(mTitleListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd(getClass().getSimpleName());
        AnalyticsUtils.getInstance().onPause(this);
        DiskApplication.getInstance().getBus().unregister(mTitleListener);
    }
}
