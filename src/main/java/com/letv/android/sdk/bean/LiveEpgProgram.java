/*
 * One EPG program entry with a name, a play time and two status flags kept as raw strings.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

public class LiveEpgProgram implements LetvBaseBean {

	/**
	 * The status constants are the strings "0" and "1". getIsplay and getIsbooked return the
	 * stored strings unconverted, so a check needs a test such as
	 * LiveEpgProgram_ISPLAY_YES.equals(getIsplay()), which yields false when the field is null.
	 */
	public static final String LiveEpgProgram_ISPLAY_NO = "0";
	public static final String LiveEpgProgram_ISPLAY_YES = "1";

	public static final String LiveEpgProgram_ISBOOKED_NO = "0";
	public static final String LiveEpgProgram_ISBOOKED_YES = "1";

	private String name = null;
	private String play_time = null;
	private String isplay = null;
	private String isbooked = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlay_time() {
		return play_time;
	}

	public void setPlay_time(String play_time) {
		this.play_time = play_time;
	}

	public String getIsplay() {
		return isplay;
	}

	public void setIsplay(String isplay) {
		this.isplay = isplay;
	}

	public String getIsbooked() {
		return isbooked;
	}

	public void setIsbooked(String isbooked) {
		this.isbooked = isbooked;
	}

	@Override
	public String toString() {
		return "LiveEpgProgram [name=" + name + ", play_time=" + play_time
				+ ", isplay=" + isplay + ", isbooked=" + isbooked + "]";
	}

}
