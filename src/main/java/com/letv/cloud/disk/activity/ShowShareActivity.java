/*
 * Opens the screen for a shared link. It reads code and name from a VIEW intent's URI, lists the
 * files behind that code, and lets a logged-in user save them. A logged-out user is sent to a
 * login screen and this activity finishes. The list comes from a signed GET, whose response fills
 * mFileList and redraws through updateUI. The confirm button posts the code with the user's token
 * and client details, and on success restarts the main tab screen in a fresh task.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.ShareListAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only by mListResponseListener; getFileList turns it into fid/uid JSON before a save
     * is attempted.
     */
    private ArrayList<FileItem> mFileList = new ArrayList<FileItem>();
    private ListView mListView;
    private ShareListAdapter mShareListAdapter;
    /**
     * mCode and mUserName stay null unless the activity was launched by a VIEW intent carrying a
     * data URI.
     */
    private String mCode;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);

        mListView = (ListView) findViewById(R.id.share_list);
        mShareListAdapter = new ShareListAdapter(this, mFileList);
        mListView.setAdapter(mShareListAdapter);

        //获取分享链接中的code
        Intent mGetValue = getIntent();
        String action = mGetValue.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = mGetValue.getData();
            if (uri != null) {
                mCode = uri.getQueryParameter("code");
                mUserName = uri.getQueryParameter("name");
            }
        }
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        //加载登录，根据是否登录来进行数据加载
        if (LoginUtils.getInstance().isLogined()) {
            buildDummyData();
        } else {

            // Which login screen opens depends on LoginTypeFitterUtil; in both cases this activity
            // finishes without loading data.
            Intent intent;
            if (LoginTypeFitterUtil.isFitterCoolpad()) {
                intent = new Intent(this, NewGuideActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
        // This still runs after finish(), because finish does not end onCreate early.
        initTitle();
    }

    private void initTitle() {
        initTitleView();
        // Prefixes the sharer's name taken from the link to the title resource.
        titleNameText.setText(mUserName + getResources().getString(R.string.share_list_title));
    }
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    final Response.Listener<JSONObject> mListResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();

            int errorCode = response.optInt("errorCode", -1);
            // A nonzero or missing (-1) code goes to ErrorCodeManager and leaves the list
            // untouched.
            if (errorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                JSONArray mListData = null;
                if (data != null) {
                    mListData = data.optJSONArray("list");
                    if (mListData != null) {
                        // Items are appended; buildDummyData cleared the list beforehand.
                        for (int i = 0; i < mListData.length(); i++) {
                            JSONObject mJFileItem = mListData.optJSONObject(i);
                            FileItem mFileItem = new FileItem();
                            mFileItem.getFileItem(mJFileItem);
                            mFileList.add(mFileItem);
                        }
                    }
                }
                // Runs even when data or list is absent, which shows the empty view.
                updateUI();
            } else {
                ErrorCodeManager.httpResponseManage(ShowShareActivity.this, errorCode, 17);
            }
        }
    };
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
        }
    };

    final Response.Listener<JSONObject> mSaveResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int errorCode = response.optInt("errorCode", -1);
            String errorMessage = response.optString("message");
            if (errorCode == 0) {
                ToastUtils.showShort(R.string.share_save_ok);
                Intent intent = new Intent(ShowShareActivity.this, TabHostMainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the main screen
                // starts with no back stack behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                ErrorCodeManager.httpResponseManage(ShowShareActivity.this, errorCode, 18);
            }
        }
    };

    @Override
    public boolean checkInternet() {
        // When offline it shows a toast and hides the progress bar, so callers only test the
        // result.
        boolean result = true;
        if (!Tools.hasInternet(this)) {
            ToastUtils.showShort(R.string.network_error);
            hideProgressBar();
            result = false;
        }
        return result;
    }

    public void buildDummyData() {

        mFileList.clear();

        Map<String, String> params = LetvSign.commonParams(this);
        // The share code is added before signForParams builds the query string, so it is part of
        // the signed parameters.
        params.put("code", mCode);
        String mListUrl = AppConstants.DISK_SHARE_INDEX_URL + "?" + LetvSign.signForParams(params, this);

        // 0 = GET
        JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, mListResponseListener, errorListener);

        DiskApplication.getInstance().addToRequestQueue(mListRequest);
        showProgressBar();
    }

    private void updateUI() {
        showEmptyView(mFileList.size() == 0);
        mShareListAdapter.updateAdapter(mFileList);

    }

    private void showEmptyView(boolean flag) {
        View emptyView = findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
            TextView noFileText = (TextView) emptyView.findViewById(R.id.no_file_txt);
            noFileText.setText(R.string.no_file);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // This local string shadows the field and holds getFileList's JSON; an exception
                // leaves it empty, which leads to the save-error toast.
                String mFileList = "";
                try {
                    mFileList = getFileList();
                } catch (JSONException e) {
                    MLog.e("error", e.getMessage(), e);
                }
                // A serialized JSON array is never empty text, even with no items ("[]"), so this
                // branch runs whenever getFileList does not throw.
                if (!TextUtils.isEmpty(mFileList)) {
                    if (checkInternet()) {
                        // The save is a POST carrying the login token, the share code and the
                        // client version, channel and platform; no LetvSign signature is built for
                        // it.
                        Map<String, String> params = new HashMap<String, String>();
                        String token = LoginUtils.getInstance().getSSoTk();
                        String versionName = Tools.getAPPVersion(this);
                        String channel = Tools.getChannel(this);
                        params.put("sso_tk", token);
                        params.put("code", mCode);

                        params.put("version_code", versionName);
                        params.put("channel", channel);
                        params.put("platform", "android");

                        JsonObjectPostRequest mListRequest = new JsonObjectPostRequest(AppConstants.DISK_SHARE_SAVE_URL, params, mSaveResponseListener,
                                errorListener);
                        DiskApplication.getInstance().addToRequestQueue(mListRequest);
                        showProgressBar();
                    }
                } else {
                    ToastUtils.showShort(R.string.save_share_list_error1);
                }
                break;
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds [{"fid":…,"uid":…}, …] from the loaded items in list order; with no items it returns
     * "[]".
     */
    private String getFileList() throws JSONException {
        String fileList = "";
        if (mFileList != null) {
            JSONArray jsonArray = new JSONArray();
            for (FileItem mFileItem : mFileList) {
                JSONObject jsonObject = new JSONObject();
                String jFid = mFileItem.getId();
                String jUid = mFileItem.getUserID();
                jsonObject.put("fid", jFid);
                jsonObject.put("uid", jUid);
                jsonArray.put(jsonObject);
            }
            fileList = jsonArray.toString();
        }
        return fileList;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records both the page view and the session resume; onPause ends both.
        AnalyticsUtils.getInstance().onPageStart("ShowShareActivity");
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("ShowShareActivity");
        AnalyticsUtils.getInstance().onPause(this);
    }
}
