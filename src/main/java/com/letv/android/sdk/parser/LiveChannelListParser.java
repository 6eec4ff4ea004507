/*
 * Parses the "data" array into a LiveChannelList, using a new LiveChannelParse for each element.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveChannelList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelListParser extends LetvMobileParser<LiveChannelList>{

	@Override
	public LiveChannelList parse(JSONObject data) throws JSONException {
		JSONArray jsonArray = getJSONArray(data, "data");
		// Stays null when the array is absent, so callers get null rather than an empty list. An
		// empty array still yields an empty list.
		LiveChannelList liveChannelList = null;
		if (jsonArray != null) {
			liveChannelList = new LiveChannelList();
			for (int i = 0; i < jsonArray.length(); i++) {
				liveChannelList.add(new LiveChannelParse().parse(getJSONObject(
						jsonArray, i)));
			}
		}
		return liveChannelList;
	}

}
