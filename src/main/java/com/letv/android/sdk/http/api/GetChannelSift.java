package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.SubChannelTypes;
import com.letv.android.sdk.parser.SubChannelTypesParse;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取频道筛选条件
 */
public class GetChannelSift extends AsyncTask<SubChannelTypes, Integer, SubChannelTypes> {
	public String markId;
	public SubChannelTypesResult mOnResult = null;
	public String results;
	
	public GetChannelSift(String markId) {
		super();
		this.markId = markId;
	}

	public interface SubChannelTypesResult {
		String OnResultCallback(final SubChannelTypes result);
	}
	
	@Override
	protected void onPostExecute(final SubChannelTypes result) {
		// With no callback set, the fetched result is dropped and results stays null.
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final SubChannelTypesResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected SubChannelTypes doInBackground(SubChannelTypes... arg0) {
		LetvDataHull<SubChannelTypes> hull = LetvHttpApi.requestChannelSift(0, markId, new SubChannelTypesParse());
		SubChannelTypes mSubChannelTypes = hull.getDataEntity();
		return mSubChannelTypes;
	}

}
