/*
 * Extends LetvMainParser directly. It supplies its own getData, which turns the raw string into a
 * JSONObject, and a canParse that accepts every input. parse returns null when the object is null
 * or has no "result".
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.play.parser.PlayTraceBoolean;
import com.letv.http.parse.LetvMainParser;

import org.json.JSONObject;

public class PlayTraceBooleanParser extends LetvMainParser<PlayTraceBoolean, JSONObject> {

	@Override
	public PlayTraceBoolean parse(JSONObject data) throws Exception {
		PlayTraceBoolean ptb = null;
		if (data != null) {
			if (has(data,"result")) {
				int result = getInt(data,"result");
				ptb = new PlayTraceBoolean();
				// Success only when result is exactly 1. For example, 0 or 2 both give false.
				ptb.setSucceed(result == 1 ? true : false);
			}
		}
		return ptb;
	}

	@Override
	protected boolean canParse(String data) {
		return true;
	}

	@Override
	protected JSONObject getData(String data) throws Exception {
		return new JSONObject(data);
	}

}
