package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveChannelList;
import com.letv.android.sdk.parser.LiveChannelListParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取直播列表
 */
public class GetLiveChannelList extends AsyncTask<LiveChannelList, Integer, LiveChannelList> {
    public LiveChannelListResult mOnResult = null;
    public String results;

    public interface LiveChannelListResult {
        String OnResultCallback(final LiveChannelList result);
    }

    @Override
    protected void onPostExecute(final LiveChannelList result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(final LiveChannelListResult mOnResult) {
        this.mOnResult = mOnResult;
        execute();
        // Always false, and returned before the download finishes; read the outcome from the
        // callback, or from results once it has run.
        return false;
    }

    @Override
    protected LiveChannelList doInBackground(LiveChannelList... arg0) {
        LetvDataHull<LiveChannelList> hull = LetvHttpApi.requestLiveChannels(0, new LiveChannelListParser());
        LiveChannelList mLiveChannelList = hull.getDataEntity();
        return mLiveChannelList;
    }
}
