/*
 * List of LiveBookProgram entries that also carries a booking status string and a derived open
 * flag. Setting the status through setBookliveStatus keeps the flag in step with it.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

public class LiveBookProgramList extends
		ArrayList<LiveBookProgramList.LiveBookProgram> implements
		LetvBaseBean {
	private static final long serialVersionUID = -1967467979466136155L;
	public static final String BOOK_STATE_OPEN = "1";
	public static final String BOOK_STATE_CLOSE = "2";

	private boolean isBookOpen = false;
	private String bookliveStatus = null;

	public boolean isBookOpen() {
		return isBookOpen;
	}

	/**
	 * Writing the flag directly leaves bookliveStatus unchanged, so the two can disagree
	 * afterward.
	 */
	public void setBookOpen(boolean isBookOpen) {
		this.isBookOpen = isBookOpen;
	}

	public String getBookliveStatus() {
		return bookliveStatus;
	}

	/**
	 * Derives isBookOpen by comparing with BOOK_STATE_OPEN. "1" gives true, while "2", null or any
	 * other value gives false. Calling equals on the constant means a null status raises no
	 * exception.
	 */
	public void setBookliveStatus(String bookliveStatus) {
		this.bookliveStatus = bookliveStatus;
		setBookOpen(BOOK_STATE_OPEN.equals(bookliveStatus));
	}

	/**
	 * One program row whose four string fields stay null until set.
	 */
	public static class LiveBookProgram implements LetvBaseBean {
		private String channelName = null;
		private String programName = null;
		private String play_time = null;
		private String code = null;

		public String getChannelName() {
			return channelName;
		}

		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}

		public String getProgramName() {
			return programName;
		}

		public void setProgramName(String programName) {
			this.programName = programName;
		}

		public String getPlay_time() {
			return play_time;
		}

		public void setPlay_time(String play_time) {
			this.play_time = play_time;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return "LiveBookProgram [channelName=" + channelName
					+ ", programName=" + programName + ", play_time="
					+ play_time + ", code=" + code + "]";
		}

	}
}
