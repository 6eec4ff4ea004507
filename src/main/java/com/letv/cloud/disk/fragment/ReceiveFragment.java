/*
 * Shows the received files of one folder at a time, in a fragment hosted by OrangeReceiveActivity.
 * When online it loads the list from the receive endpoint in pages of 25; when offline it falls
 * back to a local cache keyed by the folder id plus "r". Opening a folder pushes the current id
 * and name onto a back stack, and going back pops that entry and reloads. When the stack is empty,
 * going back finishes the activity. A multi-select mode, inferred from whether the bottom action
 * bar is shown, lets the user delete the selected records with a POST and then reload. List
 * responses, request errors and the adapter's RENEW message all lead into buildDummyData and
 * updateUI, which rebind the adapter, title, empty view and load-more footer.
 */
package com.letv.cloud.disk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.OrangeReceiveActivity;
import com.letv.cloud.disk.adapter.DiskFileItemAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.XListView;
import com.letv.cloud.disk.view.actionlistview.ActionSlideExpandableListView;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for title clicks, row clicks, the host activity's back press,
 * pull-to-refresh and load-more, and selection-count changes from the adapter.
 */
public class ReceiveFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OrangeReceiveActivity.IBackPressedListener, XListView.IXListViewListener, SelectedStateChanged {

    private DiskFileItemAdapter mFileItemAdapter;
    private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
    private ActionSlideExpandableListView mFileListView;
    /**
     * Both location defaults are set again in initView, so a recreated view always starts at the
     * root folder.
     */
    private String mCurrentPid = SharedPreferencesHelper.getROOTPID(); //默认为根目录
    private String mCurrentPname = AppConstants.TITLES[4];  //默认为根目录
    /**
     * Each entry holds the previous folder under the keys "pid" and "pname", which onBack
     * restores.
     */
    private Stack<HashMap<String, String>> mBackStack = new Stack<HashMap<String, String>>();
    private OrangeReceiveActivity mMainActivity;
    /**
     * Holds the last requested page, starting at 1. buildDummyData resets it to 1, loadMore
     * increments it, and loadMore's error handler decrements it again.
     */
    private int page = 1;
    /**
     * Set from data.total in each successful response and compared with the adapter count to
     * decide whether more pages exist.
     */
    private int total = 0;
    private boolean loadMoreFlag = false;
    /**
     * Holds the last count reported by the adapter; formatSelectCountTitle turns it into the title
     * text.
     */
    private int selecedCount = 0;
    private View emptyView2;
    /**
     * This bottom bar's visibility doubles as the multi-select flag read by isComeCheckFlag.
     */
    private View menumorecheck;
    /**
     * Message code the adapter can send through myHandler to reload the current folder.
     */
    public static final int RENEW = 1;

    public static ReceiveFragment newInstance() {
        ReceiveFragment mReceiveFragment = new ReceiveFragment();
        return mReceiveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be OrangeReceiveActivity. Any other host throws
        // ClassCastException. Registering here routes the activity's back presses to onBack.
        mMainActivity = (OrangeReceiveActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_disk_file, container, false);
        // The adapter receives myHandler so it can post RENEW, and the saved bundle so it can
        // restore the state written in onSaveInstanceState.
        mFileItemAdapter = new DiskFileItemAdapter(savedInstanceState, (BaseActivity) getActivity(), mFileListData, myHandler);
        mFileItemAdapter.setMoreAction(false);
        // initView must run before buildDummyData, because loading reads the title buttons and the
        // list view that initView sets up.
        initView(inflater, container, mRootView);
        buildDummyData();
        return mRootView;
    }

