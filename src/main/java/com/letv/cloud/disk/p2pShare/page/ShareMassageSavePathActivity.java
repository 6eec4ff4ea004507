/*
 * Lets the user browse their own disk folders to pick where a shared item is saved, then posts the
 * save request for that folder. The current folder is held in pid and mCurrentPname. Opening a
 * subfolder pushes the previous pair onto mBackStack, and going back pops it; each move is
 * followed by fillData, which requests the folder listing that ListResponseListener loads into the
 * adapter. The back stack starts as a clone of the one kept on DiskApplication, and creating a
 * folder or confirming a path stores it there again. Cancelling, or backing out with an empty
 * stack, returns the starting folder as the result.
 */
package com.letv.cloud.disk.p2pShare.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.adapter.DiskSelectPathAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.dialog.ConfirmDialog;
import com.letv.cloud.disk.listener.ButtonOnClickListener;
import com.letv.cloud.disk.listener.ViewSerialOnClickListener;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMassageSavePathActivity extends BaseActivity implements View.OnClickListener {

    private String titleName;
    private DiskSelectPathAdapter mFileItemAdapter;
    private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
    /**
     * mCurrentPname is the title of the folder being listed; onCreate replaces this default with
     * the name extra. l_uid comes from the launching intent and is sent with the save request.
     */
    private String mCurrentPname = AppConstants.TITLES[0],l_uid;
    /**
     * Each entry holds the "pid" and "pname" of a folder above the current one. mOldStack is the
     * application's stack read at construction, used only when no saved path stack exists.
     */
    private Stack<HashMap<String, String>> mBackStack = new Stack<HashMap<String, String>>(),
            mOldStack;
    /**
     * CurrentPidNew starts at the stored root id and is set to the chosen folder in confirmPath.
     * sCode is the share code from the intent, posted by saveFile.
     */
    public String CurrentPidNew = SharedPreferencesHelper.getROOTPID(),sCode;

    private XListView mFileListView;
    private View emptyView2;
    private TextView newFolderBtn;
    private TextView confirmPathBtn;
    private Context mContext;
    /**
     * oldName and oldPid keep the folder the screen opened on; it is returned when the user
     * cancels or backs out past the first level.
     */
    private String oldName;
    private String oldPid;
    private boolean isSettingHide;
    /**
     * pid is the id of the folder currently listed; every list, new-folder and save request uses
     * it.
     */
    private String pid;
    public static final String KEY_CURRENT_ID = "KEY_CURRENT_ID";
    public static final String KEY_CURRENT_NAME = "KEY_CURRENT_NAME";

    /**
     * Reads the application's back stack during construction, so mOldStack is set before onCreate
     * chooses which stack to clone.
     */
    public ShareMassageSavePathActivity() {
        mOldStack = DiskApplication.getInstance().getmBackStack();

    }

    @Override
    public void onBackPressed() {
        // onBack returns false only when the stack is empty. In that case the starting folder, not
        // the one browsed to, is sent back as a RESULT_OK result.
        if (!onBack()) {
            Intent intent = new Intent();
            intent.putExtra(KEY_CURRENT_ID, oldPid);
            intent.putExtra(KEY_CURRENT_NAME, oldName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public boolean onBack() {
        // Pops one level. After opening A and then B from the first folder, the stack holds two
        // entries; one back pops A's entry, lists A and leaves one entry.
        if (!mBackStack.isEmpty()) {
            HashMap<String, String> backInfo = mBackStack.pop();
            pid = backInfo.get("pid");
            mCurrentPname = backInfo.get("pname");
            titleNameText.setText(mCurrentPname);
            fillData();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share_message_path);
        // Expects extras with name, pid, s_code and l_uid; if getExtras() returned null, these
        // calls would throw.
        titleName = getIntent().getExtras().getString("name");
        pid = getIntent().getExtras().getString("pid");
        sCode = getIntent().getExtras().getString("s_code");
        l_uid = getIntent().getExtras().getString("l_uid");
        mContext = this;
        // A clone is taken so pushes and pops here leave the application's stack alone until it is
        // stored back explicitly.
        if(DiskApplication.getInstance().getmBackStackPath() != null){
            mBackStack = (Stack<HashMap<String,String>>)DiskApplication.getInstance().getmBackStackPath().clone();
        }else{
            mBackStack = (Stack<HashMap<String,String>>)mOldStack.clone();
        }
        // initView runs before fillData so the adapter and title view exist when the listing
        // arrives.
        initView();
        // The starting folder is recorded from the intent so that cancel can return it unchanged.
        oldName = titleName;
        oldPid = pid;
        mCurrentPname = titleName;
        fillData();
    }

    private void initView() {
        initTitleView();
        emptyView2 = findViewById(R.id.empty_view);
        newFolderBtn = (TextView) findViewById(R.id.new_folder_btn);
        confirmPathBtn = (TextView) findViewById(R.id.confirm_path_btn);
        mFileListView = (XListView) findViewById(R.id.file_path_disk_list);

        // Row taps go to onDirFile, which either descends into a folder or opens the file.
        mFileItemAdapter = new DiskSelectPathAdapter(mContext, mFileListData, new ViewSerialOnClickListener<FileItem>() {
            @Override
            public void onClickCallBack(FileItem mFileItem, int... params) {
                onDirFile(mFileItem);
            }
        });
        // Pull-to-refresh and load-more are turned off, so the list is reloaded only through
        // fillData.
        mFileListView.setPullRefreshEnable(false);
        mFileListView.setPullLoadEnable(false, 0);
        mFileListView.setAdapter(mFileItemAdapter);
        newFolderBtn.setOnClickListener(this);
        confirmPathBtn.setOnClickListener(this);

    }
    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText(titleName);
        cancelBtn.setVisibility(View.VISIBLE);
        // Cancel always returns the starting folder and ignores any navigation done here.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_CURRENT_ID, oldPid);
                        intent.putExtra(KEY_CURRENT_NAME, oldName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The title back button takes the same path as the system back key: it goes up one
                // level, or exits with the starting folder.
                onBackPressed();
            }
        });
    }

    /**
     * 填充数据
     */
    public void fillData() {
        // 显示或隐藏1逻辑
        isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        // The stored "showhidefile" preference (default false) becomes is_hide "1" or "0" in the
        // list query.
        String isHide;
        if (isSettingHide) {
            isHide = "1";
        } else {
            isHide = "0";
        }
        // The request is sent only when checkInternet() returns true; otherwise the list keeps its
        // previous contents.
        if (checkInternet()) {
            // Stops pending image loads from the previous listing before the new one is fetched.
            ImageLoader.getInstance().stop();
            Map<String, String> params = LetvSign.commonParams(this);
            params.put("pid", pid);
            params.put("is_hide", isHide);
            // Results are requested sorted by file name, ascending.
            params.put("by", "fname");
            params.put("is_hide", isHide);
            params.put("order", "asc");
            String mListUrl = buildURL(params);
            // Method 0 is a Volley GET. The response goes to ListResponseListener and failures go
            // to errorListener.
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, new ListResponseListener(0), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            showProgressBar();
        }
    }

    private String buildURL(Map<String, String> params) {
        // The signed query string is appended to the directory-listing endpoint.
        return AppConstants.DISK_LIST_DIR_INFO + "?" + LetvSign.signForParams(params, ShareMassageSavePathActivity.this);
    }

    private void updateUI() {
        if (mFileItemAdapter != null) {
            mFileItemAdapter.updateAdapter(mFileListData);
            // The empty view is shown exactly when the reloaded list has no items.
            showEmptyView(mFileListData.size() == 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("SelectPathActivity");
        AnalyticsUtils.getInstance().onResume(this);
        //开启手势密码
        openLockPattern();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("SelectPathActivity");
        AnalyticsUtils.getInstance().onPause(this);
        hideProgressBar();
    }

    public void onDirFile(FileItem mFileItem) {
        // Null items are ignored, and so are taps made without a connection.
        if (mFileItem != null && checkInternet()) {
            if (mFileItem.isDir()) {
                // The folder being left is pushed before pid changes, so onBack can restore it.
                HashMap<String, String> backInfo = new HashMap<String, String>();
                backInfo.put("pid", pid);
                backInfo.put("pname", mCurrentPname);
                mBackStack.push(backInfo);
                pid = mFileItem.getId();
                mCurrentPname = mFileItem.getName();
                titleNameText.setText(mCurrentPname);
                fillData();
            } else {
                // A row that is not a folder is opened, with the whole adapter list passed along.
                Tools.openFile(this, mFileItem, mFileItemAdapter.getAdapterData());
            }

        }

    }

    /**
     * 显示或隐藏空数据状态
     *
     * @param show
     */
    private void showEmptyView(boolean show) {
        // The empty message is reset to the no-folder text each time the view is toggled.
        if (emptyView2 != null) {
            emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
            ((TextView) emptyView2.findViewById(R.id.no_file_txt)).setText(R.string.no_floder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_folder_btn:
                showAddNewFolderDialog();
                break;
            case R.id.confirm_path_btn:
                // Without a connection, a short toast asks the user to check the network and
                // retry, and nothing is sent.
                if (Tools.hasInternet(this)){
                    saveFile();
                }else{
                    ToastUtils.showShort("请检查网络后重试");
                }
                break;
        }
    }
    private void showAddNewFolderDialog() {
        new ConfirmDialog(this, R.layout.dialog_cloud_confirm, "message",
                new ButtonOnClickListener() {
                    @Override
                    public void cancel(Object obj) {

                    }

                    @Override
                    public void ok(String obj) {
                        // The text entered in the dialog goes to addNewFolder, which rejects an
                        // empty name.
                        addNewFolder(obj);

                    }

                });
    }

    // ----------------增加新文件夹---------------------------
    private void addNewFolder(String mName) {
        if (checkInternet()) {
            // An empty or null name shows an error toast and sends no request.
            if (TextUtils.isEmpty(mName)) {
                ToastUtils.showShort(R.string.add_new_folder_error1);
            } else {
                Map<String, String> params = LetvSign.commonParams(this);
                params.put("pid", pid);
                params.put("fname", mName);
                // The new folder is created under the folder currently listed.
                String mAddNewFolderUrl = AppConstants.DISK_ADD_URL + "?" + LetvSign.signForParams(params, this);
                JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mAddNewFolderUrl, null, new AddNewFolderResponseListener(mName), errorListener);
                DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
                showProgressBar();
            }
        }
    }

    private void confirmPath() {
        Intent intent = new Intent();
        // The chosen folder is returned in the result and also kept in CurrentPidNew. The back
        // stack is stored on the application, so the next launch reopens at the same depth.
        CurrentPidNew = pid;
        intent.putExtra(KEY_CURRENT_ID, CurrentPidNew);
        intent.putExtra(KEY_CURRENT_NAME, mCurrentPname);
        setResult(RESULT_OK, intent);
        DiskApplication.getInstance().setmBackStackPath(mBackStack);
        finish();

    }


    private void saveFile() {
        if (checkInternet()) {
            // Posts the share code and sharer id, with the current pid as the target folder.
            String token = LoginUtils.getInstance().getSSoTk();
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", token);
            map.put("pid", pid);
            map.put("s_code", sCode);
            map.put("l_uid", l_uid);
            // _time is in seconds; for example, 12345678 ms becomes "12345".
            map.put("_time", "" + System.currentTimeMillis() / 1000);
            // The signature covers the map after _time is added and before _sign itself is put in,
            // so these two lines must stay in this order.
            map.put("_sign", LetvSign.signForParamsMd5(map, this));
            String pullChatListURL = AppConstants.SAVE_RERECORDLIST_URL;
            JsonObjectPostRequest mSaveDataRequest = new JsonObjectPostRequest(pullChatListURL,
                    map, new SaveFileRepListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mSaveDataRequest);
            showProgressBar();
        }
    }

    /**
     * 创建文件夹接口返回
     **/
    class AddNewFolderResponseListener implements Response.Listener<JSONObject> {
        private String mName;

        public AddNewFolderResponseListener(String mNewName) {
            mName = mNewName;
        }

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            FileItem mFileItem = new FileItem();
            JSONObject data = response.optJSONObject("data");
            int mErrorCode = response.optInt("errorCode");
            // Success needs both errorCode 0 and a data object. Then the stack is stored and the
            // current folder is listed again so the new folder appears.
            if (mErrorCode == 0 && data != null) {
                String fname = data.optString("fname");
                String fid = data.optString("fid");
                DiskApplication.getInstance().setmBackStackPath(mBackStack);
                fillData();
            } else {
                // Any other result is handed to ErrorCodeManager, including code 0 with no data.
                ErrorCodeManager.httpResponseManage(ShareMassageSavePathActivity.this, mErrorCode, 6);
            }
        }
    }

    /**
     * 列表接口返回
     **/
    private class ListResponseListener implements Response.Listener<JSONObject> {
        private int tag;

        public ListResponseListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {
            int mErrorCode = response.optInt("errorCode");
            // The list is cleared before the error check, so a failed listing leaves the screen
            // empty and shows the empty view.
            mFileListData.clear();
            if (mErrorCode == 0) {
                JSONArray data = response.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject mJFileItem = data.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.getFileItem(mJFileItem);
                        // Each item is tagged with the pid current when the response arrives and
                        // with the logged-in user's id.
                        mFileItem.setParentId(pid);
                        mFileItem.setUserID(LoginUtils.getInstance().getUID());
                        mFileListData.add(mFileItem);
                    }
                    hideProgressBar();
                    updateUI();
                } else {
                    hideProgressBar();
                    updateUI();
                }
            } else {
                hideProgressBar();
                updateUI();
                // The error is reported after the emptied list has been shown.
                ErrorCodeManager.httpResponseManage(ShareMassageSavePathActivity.this, mErrorCode, 7);
            }
        }
    }

    /**
     * 网络错误时
     **/
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            // Only timeouts show a toast; other network errors just hide the progress bar.
            if (error instanceof TimeoutError) {
                ToastUtils.showShort(R.string.net_work_timeout_error);
            }
        }
    };

    /**
     *   保存返回响应
     * @param response
     */
     private class SaveFileRepListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            // Code 0 shows a success toast and closes the screen. Code 300013 opens the identify
            // dialog, and any other code shows the server's message text.
            if (mErrorCode == 0) {
                ToastUtils.showLong("文件已成功保存");
                finish();
            } else if(mErrorCode == 300013){
                LoginUtils.getInstance().showIdentifyDialogNoResult(ShareMassageSavePathActivity.this, getString(R.string.identify_dialog_content_share_message), getString(R.string.identify_dialog_cancel), getString(R.string.identify_dialog_sure_str));
            }else{
                ToastUtils.showLong(response.optString("message"));
            }
            // The adapter is refreshed for every code, including after finish on success.
            updateUI();
        }
    }
}
