package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.SearchHotwords;
import com.letv.android.sdk.parser.SearchHotwordsParse;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取搜索热词
 */
public class GetHotWords extends AsyncTask<SearchHotwords, Integer, SearchHotwords> {
	public SearchSuggestResult mOnResult = null;
	public String results;
	private int num;
	
	public GetHotWords(String text, int num) {
		super();
		this.num = num;
	}

	public interface SearchSuggestResult {
		String OnResultCallback(final SearchHotwords result);
	}
	
	@Override
	protected void onPostExecute(final SearchHotwords result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	public boolean todo(final SearchSuggestResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected SearchHotwords doInBackground(SearchHotwords... arg0) {
		// ""+num converts the count to text, so 10 becomes "10".
		LetvDataHull<SearchHotwords> hull = LetvHttpApi.requestHotWords(0, ""+num, new SearchHotwordsParse());
		SearchHotwords mSearchHotwords = hull.getDataEntity();
		return mSearchHotwords;
	}

}
