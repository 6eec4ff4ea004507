/*
 * Copies the three long time fields htime, utime and stime, and the islogin integer, into a new
 * PlayTracePoint.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.PlayTracePoint;

import org.json.JSONObject;

/**
 * 打点解析PlayTracePoint
 * 
 */
public class PlayTracePointParser extends LetvMobileParser<PlayTracePoint> {

	@Override
	public PlayTracePoint parse(JSONObject data) throws Exception {
		PlayTracePoint playTracePoint = new PlayTracePoint();
		playTracePoint.setHtime(getLong(data, "htime"));
		playTracePoint.setUtime(getLong(data, "utime"));
		playTracePoint.setStime(getLong(data, "stime"));
		playTracePoint.setIsLogin(getInt(data, "islogin"));
		return playTracePoint;
	}

}