    public void initView(LayoutInflater inflater, ViewGroup container, View mRootView) {
        initTitleView(mRootView);
        emptyView2 = mRootView.findViewById(R.id.empty_view);
        mFileListView = (ActionSlideExpandableListView) mRootView.findViewById(R.id.file_disk_list);
        mFileItemAdapter.setAdapterView(mFileListView);
        mFileListView.setItemExpandCollapseListener(mFileItemAdapter);
        mFileItemAdapter.setOnItemClickListener(this);
        mFileItemAdapter.setSelectedStateChanged(this);
        mCurrentPid = SharedPreferencesHelper.getROOTPID();
        mCurrentPname = AppConstants.TITLES[4];
        // The footer stays disabled until checkFooter evaluates the first response.
        mFileListView.setPullLoadEnable(false, 0);
        mFileListView.setXListViewListener(this);

        menumorecheck = mRootView.findViewById(R.id.lecloud_bottom_disk);
        // Sharing, download, move, upload and the top tabs are hidden, so delete is the only
        // bottom-bar action, relabelled as deleting records.
        mRootView.findViewById(R.id.shareTitleButton).setVisibility(View.GONE);
        mRootView.findViewById(R.id.cloudDownloadTitleButton).setVisibility(View.GONE);
        mRootView.findViewById(R.id.moreMoveButton).setVisibility(View.GONE);

        TextView delBtn = (TextView) mRootView.findViewById(R.id.moreDeleteButton);
        delBtn.setOnClickListener(this);
        delBtn.setText("删除记录");
        delBtn.setTextColor(Color.RED);
        mRootView.findViewById(R.id.upload_btn).setVisibility(View.GONE);
        mRootView.findViewById(R.id.lecloud_file_top_tabs).setVisibility(View.GONE);
    }

    @Override
    public void initTitleView(View mRootView) {
        super.initTitleView(mRootView);
        //注册必须功能按钮监听
        checkBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("ReceiveFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An fstatus of 0 is treated as already deleted. Directories are opened, and any other
        // file only shows an "already saved" toast.
        FileItem mFileItem = (FileItem) parent.getAdapter().getItem(position);
        if (mFileItem != null) {
            int status = mFileItem.getFstatus();
            if (status == 0) {
                ToastUtils.showShort("文件已经删除");
            } else {
                if (mFileItem.isDir()) {
                    // The title stays non-clickable inside subfolders; onBack makes it clickable
                    // again when it pops the last entry.
                    titleNameText.setClickable(false);
                    // The current location is pushed before it is overwritten, so onBack can
                    // return to it.
                    HashMap<String, String> backInfo = new HashMap<String, String>();
                    backInfo.put("pid", mCurrentPid);
                    backInfo.put("pname", mCurrentPname);
                    mBackStack.push(backInfo);
                    mCurrentPid = mFileItem.getId();
                    mCurrentPname = mFileItem.getName();
                    backBtn.setVisibility(View.VISIBLE);
                    buildDummyData();
                    mFileListView.setPullRefreshEnable(true);
                    mFileItemAdapter.itemFlag = -1;
                } else {
                    ToastUtils.showShort("文件已经转存");
                }
            }
        }
    }

    public void buildDummyData() {
        // The pid is normalised first, so the cache lookup and the request use the same id.
        mCurrentPid = Tools.checkRootID(mCurrentPid);
        if (!checkInternet()) {
            // Reads the cache written by insertCacheBulk under the same id+"r" key. Only first
            // pages are cached, so offline shows at most the first page.
            mFileListData = FileTable.getFileListCacheByAttr(getActivity(), mCurrentPid + "r");
            // The check button is restored only when multi-select is not active, so an open
            // selection is left untouched.
            if (!cancelBtn.isShown()) {
                checkBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
            }
            updateUI();
        } else {
            // Pending image loads are stopped before the list is replaced.
            ImageLoader.getInstance().stop();
            // A fresh load always asks for page 1 with 25 items. Its tag-0 listener clears the old
            // list when the response arrives.
            page = 1;
            String mListUrl = null;
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("pid", mCurrentPid);
            params.put("page", "1");
            params.put("limit", "25");//默认一次请求25条
            // The URL is RECEIVE_URL, then "?", then the signed query string built from the common
            // parameters plus pid, page and limit.
            mListUrl = AppConstants.RECEIVE_URL + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mListUrl , null
                    , new ListResponseListener(0), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            showProgressBar();
        }
    }

    //更新UI界面文件列表
    private void updateUI() {
        // The title is set even when the fragment is detached; the rest rebinds only while the
        // fragment is added, because network callbacks can arrive later.
        formatTitle();
        if (isAdded() && mFileItemAdapter != null) {
            onLoadOver();
            mFileItemAdapter.updateAdapter(mFileListData);
            showEmptyView(mFileListData.size() == 0);
            if (!loadMoreFlag) {
                loadMoreFlag = false;
            }
            // Uses the total from the last response to decide whether the footer may load more.
            checkFooter(total);
        }
    }

    // 显示删除的Dialog
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(
                getString(R.string.dialog_delete_title)).setMessage(
                R.string.dialog_delete_msg1).setNegativeButton(
                getString(R.string.cancel_btn_text), null).setPositiveButton(
                getString(R.string.confirm_btn_text),
                new mFileDeleteListener()).show();
    }

