/*
 * Pairs one LiveEpgInfo with one LiveChannelList.LiveChannel in a single bean. Both references
 * start null and are stored and returned as given, with no copying.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

public class LiveChannelInfo implements LetvBaseBean {

	private LiveEpgInfo liveEpgInfo = null;

	private LiveChannelList.LiveChannel liveChannel = null;

	public LiveEpgInfo getLiveEpgInfo() {
		return liveEpgInfo;
	}

	public void setLiveEpgInfo(LiveEpgInfo liveEpgInfo) {
		this.liveEpgInfo = liveEpgInfo;
	}

	public LiveChannelList.LiveChannel getLiveChannel() {
		return liveChannel;
	}

	public void setLiveChannel(LiveChannelList.LiveChannel liveChannel) {
		this.liveChannel = liveChannel;
	}

}
