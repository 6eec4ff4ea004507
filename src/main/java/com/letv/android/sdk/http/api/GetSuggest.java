package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.SearchSuggest;
import com.letv.android.sdk.parser.SearchSuggestParse;
import com.letv.http.bean.LetvDataHull;

/**
 * 获取搜索建议
 */
public class GetSuggest extends AsyncTask<SearchSuggest, Integer, SearchSuggest> {
	public SearchSuggestResult mOnResult = null;
	public String results;
	private String text;
	private int num;
	
	public GetSuggest(String text, int num) {
		super();
		this.text = text;
		this.num = num;
	}

	public interface SearchSuggestResult {
		String OnResultCallback(final SearchSuggest result);
	}
	
	@Override
	protected void onPostExecute(final SearchSuggest result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}
	
	/**
	 * Each new query text needs its own GetSuggest instance, since an AsyncTask cannot be executed
	 * twice.
	 */
	public boolean todo(final SearchSuggestResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		return false;
	}

	@Override
	protected SearchSuggest doInBackground(SearchSuggest... arg0) {
		LetvDataHull<SearchSuggest> hull = LetvHttpApi.requestSuggest(0, text, ""+num, new SearchSuggestParse());
		SearchSuggest mSearchSuggest = hull.getDataEntity();
		return mSearchSuggest;
	}

}