    private class mFileDeleteListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            deleteFileItem();
        }
    }

    //删除文件
    private void deleteFileItem() {
        // Offline the delete is dropped without a message. Unlike the list requests, this POST
        // sends the token, version, channel and platform as plain form fields.
        if (checkInternet()) {
            String versionName = Tools.getAPPVersion(mMainActivity);
            String channel = Tools.getChannel(mMainActivity);
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            map.put("fid", mFileItemAdapter.getDelFid());
            map.put("version_code", versionName);
            map.put("channel", channel);
            map.put("platform", "android");
            String mDeleteIndexUrl = AppConstants.RECEIVE_DEL_URL;
            JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(mDeleteIndexUrl, map,
                    mDeleteIndexResponseListener, errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            mMainActivity.showProgressBar();
        }
    }

    //删除请求接口回调
    final Response.Listener<JSONObject> mDeleteIndexResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // optInt returns 0 when errorCode is missing, so such a response counts as success. On
            // success the fragment leaves multi-select and reloads. Code 300102 shows the server's
            // message, and other codes go to ErrorCodeManager with type 1.
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                cancelOrBackButton();
                buildDummyData();
            } else if (mErrorCode == 300102) {
                String message = response.optString("message");
                ToastUtils.showShort(message);
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 1);
            }
        }

    };

    /**
     * Always returns false. Example: inside folder B with the stack holding [root, A], back pops
     * A, sets pid to A and reloads. The size-1 check runs before the pop, so the title becomes
     * clickable again on the step back to root. No navigation happens during multi-select.
     */
    @Override
    public boolean onBack(BaseFragment fragment) {
        boolean flag = false;
        if (fragment instanceof ReceiveFragment) {
            if (mBackStack.isEmpty() && mBackStack.size() == 0) {
                mFileListView.setPullRefreshEnable(true);
            }
            if (!mBackStack.isEmpty() && mBackStack.size() == 1) {
                titleNameText.setClickable(true);
                mFileListView.setPullRefreshEnable(true);
            }
            if (!isComeCheckFlag()) {
                if (!mBackStack.isEmpty() && getActivity() != null) {
                    HashMap<String, String> backInfo = mBackStack.pop();
                    mCurrentPid = backInfo.get("pid");
                    mCurrentPname = backInfo.get("pname");
                    buildDummyData();
                } else if (mBackStack.isEmpty()) {
                    mMainActivity.finish();
                }
            }
        }
        return flag;
    }

    //加载更多
    private void loadMore() {
        // Stops at the total or at 50 items. With 25 per page, a total of 80 loads page 1 (25
        // items), then page 2 (50 items), then no more.
        if (mFileItemAdapter.getCount() < total && mFileItemAdapter.getCount() < 50) {
            String mListUrl = null;
            Map<String, String> params = LetvSign.commonParams(getActivity());
            page++;
            params.put("pid", mCurrentPid);
            params.put("page", page + "");
            params.put("limit", "25");//默认一次请求25条
            mListUrl = AppConstants.RECEIVE_URL + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mListUrl, null
                    , new ListResponseListener(1), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Rolls the page back so the next load-more asks for the same page again.
                    page--;
                    errorListener.onErrorResponse(error);
                }
            });
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
        }
    }

    /**
     * A tag of 0 marks a fresh load that replaces the list; a tag of 1 marks a load-more page that
     * is appended.
     */
    private class ListResponseListener implements Response.Listener<JSONObject> {

        private int tag;

        public ListResponseListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (tag == 0) {
                // Clearing happens before the error check, so a failed fresh load leaves an empty
                // list.
                mFileListData.clear();
            }
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    total = data.optInt("total");
                    JSONArray mListData = data.optJSONArray("list");
                    JSONArray mPathData = data.optJSONArray("path");
                    // The first path entry's fid is stored as the root pid, and the current pid is
                    // normalised against it again.
                    if (mPathData != null && mPathData.length() > 0) {
                        String rootID = mPathData.optJSONObject(0).optString("fid");
                        SharedPreferencesHelper.commitROOTPID(rootID);
                        mCurrentPid = Tools.checkRootID(mCurrentPid);
                    }
                    // Each item records the current folder as its parent and the logged-in user's
                    // id.
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject mJFileItem = mListData.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.getFileItem(mJFileItem);
                        mFileItem.setParentId(mCurrentPid);
                        mFileItem.setUserID(LoginUtils.getInstance().getUID());
                        mFileListData.add(mFileItem);
                    }
                    // Only page 1 is cached, keyed the same way the offline branch of
                    // buildDummyData reads it.
                    if (tag == 0) {
                        FileTable.insertCacheBulk(getActivity(), mListData, mCurrentPid + "r");
                    }
                    hideProgressBar();
                    updateUI();
                } else {
                    ToastUtils.showShort(R.string.data_error);
                }
            } else {
                hideProgressBar();
                updateUI();
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 7);
            }
        }
    }

    /**
     * 请求失败回调
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            updateUI();
            if (error instanceof TimeoutError && getActivity() != null) {
                ToastUtils.showShort(R.string.net_work_timeout_error);
            }
        }
    };

    private void onLoadOver() {
        mFileListView.stopRefresh();
        mFileListView.stopLoadMore();
        mFileListView.setRefreshTime(getResources().getString(R.string.refresh_time_tips));
    }

    /**
     * The footer offers more only when items remain on the server, the device is online, and the
     * list holds fewer than the 50 that loadMore allows.
     */
    private void checkFooter(int totalCount) {
        if (mFileItemAdapter != null
                && mFileItemAdapter.getCount() < totalCount
                && checkInternet() && mFileItemAdapter.getCount() < 50) {
            mFileListView.setPullLoadEnable(true, mFileItemAdapter.getAdapterData());
        } else {
            mFileListView.setPullLoadEnable(false, mFileItemAdapter.getAdapterData());
        }
    }

    @Override
    public void onRefresh() {
        // Checks the user against the black list, then reloads page 1 of the current folder.
        LoginUtils.getInstance().checkBlackUser(mMainActivity);
        buildDummyData();
    }

    @Override
    public void onClick(View v) {
        // left_img goes back, left_txt toggles select-all, right_img enters multi-select and
        // right_txt leaves it.
        switch (v.getId()) {
            case R.id.moreDeleteButton:
                // Asking to delete with nothing checked only shows a toast; otherwise a
                // confirmation dialog comes first.
                if (mFileItemAdapter.getCheckedItemCount() == 0) {
                    ToastUtils.showShort("至少选中一项");
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.left_img:
                onBack(this);
                break;
            case R.id.left_txt: //全选
                selectAll();
                break;
            case R.id.right_img: //多选
                checkAction();
                break;
            case R.id.right_txt:
                cancelOrBackButton();
                break;
            default:
                break;
        }
    }

    private void showEmptyView(boolean show) {
        if (emptyView2 != null) {
            emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. It reloads the current folder
     * whenever the adapter sends RENEW.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RENEW:
                    buildDummyData();
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("ReceiveFragment");
        // The progress bar is hidden on pause so that it does not stay up over the next screen.
        hideProgressBar();
    }

    @Override
    public void notifySelectedStateChanged(int mCount) {
        selecedCount = mCount;
        formatTitle();
    }

    private void formatTitle() {
        if (isComeCheckFlag()) {
            formatSelectCountTitle();
        } else {
            titleNameText.setText(mCurrentPname);
        }
    }

    /**
     * A count of 0 shows the prompt string, 12 shows "已选择12个文件", and 999 or more shows "999+". The
     * select-all label switches to "cancel select all" when every row is checked.
     */
    private void formatSelectCountTitle() {
        if (selecedCount == 0) {
            titleNameText.setText(R.string.lecloud_check_pro);
        } else if (selecedCount < 999) {
            titleNameText.setText("已选择" + selecedCount + "个文件");
        } else {
            titleNameText.setText("已选择999+个文件");
        }
        if (selecedCount == mFileItemAdapter.getCount()) {
            selectAllBtn.setText("取消全选");
        } else {
            selectAllBtn.setText("全选");
        }
    }

    private void selectAll() {
        AnalyticsUtils.getInstance().onEvent(mMainActivity,
                "bzhuyedianjiquanxuan");
        // 如果所有卡片未全部选中，则全选
        if (mFileItemAdapter.getCheckedItemCount() == mFileItemAdapter.getCount()) {
            mFileItemAdapter.disSelectAll();
        } else {
            mFileItemAdapter.selectAll();
        }
    }

    private void checkAction() {
        AnalyticsUtils.getInstance().onEvent(mMainActivity,
                "bzhuyedianjiduoxuan");
        // An empty list shows a toast and does not enter multi-select.
        if (mFileItemAdapter.getCount() == 0) {
            ToastUtils.showShort(R.string.none_receive_file);
        } else {
            titleNameText.setText(R.string.lecloud_check_pro);
            backBtn.setVisibility(View.GONE);
            checkBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            selectAllBtn.setVisibility(View.VISIBLE);
            menumorecheck.setVisibility(View.VISIBLE);
            // Makes every row checkable. Pull-to-refresh is turned off so that a reload cannot
            // replace the rows being selected.
            mFileItemAdapter.allItemCheckable(-1L, true);
            mFileListView.setPullRefreshEnable(false);
        }
    }

    /**
     * 多选待操作、取消编辑状态按钮
     */
    public void cancelOrBackButton() {
        // Restores normal mode; the delete listener also calls this after a successful delete.
        titleNameText.setText(mCurrentPname);
        backBtn.setVisibility(View.VISIBLE);
        checkBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        selectAllBtn.setVisibility(View.GONE);
        menumorecheck.setVisibility(View.GONE);
        mFileItemAdapter.disSelectAll();
        mFileItemAdapter.onCancelCheck();
        mFileListView.setPullRefreshEnable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the adapter's state goes into the bundle; onCreateView passes the bundle back to
        // the new adapter.
        mFileItemAdapter.save(outState);
    }

    public boolean isComeCheckFlag() {
        // isShown is true only when the bar and all its ancestors are visible and attached, so a
        // detached view reads as normal mode.
        return menumorecheck.isShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        loadMore();
        loadMoreFlag = true;
    }

    @Override
    public void onStartMove() {
        // Hides the empty view while a list item is being moved.
        showEmptyView(false);
    }
}
