package com.letv.cloud.disk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.OrangeFileMainActivity;
import com.letv.cloud.disk.adapter.ShareManagerAdapterForFile;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileShareTable;
import com.letv.cloud.disk.database.ShareItem;
import com.letv.cloud.disk.listener.ViewOnClickListener;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.view.cloudview.CloudShareView;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件主界面的分享管理标签: 我分享的文件, 可再次分享和取消分享
 */
public class ShareManagerFragment extends BaseFragment implements OrangeFileMainActivity.IBackPressedListener,
        SelectedStateChanged, View.OnClickListener, CloudShareView.ActionOnClickShareListener {

    /** 取消分享后刷新列表 (ShareManagerAdapterForFile 发出) */
    public static final int DEL_SHAREMANAGER = 1;

    public boolean isSelect;
    private OrangeFileMainActivity mMainActivity;
    private SharedTerraceHelper shareTerraceHelper;
    private View mRootView;
    private ListView mListView;
    private ShareManagerAdapterForFile mShareManagerAdapter;
    private ArrayList<ShareItem> mFileList = new ArrayList<ShareItem>();
    private View menumorecheck;
    private PopupWindow mPopupWindowShare;
    private CloudShareView shareView;
    private String fid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_manager_list, container, false);
        menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
        mListView = (ListView) mRootView.findViewById(R.id.manager_list);
        TextView delBtn = (TextView) mRootView.findViewById(R.id.moreDeleteButton);
        delBtn.setOnClickListener(this);
        delBtn.setText(R.string.cancel_share);
        delBtn.setTextColor(Color.RED);
        mFileList = new ArrayList<ShareItem>();
        mShareManagerAdapter = new ShareManagerAdapterForFile(savedInstanceState, getActivity(), this, mFileList,
                mHandler, new ViewOnClickListener() {
            @Override
            public void onClickCallBack(String id, String... params) {
                // params: 分享内容、分享链接、文件类型、文件名
                if (checkInternet()) {
                    fid = id;
                    shareView.setShareMedia(params[2]);
                    if (mPopupWindowShare.isShowing()) {
                        mPopupWindowShare.dismiss();
                    } else {
                        mPopupWindowShare.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        mListView.setAdapter(mShareManagerAdapter);
        mShareManagerAdapter.setAdapterView(mListView);
        mShareManagerAdapter.setSelectedStateChanged(this);
        isSelect = false;
        initSharePopupWindow();
        buildDummyData();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainActivity = (OrangeFileMainActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
        shareTerraceHelper = mMainActivity.getShareTerraceHelper();
        mMainActivity.setShareManagerFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isSelect = false;
        if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
            mPopupWindowShare.dismiss();
        }
        if (mMainActivity != null) {
            mMainActivity.setShareManagerFragment(null);
        }
    }

    private void initSharePopupWindow() {
        shareView = new CloudShareView(getActivity(), this);
        mPopupWindowShare = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
        mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowShare.setFocusable(true);
        mPopupWindowShare.setOutsideTouchable(true);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEL_SHAREMANAGER:
                    cancelOrBackButton();
                    updateUI();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分享列表: 有网络时向服务器请求, 没网络直接显示之前保存的数据
     */
    public void buildDummyData() {
        if (!checkInternet()) {
            mFileList = FileShareTable.getFileList(getActivity());
            updateUI();
        } else {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            String mShareListUrl = AppConstants.DISK_SHARE_LIST_URL + "?" + LetvSign.signForParams(params, getActivity());
            // 0 = GET
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mShareListUrl, (JSONObject) null,
                    mListResponseListener, errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            showProgressBar();
        }
    }

    final Response.Listener<JSONObject> mListResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            if (!isAdded() || mRootView == null) {
                return;
            }
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                JSONArray mListData = null;
                if (data != null) {
                    mListData = data.optJSONArray("list");
                }
                ArrayList<ShareItem> list = new ArrayList<ShareItem>();
                // 解析分享列表
                if (mListData != null) {
                    for (int i = 0; i < mListData.length(); i++) {
                        ShareItem mShareItem = new ShareItem();
                        mShareItem.getShareItem(mListData.optJSONObject(i));
                        list.add(mShareItem);
                    }
                }
                mFileList = list;
                // 清空数据库中的分享记录后重新写入
                FileShareTable.clearFile(getActivity());
                if (mFileList.size() > 0) {
                    FileShareTable.insertBulk(getActivity(), mFileList);
                }
                updateUI();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 14);
            }
        }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
        }
    };

    private void updateUI() {
        mShareManagerAdapter.updateAdapter(mFileList);
        View emptyView = mRootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(mShareManagerAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
        noFileText.setText(R.string.no_share);
    }

    /**
     * 标题栏的点击 (OrangeFileMainActivity 发出)
     */
    @Subscribe
    public void getPostString(String postString) {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreDeleteButton) {
            if (mShareManagerAdapter.getCheckedItemCount() == 0) {
                ToastUtils.showShort("至少选中一项");
            } else {
                showDeleteDialog();
            }
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.cancel_share).setMessage("确认取消分享吗?")
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mShareManagerAdapter.getCheckedItemCount() > 0) {
                            mShareManagerAdapter.delShareItem();
                        } else {
                            ToastUtils.showShort(R.string.tv_file_checked);
                        }
                    }
                }).show();
    }

    @Override
    public void onActionShareItemClick(String clickFlag) {
        if (checkInternet()) {
            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            edit.putBoolean("choosethirdparty", true);
            edit.commit();
            if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag))
                    && "MUS".equals(shareView.getShareMedia())) {
                shareTerraceHelper.doShareWeiXinMusic(fid, clickFlag);
            } else {
                shareTerraceHelper.doShare(fid, clickFlag, 0);
            }
            if (mPopupWindowShare.isShowing()) {
                mPopupWindowShare.dismiss();
                if (isSelect) {
                    cancelOrBackButton();
                }
            }
        }
    }

    /**
     * 取消弹出菜单
     */
    @Override
    public void onShareCancelClick() {
        if (mPopupWindowShare.isShowing()) {
            mPopupWindowShare.dismiss();
        }
    }

    /**
     * 进入多选状态: 标题栏显示全选、取消
     */
    private void checkAction() {
        if (mShareManagerAdapter.getCount() == 0) {
            ToastUtils.showShort(R.string.none_share_file);
            return;
        }
        isSelect = true;
        menumorecheck.setVisibility(View.VISIBLE);
        mShareManagerAdapter.allItemCheckable(-1L, true);
        DiskApplication.getInstance().getBus().post("shareCheckAction");
        formatTitle(0);
    }

    /**
     * 退出多选状态, 标题栏复原
     */
    public void cancelOrBackButton() {
        isSelect = false;
        menumorecheck.setVisibility(View.GONE);
        mShareManagerAdapter.onCancelCheck();
        DiskApplication.getInstance().getBus().post("restTitleView");
    }

    private void selectAll() {
        if (!isSelect) {
            return;
        }
        if (mShareManagerAdapter.getCheckedItemCount() == mShareManagerAdapter.getCount()) {
            mShareManagerAdapter.disSelectAll();
        } else {
            mShareManagerAdapter.selectAll();
        }
    }

    private void formatTitle(int selecedCount) {
        DiskApplication.getInstance().getBus()
                .post("formatShareSelectCount," + selecedCount + "," + mShareManagerAdapter.getCount());
    }

    @Override
    public void notifySelectedStateChanged(int mCount) {
        if (isSelect) {
            formatTitle(mCount);
        }
    }

    /**
     * 返回键和标题栏返回: 多选时退出多选, 否则关闭文件主界面
     */
    @Override
    public boolean onBack(BaseFragment fragment) {
        if (!(fragment instanceof ShareManagerFragment)) {
            return false;
        }
        if (isSelect) {
            cancelOrBackButton();
            return true;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("ShareManagerFragment");
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("ShareManagerFragment");
        DiskApplication.getInstance().getBus().unregister(this);
        hideProgressBar();
    }
}
