/*
 * Reads the "booklivelist" array and parses each element with a fresh LiveBookProgramParse into
 * the list. It then reads "bookliveStatus", which is set even when the array is absent, in which
 * case the list stays empty.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveBookProgramList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBookProgramListParser extends LetvMobileParser<LiveBookProgramList>{
	@Override
	public LiveBookProgramList parse(JSONObject data) throws JSONException {

		JSONArray jsonArray = getJSONArray(data, "booklivelist");
		LiveBookProgramList list = new LiveBookProgramList();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new LiveBookProgramParse().parse(getJSONObject(
						jsonArray, i)));
			}
		}
		list.setBookliveStatus(getString(data, "bookliveStatus"));
		return list;
	}
}
