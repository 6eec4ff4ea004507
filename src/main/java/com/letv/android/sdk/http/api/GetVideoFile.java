package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.Video;
import com.letv.android.sdk.bean.VideoFile;
import com.letv.android.sdk.parser.VideoFileParser;

public class GetVideoFile extends AsyncTask<VideoFile, Integer, VideoFile> {
    public VideoFileResult mOnResult = null;
    public String results;
    String mmsid;
    String playid;
    String ists;

    Video video;

    public GetVideoFile(String mmsid, String playid, String ists, Video video) {
        this.mmsid = mmsid;
        this.playid = playid;
        this.ists = ists;
        this.video = video;
    }

    @Override
    protected void onPostExecute(VideoFile result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(VideoFileResult mOnResult) {
        this.mOnResult = mOnResult;
        this.execute();
        return false;
    }

    @Override
    protected VideoFile doInBackground(VideoFile... params) {
        VideoFile mVideoFile = null;
        // The parser receives true only when video.getPay() returns 2. The video must be non-null,
        // because it is first read here on the worker thread.
        mVideoFile = (VideoFile) LetvHttpApi.requestVideoFile(0, mmsid, playid, ists, new VideoFileParser(video.getPay() == 2)).getDataEntity();
        return mVideoFile;
    }

    public interface VideoFileResult {

        public String OnResultCallback(VideoFile loader);
    }

}
