/*
 * Parses the "data" array into a LivePlayingProgramList, using a new LivePlayingProgramParse for
 * each element.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LivePlayingProgramList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayingProgramListParser extends LetvMobileParser<LivePlayingProgramList>{
	@Override
	public LivePlayingProgramList parse(JSONObject data) throws JSONException {
		JSONArray jsonArray = getJSONArray(data, "data");
		// Returned as null when the array is absent. An empty array gives an empty list.
		LivePlayingProgramList livePlayingProgramList = null;
		if (jsonArray != null) {
			livePlayingProgramList = new LivePlayingProgramList();
			for (int i = 0; i < jsonArray.length(); i++) {
				livePlayingProgramList.add(new LivePlayingProgramParse()
						.parse(getJSONObject(jsonArray, i)));
			}
		}
		return livePlayingProgramList;
	}

}
