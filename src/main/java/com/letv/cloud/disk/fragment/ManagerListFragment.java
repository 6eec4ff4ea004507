/*
 * Base for the upload, download and share manager lists. onCreateView inflates a shared layout,
 * takes the adapter from the subclass and wires the delete button. When hosted by
 * OrangeFileMainActivity, onActivityCreated installs the fragment as the back listener and calls
 * register(true), and onDestroyView undoes it with register(false). While resumed, title bar
 * strings from the bus drive back, entering selection, select all and cancel. Entering or leaving
 * selection posts strings for the host's title bar, and the adapter's DEL_ITEMS message ends
 * selection and reloads.
 */
package com.letv.cloud.disk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.OrangeFileMainActivity;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.squareup.otto.Subscribe;

/**
 * 上传管理、下载管理、分享管理列表的基类: 多选、全选、删除和标题栏.
 * 在文件主界面 (OrangeFileMainActivity) 的标签页里向它登记, 由它的标题栏通过 Bus 驱动;
 * 在 DownLoadActivity、MyUploadActivity 里由页面直接调用. 标题栏的变化都通过 Bus 告诉所在页面
 * (三个列表用同一组消息, 文件主界面对它们的处理相同).
 */
public abstract class ManagerListFragment extends BaseFragment implements OrangeFileMainActivity.IBackPressedListener,
        SelectedStateChanged, View.OnClickListener {

    /** 删除后刷新列表 (列表的 adapter 发出) */
    private static final int DEL_ITEMS = 1;

    /**
     * True only in multi-select mode: set by checkAction and cleared by cancelOrBackButton,
     * onCreateView and onDestroyView. It decides whether back leaves selection, whether select all
     * works and whether count changes update the title.
     */
    public boolean isSelect;
    /**
     * Set only when the host is OrangeFileMainActivity; in other hosts it stays null and register
     * is never called.
     */
    protected OrangeFileMainActivity mMainActivity;
    protected View mRootView;
    protected ListView mListView;
    protected MultiChoiceBaseAdapter mAdapter;
    /**
     * Bottom bar holding the delete button, visible only in selection mode.
     */
    private View menumorecheck;
    private final int mEmptyTextRes;
    private final int mDeleteTitleRes;

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            if (msg.what == DEL_ITEMS) {
                cancelOrBackButton();
                reloadData();
            }
        }
    };

    /** Bus 消息交给 getPostString (Otto 只找登记对象自己的类里声明的 @Subscribe 方法, 找不到子类继承的) */
    private final Object mBusListener = new Object() {
        @Subscribe
        public void getPostString(String postString) {
            ManagerListFragment.this.getPostString(postString);
        }
    };

    /**
     * @param emptyTextRes   列表为空时的提示
     * @param deleteTitleRes 删除确认框的标题
     */
    protected ManagerListFragment(int emptyTextRes, int deleteTitleRes) {
        mEmptyTextRes = emptyTextRes;
        mDeleteTitleRes = deleteTitleRes;
    }

    protected abstract MultiChoiceBaseAdapter createAdapter(Bundle savedInstanceState);

    /** 重新显示列表 */
    protected abstract void reloadData();

    protected abstract CharSequence getDeleteMessage();

    /** 删除选中项 (确认后) */
    protected abstract void deleteChecked();

    /** 在文件主界面登记自己 (attach 为 false 时注销) */
    protected abstract void register(boolean attach);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_manager_list, container, false);
        menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
        mListView = (ListView) mRootView.findViewById(R.id.manager_list);
        mRootView.findViewById(R.id.moreDeleteButton).setOnClickListener(this);
        // The adapter is built before the list is attached, so subclasses can set up their data
        // there; it then learns its list view and reports check changes to
        // notifySelectedStateChanged.
        mAdapter = createAdapter(savedInstanceState);
        mListView.setAdapter(mAdapter);
        mAdapter.setAdapterView(mListView);
        mAdapter.setSelectedStateChanged(this);
        isSelect = false;
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Other hosts leave mMainActivity null, so onDestroyView also skips register(false).
        if (getActivity() instanceof OrangeFileMainActivity) {
            mMainActivity = (OrangeFileMainActivity) getActivity();
            mMainActivity.setBackPressedListener(this);
            register(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isSelect = false;
        if (mMainActivity != null) {
            register(false);
        }
    }

    /** 刷新列表, 为空时显示提示 */
    protected void showList() {
        mAdapter.notifyDataSetChanged();
        View emptyView = mRootView.findViewById(R.id.empty_view);
        // The text is set on every refresh from mEmptyTextRes, so one layout serves all three
        // lists.
        emptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        ((TextView) emptyView.findViewById(R.id.no_file_txt)).setText(mEmptyTextRes);
    }

    /**
     * 标题栏的点击 (OrangeFileMainActivity 发出)
     */
    public void getPostString(String postString) {
        // A string matching none of the four constants does nothing.
        if (postString.equals(OrangeFileMainActivity.LEFT_IMG)) {
            onBack(this);
        } else if (postString.equals(OrangeFileMainActivity.RIGHT_IMG)) {
            checkAction();
        } else if (postString.equals(OrangeFileMainActivity.LEFT_TXT)) {
            selectAll();
        } else if (postString.equals(OrangeFileMainActivity.RIGHT_TXT)) {
            cancelOrBackButton();
        }
    }

    /**
     * 删除按钮: 至少选中一项, 确认后删除
     */
    @Override
    public void onClick(View v) {
        // With nothing checked the confirmation dialog is never shown.
        if (mAdapter.getCheckedItemCount() == 0) {
            ToastUtils.showShort("至少选中一项");
            return;
        }
        // Only the positive button deletes; the negative button just closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(mDeleteTitleRes).setMessage(getDeleteMessage())
                .setNegativeButton(R.string.cancel_btn_text, null)
                .setPositiveButton(R.string.confirm_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChecked();
                    }
                }).show();
    }

    /**
     * 进入多选状态: 标题栏显示全选、取消
     */
    public void checkAction() {
        // An empty list can't enter selection; its empty-list text doubles as the toast.
        if (mAdapter.getCount() == 0) {
            ToastUtils.showShort(mEmptyTextRes);
            return;
        }
        isSelect = true;
        menumorecheck.setVisibility(View.VISIBLE);
        mAdapter.allItemCheckable(-1L, true);
        DiskApplication.getInstance().getBus().post("shareCheckAction");
        // The title starts at zero selected out of the current item count.
        formatTitle(0);
    }

    /**
     * 退出多选状态, 标题栏复原
     */
    public void cancelOrBackButton() {
        // Also used when not selecting, such as after a delete through mHandler; it still clears
        // the adapter's checks and posts restTitleView.
        isSelect = false;
        menumorecheck.setVisibility(View.GONE);
        mAdapter.onCancelCheck();
        DiskApplication.getInstance().getBus().post("restTitleView");
    }

    public void selectAll() {
        if (!isSelect) {
            return;
        }
        // Works as a toggle: with 5 of 5 checked it unchecks all, while 4 of 5 checks all; an
        // empty list gives 0 == 0 and takes the uncheck branch.
        if (mAdapter.getCheckedItemCount() == mAdapter.getCount()) {
            mAdapter.disSelectAll();
        } else {
            mAdapter.selectAll();
        }
    }

    private void formatTitle(int selecedCount) {
        // For example 2 checked out of 5 items posts "formatShareSelectCount,2,5".
        DiskApplication.getInstance().getBus()
                .post("formatShareSelectCount," + selecedCount + "," + mAdapter.getCount());
    }

    @Override
    public void notifySelectedStateChanged(int mCount) {
        // Check changes outside selection mode leave the title alone.
        if (isSelect) {
            formatTitle(mCount);
        }
    }

    /**
     * 返回键和标题栏返回: 多选时退出多选, 否则关闭文件主界面
     */
    @Override
    public boolean onBack(BaseFragment fragment) {
        // A call for another fragment returns false without touching anything.
        if (fragment != this) {
            return false;
        }
        if (isSelect) {
            cancelOrBackButton();
            // true tells the caller the back press was used up by leaving selection.
            return true;
        }
        // Outside selection, back closes the whole activity and still returns false.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics pages are keyed by the subclass's simple name, for example
        // "ShareManagerFragment".
        AnalyticsUtils.getInstance().onPageStart(getClass().getSimpleName());
        // Paired with onPause, so only a resumed list gets title bar strings and every unregister
        // follows a register.
        DiskApplication.getInstance().getBus().register(mBusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd(getClass().getSimpleName());
        DiskApplication.getInstance().getBus().unregister(mBusListener);
    }
}
