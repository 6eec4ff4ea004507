/*
 * Copies the name, play time, is-playing flag and is-booked flag strings of one program object
 * into a new LiveEpgProgram.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveEpgProgram;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEpgProgramParse extends LetvMobileParser<LiveEpgProgram>{

	@Override
	public LiveEpgProgram parse(JSONObject data) throws JSONException {
		LiveEpgProgram liveEpgProgram = new LiveEpgProgram();
		liveEpgProgram.setName(getString(data, "name"));
		liveEpgProgram.setPlay_time(getString(data, "play_time"));
		liveEpgProgram.setIsplay(getString(data, "isplay"));
		liveEpgProgram.setIsbooked(getString(data, "isbooked"));
		
		return liveEpgProgram;
	}
}
