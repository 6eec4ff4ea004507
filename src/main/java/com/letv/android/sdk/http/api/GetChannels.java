package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.ChannelList;
import com.letv.android.sdk.parser.ChannelsParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取分类大字段，比如电影电视剧等
 */
public class GetChannels extends AsyncTask<ChannelList, Integer, ChannelList> {
	public ChannelListResult mOnResult = null;
	public String results;
	
	public interface ChannelListResult {
		String OnResultCallback(final ChannelList result);
	}
	
	@Override
	protected void onPostExecute(final ChannelList result) {
		if (mOnResult != null) {
			// Skipped when no callback was registered, which leaves results null.
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final ChannelListResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected ChannelList doInBackground(ChannelList... arg0) {
		LetvDataHull<ChannelList> hull = LetvHttpApi.requestChannels(0, new ChannelsParser());
		ChannelList mChannelList = hull.getDataEntity();
		return mChannelList;
	}
}
