package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.HomeBottomRecommend;
import com.letv.android.sdk.parser.HomeBottomRecommendParser;

public class GetVRSAlbumInfo extends AsyncTask<HomeBottomRecommend, Integer, HomeBottomRecommend> {

    public HomeBottomRecommendResult mOnResult = null;
    public String results;

    @Override
    protected void onPostExecute(HomeBottomRecommend result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(HomeBottomRecommendResult mOnResult) {
        this.mOnResult = mOnResult;
        this.execute();
        // Returns false in every case, so the result tells the caller nothing about the request.
        return false;
    }

    @Override
    protected HomeBottomRecommend doInBackground(HomeBottomRecommend... params) {
        return (HomeBottomRecommend) LetvHttpApi.requestHomeBottonRecommend(0, "0", new HomeBottomRecommendParser()).getDataEntity();
    }

    public interface HomeBottomRecommendResult {

        public String OnResultCallback(HomeBottomRecommend loader);
    }

}
