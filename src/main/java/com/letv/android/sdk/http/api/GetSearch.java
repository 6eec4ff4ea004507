package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.SearchResultInfo;
import com.letv.android.sdk.parser.SearchResultParser;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取搜索结果集
 */
public class GetSearch extends AsyncTask<SearchResultInfo, Integer, SearchResultInfo> {
	public SearchResultInfoResult mOnResult = null;
	public String results;
	private String keyWord;
	private int startPos;
	private int channelId;
	private int num;
	
	public GetSearch(String keyWord, int channelId, int startPos, int num) {
		super();
		this.keyWord = keyWord;
		this.channelId = channelId;
		this.startPos = startPos;
		this.num = num;
	}

	public interface SearchResultInfoResult {
		String OnResultCallback(final SearchResultInfo result);
	}
	
	@Override
	protected void onPostExecute(final SearchResultInfo result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final SearchResultInfoResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected SearchResultInfo doInBackground(SearchResultInfo... arg0) {
		// The request takes keyword, channel, a fixed "0", start and count, so channelId 5,
		// startPos 20 and num 10 go out as "5", "0", "20", "10".
		LetvDataHull<SearchResultInfo> hull = LetvHttpApi.requestSearch(0, keyWord, ""+channelId, "0", ""+startPos, ""+num, new SearchResultParser());
		SearchResultInfo mSearchResultInfo = hull.getDataEntity();
		return mSearchResultInfo;
	}

}
