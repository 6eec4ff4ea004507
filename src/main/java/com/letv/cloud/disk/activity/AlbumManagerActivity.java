/*
 * Lets the user choose which photo directories are selected. It loads a paged list of directories
 * from the server into an XListView and tracks checked rows through the adapter. getDirData sends
 * a signed GET request for the current mPage, and ResponseListener either replaces the rows
 * (refresh) or appends them (load more). mPage is shared state: it moves forward before a
 * load-more request and is rolled back when that request fails. uploadSelectDir sends the chosen
 * directory ids and returns the server's integer result to the caller with result code 2.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.AlbumManagerAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.AlbumDirManagerItem;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.CircularProgressTextView;
import com.letv.cloud.disk.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumManagerActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
        AlbumManagerAdapter.updateNotify {

    private CircularProgressTextView mNumbers = null;
    private LinearLayout mComplete = null;
    private XListView mDirList = null;
    /**
     * One-based page index. onRefresh resets it to 1 and onLoadMore increments it before
     * requesting.
     */
    private int mPage = 1;
    private int mLimit = 10;
    /**
     * Label for the last refresh time, persisted under the "clouddirmanager" preference key so it
     * survives restarts.
     */
    private String mRefreshTime = "刚刚";
    /**
     * Total row count reported by the server. It is compared with the loaded count to decide
     * whether more pages exist.
     */
    private int mTotal = 0;

    private List<AlbumDirManagerItem> mDataList = null;
    private AlbumManagerAdapter mAdapter = null;
    /**
     * Type tags passed to ResponseListener. Only the refresh tag causes existing rows to be
     * cleared.
     */
    private String mRefresh = "refresh";
    private String mLoad = "load";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_manager);
        initView();
        initUiData();
    }

    private void initView() {
        initTitleView();
        mDirList = (XListView) findViewById(R.id.xlv_album_dir_list);
        mNumbers = (CircularProgressTextView) findViewById(R.id.tv_dir_numbers);
        mNumbers.setBackgroundColor(Color.parseColor("#1682ef"));
        mNumbers.setStrokeColor(Color.parseColor("#1682ef"));
        mComplete = (LinearLayout) findViewById(R.id.layout_upload_select_dir);
        mComplete.setOnClickListener(this);
    }

    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText("选择照片来源");
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText("全选");
        cancelBtn.setOnClickListener(this);
    }

    private void initUiData() {
        mDataList = new ArrayList<AlbumDirManagerItem>();
        mAdapter = new AlbumManagerAdapter(this, mDataList, mDirList, this);
        mRefreshTime = SharedPreferencesHelper.getSharedPreferences().getString("clouddirmanager", "刚刚");
        mDirList.setRefreshTime(mRefreshTime);
        mDirList.setXListViewListener(this);
        mDirList.setAdapter(mAdapter);
        // Load-more stays disabled until the first response shows that there are more rows than
        // the first page holds.
        mDirList.setPullLoadEnable(false, 0);
        getDirData(mRefresh);
    }

    private void getDirData(final String type) {
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("page", String.valueOf(mPage));
        params.put("limit", String.valueOf(mLimit));
        params.put("c", "appphotolist");
        params.put("m", "dirlist");
        final String url = AppConstants.DISK_ALBUM_MANAGER + "?" + LetvSign.signForParams(params, this);
        // Method 0 is a GET in Volley. The signed query string already carries every parameter, so
        // no body is sent.
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new ResponseListener(type),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDirList.stopRefresh();
                        mDirList.stopLoadMore();
                        // onLoadMore advanced the page before this request, so it is stepped back
                        // and the next pull retries the same page. A refresh is already at page 1
                        // and stays there.
                        if (mPage > 1) {
                            mPage--;
                        }
                        if (error instanceof NetworkError) {
                            ToastUtils.showShort("请检查网络是否正确");
                        }
                    }
                });
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void notifySelectChanged() {
        // The adapter calls this through updateNotify after the user toggles a row. The header
        // shows the select-all label unless every row is checked.
        if (mAdapter.getCheckNumbers() < mAdapter.getCount()) {
            cancelBtn.setText("全选");
        } else {
            cancelBtn.setText("取消全选");
        }
    }

    @Override
    public void onRefresh() {
        // The timestamp is saved before the connectivity check, so even an offline pull updates
        // the displayed refresh time.
        mRefreshTime = getStringByFormat(System.currentTimeMillis());
        SharedPreferencesHelper.getEditor().putString("clouddirmanager", mRefreshTime);
        SharedPreferencesHelper.getEditor().commit();
        if (!Tools.hasInternet(AlbumManagerActivity.this)) {
            ToastUtils.showShort("请检查网络是否正确");
            mDirList.stopRefresh();
            mDirList.setRefreshTime(mRefreshTime);
            return;
        } else {
            mPage = 1;
            getDirData(mRefresh);
        }
    }

    @Override
    public void onLoadMore() {
        if (!Tools.hasInternet(AlbumManagerActivity.this)) {
            ToastUtils.showShort("请检查网络是否正确");
            mDirList.stopLoadMore();
            return;
        } else {
            // With total 10 and all 10 rows loaded from page 1, no request is made. Otherwise the
            // page advances and the next page is fetched.
            if (mTotal == mDataList.size()) {
                ToastUtils.showShort("没有更多数据了");
                mDirList.stopLoadMore();
                return;
            }
            mPage++;
            getDirData(mLoad);
        }
    }

    @Override
    public void onStartMove() {

    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss". It returns an empty string if
     * formatting throws.
     */
    public String getStringByFormat(long milliseconds) {
        String thisDateTime = "";
        try {

            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            thisDateTime = mSimpleDateFormat.format(milliseconds);
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return thisDateTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_upload_select_dir:
                if (Tools.hasInternet(this)) {
                    uploadSelectDir();
                } else {
                    ToastUtils.showShort("请连接网络后重试");
                }
                break;
            case R.id.right_txt:
                selectAll();
                break;
        }
    }

    private void selectAll() {
        // Checks every row when at least one is unchecked, and clears all checks otherwise. The
        // button label is flipped to match.
        if (mAdapter.getCheckNumbers() < mAdapter.getCount()) {
            mAdapter.selectAll();
            cancelBtn.setText("取消全选");

        } else {
            mAdapter.cancelSelectAll();
            cancelBtn.setText("全选");
        }
    }

    private void uploadSelectDir() {
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("c", "appphotolist");
        params.put("m", "dirselect");
        // The adapter supplies the selected directory ids as the dirs parameter.
        params.put("dirs", mAdapter.getSelectFids());
        final String url = AppConstants.DISK_ALBUM_MANAGER_SELECT + "?" + LetvSign.signForParams(params, this);
        JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optInt yields 0 when "data" is absent. The value is handed back to
                            // the calling activity under the "data" extra.
                            int data = response.optInt("data");
                            Intent intent = new Intent();
                            intent.putExtra("data", data);
                            setResult(2, intent);
                            finish();
                        } catch (Exception e) {
                            MLog.e("error", e.getMessage(), e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        DiskApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Handles a directory-list page. The type tag chooses between replacing and appending rows.
     */
    private class ResponseListener implements Response.Listener<JSONObject> {
        private String type;

        public ResponseListener(String type) {
            super();
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Both indicators are stopped because the listener cannot tell whether a refresh or a
            // load-more started the request.
            mDirList.stopRefresh();
            mDirList.stopLoadMore();
            mDirList.setRefreshTime(mRefreshTime);
            try {
                JSONObject data = response.optJSONObject("data");
                mTotal = data.optInt("total");
                JSONArray dataList = data.optJSONArray("list");
                // Rows are cleared only for a refresh that returned at least one item. A refresh
                // returning 3 items replaces the 10 shown, while an empty refresh leaves the old
                // rows in place.
                if (dataList != null && dataList.length() > 0 && mRefresh.equalsIgnoreCase(type)) {
                    mDataList.clear();
                    mAdapter.clearCheckList();
                }
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject obj = dataList.optJSONObject(i);
                    AlbumDirManagerItem item = AlbumDirManagerItem.pares(obj);
                    mDataList.add(item);
                    // Rows the server marks with checked "1" are added to the adapter's checked
                    // set, so the server-side selection appears pre-checked.
                    if ("1".equalsIgnoreCase(item.getChecked())) {
                        mAdapter.addItemToList(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
                setSelectNumbers(String.valueOf(mAdapter.getCheckNumbers()));
                if (mAdapter.getCheckNumbers() == mDataList.size()) {
                    cancelBtn.setText("取消全选");
                } else {
                    cancelBtn.setText("全选");
                }
                // Load-more stays enabled while fewer rows are loaded than the total. With total
                // 25, it is on after page 1 (10 rows) and off after page 3 (25 rows).
                if (mDataList.isEmpty() || mTotal == mAdapter.getCount()) {
                    mDirList.setPullLoadEnable(false, 0);
                } else {
                    mDirList.setPullLoadEnable(true, 0);
                }
            } catch (Exception e) {
                MLog.e("error", e.getMessage(), e);
                int errorCode = response.optInt("errorCode");
                if (errorCode != 0) {
                    if (mPage > 1) {
                        mPage--;
                    }
                }
            }
        }
    }

    public void setSelectNumbers(String number) {
        // A count of "0" hides the badge. Any other count is shown.
        if ("0".equalsIgnoreCase(number)) {
            mNumbers.setText(number);
			mNumbers.setVisibility(View.GONE);
        } else {
            mNumbers.setText(number);
			mNumbers.setVisibility(View.VISIBLE);
        }

    }
}
