package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveResultInfo;
import com.letv.android.sdk.parser.LiveResultParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 删除预约直播项接口
 */
public class GetDelBookLive extends AsyncTask<LiveResultInfo, Integer, LiveResultInfo> {
	public LiveResultInfoResult mOnResult = null;
	public String results;
	
	public interface LiveResultInfoResult {
		String OnResultCallback(final LiveResultInfo result);
	}
	String dev_id;
	String pid;
	public GetDelBookLive(String dev_id, String pid) {
		super();
		this.dev_id = dev_id;
		this.pid = pid;
	}
	@Override
	protected void onPostExecute(final LiveResultInfo result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	/**
	 * Gives back false straight away; whether the deletion worked shows only in the LiveResultInfo
	 * the callback receives.
	 */
	public boolean todo(final LiveResultInfoResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected LiveResultInfo doInBackground(LiveResultInfo... arg0) {
		LetvDataHull<LiveResultInfo> hull = LetvHttpApi.requestDelBookLive(0, dev_id, pid, new LiveResultParser());
		LiveResultInfo mLiveResultInfo = hull.getDataEntity();
		return mLiveResultInfo;
	}

}
