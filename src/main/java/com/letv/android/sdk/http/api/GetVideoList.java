package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.VideoList;
import com.letv.android.sdk.parser.VideoListParser;

public class GetVideoList extends AsyncTask<VideoList, Integer, VideoList> {
    public VideoListResult mOnResult = null;
    public String results;
    public int pageSize;
    public int merge = 0;
    public String order = "-1";
    private long albumId;
    private long videoId;
    private int page;
    private String markId;

    public GetVideoList(long albumId, long videoId, int page, int pageSize, String order, String markId, int merge) {
        this.albumId = albumId;
        this.videoId = videoId;
        this.page = page;
        this.pageSize = pageSize;
        this.order = order;
        this.markId = markId;
        this.merge = merge;
    }

    @Override
    protected void onPostExecute(VideoList result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(VideoListResult mOnResult) {
        this.mOnResult = mOnResult;
        this.execute();
        return false;
    }

    @Override
    protected VideoList doInBackground(VideoList... params) {
        VideoList mVideoList = null;
        // Numbers are converted with String.valueOf, so albumId 1001, page 2 and merge 0 are sent
        // as "1001", "2" and "0".
        mVideoList = (VideoList) LetvHttpApi.requestAlbumVideoList(0, String.valueOf(albumId), String.valueOf(videoId),
                String.valueOf(page), String.valueOf(pageSize), order, String.valueOf(merge), markId, new VideoListParser()).getDataEntity();
        return mVideoList;
    }

    public interface VideoListResult {

        public String OnResultCallback(VideoList loader);
    }

}
