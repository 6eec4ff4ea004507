package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.Video;
import com.letv.android.sdk.parser.VideoParser;
import com.letv.http.bean.LetvDataHull;

public class GetAlbumVideoInfoForVid extends
		AsyncTask<Video, Integer, Video> {

	public VideoResult mOnResult = null;
	public String results;

	public interface VideoResult {
		String OnResultCallback(Video result);
	}

	private long vid;// 视频ID
	private String markId;// 分组编号
	
	public GetAlbumVideoInfoForVid(long vid, String markId) {
		super();
		this.vid = vid;
		this.markId = markId;
	}

	@Override
	protected void onPostExecute(final Video result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	public boolean todo(final VideoResult mOnResult) {
		this.mOnResult = mOnResult;
		execute();
		// Returns false immediately; the Video arrives later through the callback, not through
		// this value.
		return false;
	}

	@Override
	protected Video doInBackground(Video... arg0) {
		LetvDataHull<Video> hull = LetvHttpApi.requestAlbumVideoInfo(0, String.valueOf(vid), "video",markId, new VideoParser());
		Video mVideo = hull.getDataEntity();
		return mVideo;
	}

}
