/*
 * Lists the user's shared files through ShareManagerAdapterForFile and lets each be shared again
 * or unshared. With a connection, buildDummyData sends a signed GET for the share list; the reply
 * replaces mFileList and the FileShareTable rows. Offline, the saved rows are shown instead.
 * Tapping an item's share action remembers its id and media type and toggles a bottom PopupWindow
 * with a CloudShareView. Picking a platform there calls the SharedTerraceHelper taken from the
 * main activity. The base class's delete becomes cancelling shares through the adapter.
 */
package com.letv.cloud.disk.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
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
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件主界面的分享管理标签: 我分享的文件, 可再次分享和取消分享
 */
public class ShareManagerFragment extends ManagerListFragment implements CloudShareView.ActionOnClickShareListener {

    /**
     * Set in register, so it is present only when hosted by OrangeFileMainActivity.
     */
    private SharedTerraceHelper shareTerraceHelper;
    private ShareManagerAdapterForFile mShareManagerAdapter;
    /**
     * Replaced as a whole by each load rather than changed in place; reloadData hands the current
     * list to the adapter.
     */
    private ArrayList<ShareItem> mFileList;
    private PopupWindow mPopupWindowShare;
    private CloudShareView shareView;
    /**
     * Id of the item whose share action opened the popup, used when a platform is picked.
     */
    private String fid;

    public ShareManagerFragment() {
        super(R.string.none_share_file, R.string.cancel_share);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super builds mRootView and the adapter, which the lines below rely on.
        super.onCreateView(inflater, container, savedInstanceState);
        TextView delBtn = (TextView) mRootView.findViewById(R.id.moreDeleteButton);
        // Here the base class's delete button cancels shares, so it gets that label in red.
        delBtn.setText(R.string.cancel_share);
        delBtn.setTextColor(Color.RED);
        initSharePopupWindow();
        // The list is fetched again every time the view is created.
        buildDummyData();
        return mRootView;
    }

    @Override
    protected MultiChoiceBaseAdapter createAdapter(Bundle savedInstanceState) {
        // The adapter starts with a new empty list; loaded data later arrives through
        // updateAdapter.
        mFileList = new ArrayList<ShareItem>();
        mShareManagerAdapter = new ShareManagerAdapterForFile(savedInstanceState, getActivity(), this, mFileList,
                mHandler, new ViewOnClickListener() {
            @Override
            public void onClickCallBack(String id, String... params) {
                // params: 分享内容、分享链接、文件类型、文件名
                if (checkInternet()) {
                    fid = id;
                    // Needs at least three params; the file type decides later whether the music
                    // share variant is used.
                    shareView.setShareMedia(params[2]);
                    // A second tap while the popup is open closes it.
                    if (mPopupWindowShare.isShowing()) {
                        mPopupWindowShare.dismiss();
                    } else {
                        // mListView only supplies the window; the popup sits on the bottom edge at
                        // full width.
                        mPopupWindowShare.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
        return mShareManagerAdapter;
    }

    @Override
    protected void register(boolean attach) {
        mMainActivity.setShareManagerFragment(attach ? this : null);
        shareTerraceHelper = mMainActivity.getShareTerraceHelper();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with the view so the popup doesn't outlive the window it was shown in.
        if (mPopupWindowShare != null && mPopupWindowShare.isShowing()) {
            mPopupWindowShare.dismiss();
        }
    }

    private void initSharePopupWindow() {
        shareView = new CloudShareView(getActivity(), this);
        mPopupWindowShare = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowShare.setAnimationStyle(R.style.AnimationFade);
        // PopupWindow needs a background drawable to close on outside touches on older platform
        // versions.
        mPopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowShare.setFocusable(true);
        mPopupWindowShare.setOutsideTouchable(true);
    }

    /**
     * 分享列表: 有网络时向服务器请求, 没网络直接显示之前保存的数据
     */
    public void buildDummyData() {
        // checkInternet has already shown the toast; the rows saved by the last successful load
        // are shown.
        if (!checkInternet()) {
            mFileList = FileShareTable.getFileList(getActivity());
            reloadData();
        } else {
            // The common parameters are signed into the query string of the share list URL.
            Map<String, String> params = LetvSign.commonParams(getActivity());
            String mShareListUrl = AppConstants.DISK_SHARE_LIST_URL + "?" + LetvSign.signForParams(params, getActivity());
            // 0 = GET
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mShareListUrl, (JSONObject) null,
                    mListResponseListener, errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            // Both the response and the error listener hide this progress bar again.
            showProgressBar();
        }
    }

    final Response.Listener<JSONObject> mListResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // A reply after the fragment is detached or its view is gone is dropped entirely,
            // including the database write.
            if (!isAdded() || mRootView == null) {
                return;
            }
            // A missing errorCode counts as -1, so only an explicit 0 is success.
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                JSONArray mListData = null;
                // A missing data or list gives an empty list, which still clears the saved rows.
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
                // insertBulk is skipped for an empty list, leaving the table empty.
                if (mFileList.size() > 0) {
                    FileShareTable.insertBulk(getActivity(), mFileList);
                }
                reloadData();
            } else {
                // On any other code the shown list and the saved rows stay as they were.
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 14);
            }
        }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error only hides the progress bar; the list keeps its previous contents.
            hideProgressBar();
        }
    };

    @Override
    protected void reloadData() {
        // Used by every load path and by the base class after DEL_ITEMS.
        mShareManagerAdapter.updateAdapter(mFileList);
        showList();
    }

    @Override
    protected CharSequence getDeleteMessage() {
        return "确认取消分享吗?";
    }

    @Override
    protected void deleteChecked() {
        // The adapter unshares its checked items; it was given mHandler at creation.
        mShareManagerAdapter.delShareItem();
    }

    @Override
    public void onActionShareItemClick(String clickFlag) {
        if (checkInternet()) {
            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            // Set before every share; commit writes the preference synchronously.
            edit.putBoolean("choosethirdparty", true);
            edit.commit();
            // Music shared to either Wx tag uses the music variant; for example "MUS" with
            // LeCloudShareWxFriendTag goes to doShareWeiXinMusic, while music to other platforms
            // goes to doShare.
            if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag))
                    && "MUS".equals(shareView.getShareMedia())) {
                shareTerraceHelper.doShareWeiXinMusic(fid, clickFlag);
            } else {
                shareTerraceHelper.doShare(fid, clickFlag, 0);
            }
            // Selection mode ends only if the popup was actually open.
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

    @Override
    public void onPause() {
        super.onPause();
        // The request isn't cancelled, so a later reply still runs onResponse, which checks
        // isAdded first.
        hideProgressBar();
    }
}
