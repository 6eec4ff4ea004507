/*
 * Copies seven string fields of one currently playing entry into a new LivePlayingProgram: channel
 * name, both URL variants, icon, code, program name and play time.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LivePlayingProgramList;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayingProgramParse extends LetvMobileParser<LivePlayingProgramList.LivePlayingProgram>{

	@Override
	public LivePlayingProgramList.LivePlayingProgram parse(JSONObject data) throws JSONException {
		LivePlayingProgramList.LivePlayingProgram livePlayingProgram = new LivePlayingProgramList.LivePlayingProgram();
		livePlayingProgram.setChannelName(getString(data, "channelName"));
		livePlayingProgram.setUrl(getString(data, "url"));
		livePlayingProgram.setUrl_350(getString(data, "url_350"));
		livePlayingProgram.setIcon(getString(data, "icon"));
		livePlayingProgram.setCode(getString(data, "code"));
		livePlayingProgram.setProgramName(getString(data, "programName"));
		livePlayingProgram.setPlay_time(getString(data, "play_time"));

		
		return livePlayingProgram;
	}
	
}
