/*
 * Wraps the "result" string of the response in a new LiveResultInfo.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveResultParser extends LetvMobileParser<LiveResultInfo> {

	@Override
	public LiveResultInfo parse(JSONObject data) throws JSONException {
		LiveResultInfo liveResultInfo = new LiveResultInfo();
		liveResultInfo.setResult(getString(data, "result"));
		return liveResultInfo;
	}

}
