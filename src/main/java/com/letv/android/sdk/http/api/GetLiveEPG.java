package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveEpgInfo;
import com.letv.android.sdk.parser.LiveEpgInfoParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取电视直播频道EPG节目单
 */
public class GetLiveEPG extends AsyncTask<LiveEpgInfo, Integer, LiveEpgInfo> {
    public LiveEpgInfoResult mOnResult = null;
    public String results;

    public interface LiveEpgInfoResult {
        String OnResultCallback(final LiveEpgInfo result);
    }

    private String liveid;// 电视台ID
    private String showDay;// 节目单日期
    private String device_id;

    /**
     * Argument order matches the request (liveid, showDay, device_id), and all three are passed
     * through as strings with no checks.
     */
    public GetLiveEPG(String liveid, String showDay, String device_id) {
        super();
        this.liveid = liveid;
        this.showDay = showDay;
        this.device_id = device_id;
    }

    @Override
    protected void onPostExecute(final LiveEpgInfo result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(final LiveEpgInfoResult mOnResult) {
        this.mOnResult = mOnResult;
        execute();
        return false;
    }

    @Override
    protected LiveEpgInfo doInBackground(LiveEpgInfo... arg0) {
        LetvDataHull<LiveEpgInfo> hull = LetvHttpApi.requestLiveEPG(0, liveid, showDay, device_id,
                new LiveEpgInfoParser());
        LiveEpgInfo mLiveEpgInfo = hull.getDataEntity();
        return mLiveEpgInfo;
    }

}
