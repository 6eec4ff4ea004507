package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveChannelInfo;
import com.letv.android.sdk.parser.LiveChannelInfoParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取直播频道信息
 */
public class GetLiveChannelInfo extends AsyncTask<LiveChannelInfo, Integer, LiveChannelInfo> {
    public LiveChannelInfoResult mOnResult = null;
    public String results;

    public interface LiveChannelInfoResult {
        String OnResultCallback(final LiveChannelInfo result);
    }

    String id_code;

    public GetLiveChannelInfo(String id_code) {
        super();
        this.id_code = id_code;
    }

    @Override
    protected void onPostExecute(final LiveChannelInfo result) {
        // Skipped when no callback was set, in which case results stays null.
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    /**
     * Returns false before the request runs. The channel info is delivered through the callback on
     * the main thread.
     */
    public boolean todo(final LiveChannelInfoResult mOnResult) {
        this.mOnResult = mOnResult;
        execute();
        return false;
    }

    @Override
    protected LiveChannelInfo doInBackground(LiveChannelInfo... arg0) {
        // id_code is forwarded exactly as given, so a null code reaches the request unchanged.
        LetvDataHull<LiveChannelInfo> hull = LetvHttpApi.requestLiveChannelInfo(0, id_code,
                new LiveChannelInfoParser());
        LiveChannelInfo mLiveChannelInfo = hull.getDataEntity();
        return mLiveChannelInfo;
    }
}
