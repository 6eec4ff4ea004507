/*
 * Builds a LiveEpgInfo from the "epginfo" object, the "data" program array and the optional
 * "bookinfo" total. When the week day is "0", programs are trimmed to the one now playing and
 * those after it. Otherwise every program is kept.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveEpgInfo;
import com.letv.android.sdk.bean.LiveEpgProgram;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveEpgInfoParser extends LetvMobileParser<LiveEpgInfo> {

	@Override
	public LiveEpgInfo parse(JSONObject data) throws JSONException {
		// Index of the program now playing. It starts at 1000 so that, before a playing entry is
		// seen, the i > jjj test fails for the first thousand entries.
		int jjj=1000;
		LiveEpgInfo mLiveEpgInfo = new LiveEpgInfo();
		JSONObject jsonEpginfo = getJSONObject(data, "epginfo");

		if (jsonEpginfo != null) {
			mLiveEpgInfo.setDate(getString(jsonEpginfo, "date"));
			mLiveEpgInfo.setWeek_day(getString(jsonEpginfo, "week_day"));
		}
		boolean isToday = false;
		// A week day of "0" marks the schedule as today's.
		if(mLiveEpgInfo.getWeek_day().equals(String.valueOf(0))){
			isToday = true;
		}
		JSONArray jsonArray = getJSONArray(data, "data");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// For today, keep only the program now playing and the ones after it
				if(isToday){
					LiveEpgProgram program = new LiveEpgProgramParse().parse(getJSONObject(jsonArray, i));
					// For example, with isplay flags 0,0,1,0,0, index 2 sets jjj to 2 and is
					// added, indexes 3 and 4 follow, and indexes 0 and 1 are dropped.
					if(program.getIsplay().equals("1")){
						jjj = i;
						mLiveEpgInfo.getLiveEpgPrograms().add(program);
					}else if(i > jjj){
						mLiveEpgInfo.getLiveEpgPrograms().add(program);
					}
				}else{
					mLiveEpgInfo.getLiveEpgPrograms().add(new LiveEpgProgramParse().parse(getJSONObject(jsonArray, i)));
				}
			}
		}

		if (has(data, "bookinfo")) {
			JSONObject jsonBookinfo = getJSONObject(data, "bookinfo");
			// The total is set only when the epginfo object was also present, even if bookinfo
			// exists.
			if (jsonEpginfo != null) {
				mLiveEpgInfo.setTotal(getInt(jsonBookinfo, "total"));
			}

		}
		return mLiveEpgInfo;
	}
}
