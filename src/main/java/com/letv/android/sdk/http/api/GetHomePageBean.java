package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.HomePageBean;
import com.letv.android.sdk.parser.HomePageBeanParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 利用AsyncTask异步方式去获取我的首页，推荐页数据
 */
public class GetHomePageBean extends AsyncTask<HomePageBean, Integer, HomePageBean> {
	public HomePageBeanResult mOnResult = null;
	public String results;
	
	public interface HomePageBeanResult {
		String OnResultCallback(final HomePageBean result);
	}
	
	@Override
	protected void onPostExecute(final HomePageBean result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	/**
	 * Starts the task once and returns false before any data exists. Read results only after the
	 * callback has run.
	 */
	public boolean todo(final HomePageBeanResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected HomePageBean doInBackground(HomePageBean... arg0) {
		// The second argument is always null here, so every run asks for the same home page data.
		LetvDataHull<HomePageBean> hull = LetvHttpApi.requestHomePage(0, null, new HomePageBeanParser());
		HomePageBean mHomePageBean = hull.getDataEntity();
		return mHomePageBean;
	}

}
