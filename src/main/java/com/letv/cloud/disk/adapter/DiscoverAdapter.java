/*
 * Lists shared items with a title and an action button that either plays a saved video or first
 * saves the item to the user's cloud disk. getView binds a fresh DealClickListener to each row's
 * button, so the listener captures that row's item. An unsaved item goes through saveFileItem,
 * which builds a signed request and enqueues it on the application's Volley queue.
 * SaveResponseListener then stores the new fid returned in data, marks the item saved and starts
 * playback for MOV items, so a later click plays directly. The progress bar shown after enqueueing
 * is hidden by both the response listener and errorListener.
 */
package com.letv.cloud.disk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.ShareItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.PlayUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverAdapter extends BaseAdapter {
    private TreeSet<Integer> saveSet = new TreeSet<Integer>();
    /** 所有分享文件列表 */
    private List<ShareItem> mFileList;
    private BaseActivity mContext;

    public DiscoverAdapter(List<ShareItem> mFileList, BaseActivity context) {
        this.mFileList = mFileList;
        this.mContext = context;
    }

    /**
     * A null list is ignored and the current data is kept.
     */
    public void updateData(List<ShareItem> mFileList) {
        if (null != mFileList) {
            this.mFileList = mFileList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShareItem mFileItem = mFileList.get(position);
        ViewHold hold;
        View view;
        if (null == convertView) {
            hold = new ViewHold();
            view = View.inflate(mContext, R.layout.discover_list_item, null);
            hold.mTextView = (TextView) view.findViewById(R.id.tv_discover_title);
            hold.mImageView = (ImageView) view.findViewById(R.id.iv_discover_save);
            view.setTag(hold);
        } else {
            view = convertView;
            hold = (ViewHold) view.getTag();
        }
        // The listener is recreated on every bind because a recycled row gets a different item and
        // position.
        hold.mImageView.setOnClickListener(new DealClickListener(hold.mImageView, mFileItem, position));
        if (!TextUtils.isEmpty(mFileItem.getSname())) {
            hold.mTextView.setText(mFileItem.getSname().trim());
        }
        return view;
    }

    private void saveFileItem(final ShareItem mFileItem, final ImageView mImageView, int pos) {
        // Without a connection only a toast is shown and nothing is sent.
        if (!Tools.hasInternet(mContext)) {
            ToastUtils.showShort(R.string.network_error);
        } else {
            String mFileList = "";
            // A JSONException leaves the string empty, which leads to the save_share_list_error1
            // toast below.
            try {
                mFileList = getFileList(mFileItem);
            } catch (JSONException e) {
                MLog.e("error", e.getMessage(), e);
            }
            // The JSON string only decides whether a request is sent; it is not among the request
            // parameters.
            if (!TextUtils.isEmpty(mFileList)) {
                mContext.checkInternet();
                Map<String, String> params = new HashMap<String, String>();
                String token = LoginUtils.getInstance().getSSoTk();
                String versionName = Tools.getAPPVersion(mContext);
                String channel = Tools.getChannel(mContext);
                // sso_tk carries the login token, fid takes the item's fids value while fuid takes
                // its uid, and version_code is filled with the app version name.
                params.put("sso_tk", token);
                params.put("fid", mFileItem.getFids());
                params.put("version_code", versionName);
                params.put("channel", channel);
                params.put("platform", "android");
                params.put("code", mFileItem.getCode());
                params.put("fuid", mFileItem.getUid());
                // The signed result of the parameter map is appended after the question mark as
                // the query string.
                String mSaveUrl = AppConstants.DISK_DISCOVER_SAVE_URL + "?"
                        + LetvSign.signForParams(params, mContext);
                // Success goes to a SaveResponseListener bound to this item and button, and
                // failures go to errorListener.
                JsonObjectRequest mListRequest = new JsonObjectRequest(0, mSaveUrl, null,
                        new SaveResponseListener(mFileItem, mImageView, pos), errorListener);
                DiskApplication.getInstance().addToRequestQueue(mListRequest);
                mContext.showProgressBar();
            } else {
                ToastUtils.showShort(R.string.save_share_list_error1);
            }
        }
    }

    /**
     * Returns a one-element JSON array, so id 12 and uid 34 give [{"fid":"12","uid":"34"}]. A null
     * item gives an empty string.
     */
    private String getFileList(ShareItem mFileItem) throws JSONException {
        String fileList = "";
        if (null != mFileItem) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String jFid = mFileItem.getId();
            String jUid = mFileItem.getUid();
            jsonObject.put("fid", jFid);
            jsonObject.put("uid", jUid);
            jsonArray.put(jsonObject);
            fileList = jsonArray.toString();
        }
        return fileList;
    }

    /**
     * Creates an empty list on the first call if none was set, and returns the adapter's own list
     * rather than a copy.
     */
    public List<ShareItem> getFileList() {
        if (null == mFileList) {
            mFileList = new ArrayList<ShareItem>();
        }
        return this.mFileList;
    }

    private class SaveResponseListener implements Response.Listener<JSONObject> {
        private ImageView mImageView;
        private int pos;
        private ShareItem mFileItem;

        public SaveResponseListener(ShareItem mFileItem, ImageView mImageView,
                int pos) {
            this.mImageView = mImageView;
            this.pos = pos;
            this.mFileItem = mFileItem;
        }

        @Override
        public void onResponse(JSONObject response) {
            mContext.hideProgressBar();
            // A missing errorCode reads as -1, so only an explicit 0 with a non-empty data array
            // counts as success.
            int errorCode = response.optInt("errorCode", -1);
            response.optString("message");
            JSONArray jsonData = response.optJSONArray("data");
            if (errorCode == 0 && null != jsonData && jsonData.length() > 0) {
                // 保存成功
                mImageView.setTag("play");
                // The first element of data becomes the item's fids, which playVideo receives
                // below and on later clicks.
                mFileItem.setFids(jsonData.optString(0));
                mFileItem.setSave(true);
                // The saved-to-disk toast appears only on the first successful save. The flag
                // reads as true when absent and is then written as false.
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click", true)) {
                    ToastUtils.showShort("已保存到云盘");
                    SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                    SharedPreferencesHelper.getEditor().commit();
                }
                if ("MOV".equals(mFileItem.getCategory())) {
                    PlayUtils.playVideo(mContext, mFileItem.getFids(),
                            mFileItem.getSname());
                } else {
                    ToastUtils.showShort(R.string.discover_load_error2);
                }
            } else {
                // 保存失败
                ErrorCodeManager.httpResponseManage(mContext, errorCode, 23);
                // A failure also clears the flag, so the first-save toast is not shown after any
                // earlier failure.
                if (SharedPreferencesHelper.getSharedPreferences().getBoolean("first_time_click", true)) {
                    SharedPreferencesHelper.getEditor().putBoolean("first_time_click", false);
                    SharedPreferencesHelper.getEditor().commit();
                }
                // This toast follows the error-code handling on every failure, whatever the code.
                ToastUtils.showShort("视频正在处理中");
            }
        }
    }

    private class DealClickListener implements View.OnClickListener {
        private ImageView mImageView;
        private ShareItem mFileItem;
        private int pos;

        public DealClickListener(ImageView mImageView, ShareItem mFileItem,
                int pos) {
            this.mImageView = mImageView;
            this.mFileItem = mFileItem;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Once an item is saved, clicks never send another request, and non-MOV items only get
            // a toast.
            if (mFileItem.isSave()) {
                if ("MOV".equals(mFileItem.getCategory())) {
                    PlayUtils.playVideo(mContext, mFileItem.getFids(),
                            mFileItem.getSname());
                } else {
                    ToastUtils.showShort(R.string.discover_load_error2);
                }
            } else {
                saveFileItem(mFileItem, mImageView, pos);
            }
        }
    }

    /**
     * Shared by every save request, it only hides the progress bar, with no toast or state change.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mContext.hideProgressBar();
        }
    };

    class ViewHold{
        public TextView mTextView;
        public ImageView mImageView;
    }
}
