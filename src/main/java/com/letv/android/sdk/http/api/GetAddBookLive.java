package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.LiveResultInfo;
import com.letv.android.sdk.parser.LiveResultParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取预约直播项接口
 */
public class GetAddBookLive extends AsyncTask<LiveResultInfo, Integer, LiveResultInfo> {
	public LiveResultInfoResult mOnResult = null;
	public String results;
	
	public interface LiveResultInfoResult {
		String OnResultCallback(final LiveResultInfo result);
	}
	String dev_id;
	String play_time; 
	String p_name;
	String channel_code;
	
	public GetAddBookLive(String dev_id,String play_time,String p_name,String channel_code) {
		super();
		this.dev_id = dev_id;
		this.play_time = play_time;
		this.p_name = p_name;
		this.channel_code = channel_code;
	}
	
	@Override
	protected void onPostExecute(final LiveResultInfo result) {
		if (mOnResult != null) {
			// Runs on the main thread. The callback's return value is kept in results, which stays
			// null until this point.
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	/**
	 * Sets the callback, then starts the task. An AsyncTask instance runs only once, so a second
	 * call throws. Always returns false, before the booking request has finished.
	 */
	public boolean todo(final LiveResultInfoResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}
	
	@Override
	protected LiveResultInfo doInBackground(LiveResultInfo... arg0) {
		LetvDataHull<LiveResultInfo> hull = LetvHttpApi.requestAddBookLive(0, dev_id, play_time, p_name,channel_code, new LiveResultParser());
		LiveResultInfo mLiveResultInfo = hull.getDataEntity();
		return mLiveResultInfo;
	}
}
