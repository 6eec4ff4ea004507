package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveBookProgramList;
import com.letv.android.sdk.parser.LiveBookProgramListParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取预约直播列表接口
 */
public class GetBookLiveList extends AsyncTask<LiveBookProgramList, Integer, LiveBookProgramList> {
	public LiveBookProgramListResult mOnResult = null;
	public String results;
	
	public interface LiveBookProgramListResult {
		String OnResultCallback(final LiveBookProgramList result);
	}
	String dev_id;
	
	public GetBookLiveList(String dev_id) {
		super();
		this.dev_id = dev_id;
	}
	
	@Override
	protected void onPostExecute(final LiveBookProgramList result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	/**
	 * Call this once per instance: AsyncTask rejects a second execute, so a refresh needs a fresh
	 * GetBookLiveList.
	 */
	public boolean todo(final LiveBookProgramListResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected LiveBookProgramList doInBackground(LiveBookProgramList... arg0) {
		LetvDataHull<LiveBookProgramList> hull = LetvHttpApi.requestBookLiveList(0, dev_id, new LiveBookProgramListParser());
		LiveBookProgramList mLiveBookProgramList = hull.getDataEntity();
		return mLiveBookProgramList;
	}
}
