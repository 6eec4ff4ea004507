/*
 * Copies one channel's ten string fields into a new LiveChannel: name, icons, URLs, code, and the
 * current and next program names and times.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveChannelList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelParse extends LetvMobileParser<LiveChannelList.LiveChannel>{

	@Override
	public LiveChannelList.LiveChannel parse(JSONObject data) throws JSONException {
		LiveChannelList.LiveChannel liveChannel = new LiveChannelList.LiveChannel();
		liveChannel.setName(getString(data, "name"));
		liveChannel.setIcon(getString(data, "icon"));
		liveChannel.setUrl(getString(data, "url"));
		liveChannel.setUrl_350(getString(data, "url_350"));
		liveChannel.setCode(getString(data, "code"));
		liveChannel.setIcon_1(getString(data, "icon_1"));
		liveChannel.setProgramName(getString(data, "programName"));
		liveChannel.setPlay_time(getString(data, "play_time"));
		liveChannel.setNext_programName(getString(data, "next_programName"));
		liveChannel.setNext_play_time(getString(data, "next_play_time"));
		return liveChannel;
	}

}
