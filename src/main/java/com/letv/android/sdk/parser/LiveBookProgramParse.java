/*
 * Copies the channel name, program name, play time and code strings of one booking entry into a
 * new LiveBookProgram. LiveBookProgramListParser calls it once per array element.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveBookProgramList.LiveBookProgram;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBookProgramParse extends LetvMobileParser<LiveBookProgram>{
	
	@Override
	public LiveBookProgram parse(JSONObject data) throws JSONException {
		LiveBookProgram liveBookProgram = new LiveBookProgram();
		
		liveBookProgram.setChannelName(getString(data, "channelName"));
		liveBookProgram.setProgramName(getString(data, "programName"));
		liveBookProgram.setPlay_time(getString(data, "play_time"));
		liveBookProgram.setCode(getString(data, "code"));
		
		return liveBookProgram;
	}
}
