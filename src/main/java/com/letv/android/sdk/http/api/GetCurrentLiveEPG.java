package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LivePlayingProgramList;
import com.letv.android.sdk.parser.LivePlayingProgramListParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取当前电视直播频道EPG节目单接口
 */
public class GetCurrentLiveEPG extends AsyncTask<LivePlayingProgramList, Integer, LivePlayingProgramList> {
	public LivePlayingProgramListResult mOnResult = null;
	public String results;
	
	public interface LivePlayingProgramListResult {
		String OnResultCallback(final LivePlayingProgramList result);
	}
	String dev_id;
	String pid;
	public GetCurrentLiveEPG(String dev_id, String pid) {
		super();
		this.dev_id = dev_id;
		this.pid = pid;
	}
	@Override
	protected void onPostExecute(final LivePlayingProgramList result) {
		// With no listener set, the task still runs but the fetched list is discarded.
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	/**
	 * Returns false immediately. The program list comes later through the callback on the main
	 * thread, and its return value lands in results.
	 */
	public boolean todo(final LivePlayingProgramListResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected LivePlayingProgramList doInBackground(LivePlayingProgramList... arg0) {
		LetvDataHull<LivePlayingProgramList> hull = LetvHttpApi.requestCurrentLiveEPG(0, new LivePlayingProgramListParser());
		LivePlayingProgramList mLivePlayingProgramList = hull.getDataEntity();
		return mLivePlayingProgramList;
	}

}
