package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.HomeBottomRecommend;
import com.letv.android.sdk.parser.HomeBottomRecommendParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 利用AsyncTask异步方式去获取我的首页，推荐页数据
 */
public class GetLiveDateInfo extends AsyncTask<HomeBottomRecommend, Integer, HomeBottomRecommend> {
    public HomeBottomRecommendResult mOnResult = null;
    public String results;

    public interface HomeBottomRecommendResult {
        String OnResultCallback(final HomeBottomRecommend result);
    }

    @Override
    protected void onPostExecute(final HomeBottomRecommend result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    /**
     * Returns false at once. The result reaches the callback on the main thread.
     */
    public boolean todo(final HomeBottomRecommendResult mOnResult) {
        this.mOnResult = mOnResult;
        execute();
        return false;
    }

    @Override
    protected HomeBottomRecommend doInBackground(HomeBottomRecommend... arg0) {
        // Sends the same request and parser as GetHomeBottomRecommend with the fixed "0" argument,
        // so the result is a HomeBottomRecommend.
        LetvDataHull<HomeBottomRecommend> hull = LetvHttpApi.requestHomeBottonRecommend(0, "0",
                new HomeBottomRecommendParser());
        HomeBottomRecommend mHomeBottomRecommend = hull.getDataEntity();
        return mHomeBottomRecommend;
    }

}
