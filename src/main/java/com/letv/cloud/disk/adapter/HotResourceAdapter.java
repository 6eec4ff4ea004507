/*
 * Lists hot resource groups, each with a poster, name, video count and introduction. addGroup
 * sends a signed GET request to join the group at a position. On success its ResponseListener
 * marks that group as joined in memory, rebinds, and mirrors the flag into the cached "hotlist"
 * JSON on the supplied Executor. When the server answers with one of the codes in mECode, the
 * group is removed from the list instead. Error responses reach a listener with an empty body.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.MovieGroup;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotResourceAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<MovieGroup> mList = null;
    private DisplayImageOptions options;
    private ACache mCache = null;
    private Executor mExecutor = null;
    /**
     * Error codes after which the group is dropped from the list. Arrays.binarySearch needs them
     * sorted ascending, so keep any new codes in order.
     */
    private int[] mECode = {100006, 100007, 100008};

    public HotResourceAdapter(Context con, ArrayList<MovieGroup> list, Executor executor) {
        mContext = con;
        mList = list;
        mExecutor = executor;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.movie_user)
                .showImageForEmptyUri(R.drawable.movie_user)
                .showImageOnFail(R.drawable.movie_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Cache shared with the response listener, which rewrites the "hotlist" entry there.
        mCache = ACache.get(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.hot_res_item, null);
            holder.mPost = (ImageView) view.findViewById(R.id.iv_hot_res_post);
            holder.mTitle = (TextView) view.findViewById(R.id.tv_hot_res_title);
            holder.mAmount = (TextView) view.findViewById(R.id.tv_hot_res_amount);
            holder.mIntroduce = (TextView) view.findViewById(R.id.tv_hot_res_introduce);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (mList == null && mList.isEmpty()) {
            return view;
        }
        holder.mTitle.setText(mList.get(position).getGroupName());
        // The count is followed by a fixed Chinese suffix meaning videos.
        holder.mAmount.setText(mList.get(position).getFileCount() + "部视频");
        holder.mIntroduce.setText(mList.get(position).getIntroduc());
        // Missing or failed covers fall back to movie_user, per the options above.
        ImageLoader.getInstance().displayImage(mList.get(position).getCoverUrl(),
                holder.mPost, options);
        return view;
    }

    class ViewHolder {
        private ImageView mPost;

        private TextView mTitle;

        private TextView mAmount;

        private TextView mIntroduce;
    }

    private void addGroup(final int position) {
        // Starts from the common parameters, then adds the group id of the item at position, the
        // login token, status "1", the platform and the current time in milliseconds. The signer's
        // result becomes the query string.
        Map<String, String> params = LetvSign.commonParams(mContext);
        params.put("group_id", String.valueOf(mList.get(position).getGroupId()));
        params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
        params.put("status", "1");
        params.put("platform", "android");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String sign = LetvSign.signForParams(params, mContext);
        String url = AppConstants.DISKADDGROUP + "?" + sign;
        // 0: GET
        JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                new ResponseListener(position), new ErrorResponseListener());
        // The request joins the application's shared queue; its outcome returns through the
        // listeners below, which hold the position captured here.
        DiskApplication.getInstance().addToRequestQueue(request);

    }

    private class ErrorResponseListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    private class ResponseListener implements Response.Listener<JSONObject> {
        /**
         * Index into mList at the time the request was sent; the same index is used for the cached
         * JSON array.
         */
        private int mPosition;

        public ResponseListener(int position) {
            mPosition = position;
        }

        @Override
        public void onResponse(JSONObject response) {
            response.optString("message");
            // optInt returns 0 when errorCode is absent or not numeric, which takes the success
            // branch.
            int errorCode = response.optInt("errorCode");
            if (errorCode == 0) {
                ToastUtils.showShort("已成功加入该资源群");
                // Updating the in-memory item first lets notifyDataSetChanged show the joined
                // state at once, before the cache write.
                mList.get(mPosition).setIsMem("1");
                notifyDataSetChanged();
                // The cached copy is rewritten on the executor, indexing the cached array by the
                // same position as mList. Any exception, such as an index beyond the cached array,
                // leaves the cache as it was.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray arrayData = mCache.getAsJSONArray("hotlist");
                        if (arrayData != null && arrayData.length() > 0) {
                            try {
                                arrayData.getJSONObject(mPosition).put("isMem", "1");
                                mCache.put("hotlist", arrayData);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

            } else if (Arrays.binarySearch(mECode, errorCode) >= 0) {
                // Only the in-memory list changes on this path; the cached "hotlist" is not
                // touched.
                mList.remove(mPosition);
                ToastUtils.showShort("该资源群已被删除");
                notifyDataSetChanged();
            }
        }
    }

}
