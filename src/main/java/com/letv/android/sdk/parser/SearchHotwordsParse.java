/*
 * Collects each "keyword" string from the "hotwords" array, in array order, into a SearchHotwords
 * list. It adds the "searchwords" string only when that key exists.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.SearchHotwords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotwordsParse extends LetvMobileParser<SearchHotwords> {

	@Override
	public SearchHotwords parse(JSONObject data) throws JSONException {
		JSONArray array = getJSONArray(data, "hotwords");
		SearchHotwords list = new SearchHotwords();
		for (int i = 0; i < array.length(); i++) {
			list.add(getString(getJSONObject(array, i), "keyword"));
		}
		if (has(data, "searchwords")) {
			list.setSearchwords(getString(data, "searchwords"));
		}
		return list;
	}

}
