package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.RecommData;
import com.letv.android.sdk.parser.RecommendDataParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取相关推荐列表
 */
public class GetRecommData extends AsyncTask<RecommData, Integer, RecommData> {
	public ChannelListResult mOnResult = null;
	public String results;
	public String exchid;  
	public int page ;
	public int pagesize ;
	public  String markid;
	
	
	public GetRecommData(String exchid, int page, int pagesize, String markid) {
		super();
		this.exchid = exchid;
		this.page = page;
		this.pagesize = pagesize;
		this.markid = markid;
	}

	public interface ChannelListResult {
		String OnResultCallback(final RecommData result);
	}
	
	@Override
	protected void onPostExecute(final RecommData result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final ChannelListResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected RecommData doInBackground(RecommData... arg0) {
		// Unlike the other requests here, the parser is passed before the query values.
		LetvDataHull<RecommData> hull = LetvHttpApi.requestRecommData(0, new RecommendDataParser(), exchid ,page, pagesize, markid);
		RecommData mRecommData = hull.getDataEntity();
		return mRecommData;
	}

}
