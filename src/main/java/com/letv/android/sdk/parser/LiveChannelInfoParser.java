/*
 * Builds a LiveChannelInfo from two optional sections, "program" and "channel". Each is checked
 * with has before it is read, so a missing section leaves that property unset on the result. The
 * program section yields a LiveEpgInfo with date and week day. The channel section yields a
 * LiveChannel.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.LiveChannelInfo;
import com.letv.android.sdk.bean.LiveChannelList.LiveChannel;
import com.letv.android.sdk.bean.LiveEpgInfo;
import com.letv.android.sdk.bean.LiveEpgProgram;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelInfoParser extends LetvMobileParser<LiveChannelInfo> {
	@Override
	public LiveChannelInfo parse(JSONObject data) throws JSONException {
		LiveChannelInfo mLiveChannelInfo = new LiveChannelInfo();

		if (has(data, "program")) {
			JSONObject jsonProgram = getJSONObject(data, "program");
			LiveEpgInfo mLiveEpgInfo = new LiveEpgInfo();

			mLiveEpgInfo.setDate(getString(jsonProgram, "date"));
			mLiveEpgInfo.setWeek_day(getString(jsonProgram, "week_day"));

			// Only the current program is read from this response. It is appended to the EPG
			// program list, so this parser adds no more than that one entry.
			if (has(jsonProgram, "currentProgram")) {
				JSONObject jsonCurrentProgram = getJSONObject(jsonProgram,
						"currentProgram");
				LiveEpgProgram mLiveEpgProgram = new LiveEpgProgram();
				mLiveEpgProgram.setName(getString(jsonCurrentProgram, "name"));
				mLiveEpgProgram.setPlay_time(getString(jsonCurrentProgram,
						"play_time"));
				mLiveEpgProgram.setIsplay(getString(jsonCurrentProgram, "isplay"));
				mLiveEpgProgram.setIsbooked(getString(jsonCurrentProgram,
						"isbooked"));
				mLiveEpgInfo.getLiveEpgPrograms().add(mLiveEpgProgram);
			}

			mLiveChannelInfo.setLiveEpgInfo(mLiveEpgInfo);
		}

		if (has(data, "channel")) {
			JSONObject jsonChannel = getJSONObject(data, "channel");
			// This reads five channel fields. Unlike LiveChannelParse, it does not read icon_1 or
			// any program names and times.
			LiveChannel mLiveChannel = new LiveChannel();
			mLiveChannel.setName(getString(jsonChannel, "name"));
			mLiveChannel.setIcon(getString(jsonChannel, "icon"));
			mLiveChannel.setUrl(getString(jsonChannel, "url"));
			mLiveChannel.setCode(getString(jsonChannel, "code"));
			mLiveChannel.setUrl_350(getString(jsonChannel, "url_350"));
			mLiveChannelInfo.setLiveChannel(mLiveChannel);
		}
		return mLiveChannelInfo;
	}
}
