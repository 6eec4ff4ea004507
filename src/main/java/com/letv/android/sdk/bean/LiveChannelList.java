/*
 * ArrayList of LiveChannel entries that adds no members, so list operations and serialization come
 * straight from ArrayList. Each LiveChannel holds ten string fields describing a channel: a name,
 * two icons, two urls, a code, and the current and next program with their play times.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

public class LiveChannelList extends ArrayList<LiveChannelList.LiveChannel> implements
		LetvBaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null and the setters assign without checks, so readers must handle null
	 * for any value that was not supplied.
	 */
	public static class LiveChannel implements LetvBaseBean {
		private String name = null;
		private String icon = null;
		private String url = null;
		/**
		 * Kept apart from url, with its own getter and setter; neither value is derived from the
		 * other.
		 */
		private String url_350 = null;
		private String code = null;
		private String icon_1 = null;
		private String programName = null;
		private String play_time = null;
		/**
		 * next_programName and next_play_time parallel programName and play_time, and each of
		 * these fields is set on its own.
		 */
		private String next_programName = null;
		private String next_play_time = null;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getCode() {
			return code;
		}

		public String getIcon_1() {
			return icon_1;
		}

		public void setIcon_1(String icon_1) {
			this.icon_1 = icon_1;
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

		public String getNext_programName() {
			return next_programName;
		}

		public void setNext_programName(String next_programName) {
			this.next_programName = next_programName;
		}

		public String getNext_play_time() {
			return next_play_time;
		}

		public void setNext_play_time(String next_play_time) {
			this.next_play_time = next_play_time;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getUrl_350() {
			return url_350;
		}

		public void setUrl_350(String url_350) {
			this.url_350 = url_350;
		}

		/**
		 * Includes all ten fields and prints unset ones as null.
		 */
		@Override
		public String toString() {
			return "LiveChannel [name=" + name + ", icon=" + icon + ", url="
					+ url + ", url_350=" + url_350 + ", code=" + code
					+ ", icon_1 = " + icon_1 + " , programName = "
					+ programName + " , play_time = " + play_time
					+ " , next_programName = " + next_programName
					+ " , next_play_time = " + next_play_time + "]";
		}

	}
}
