package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.AlbumNewList;
import com.letv.android.sdk.bean.ChannelListInfoBean;
import com.letv.android.sdk.parser.AlbumNewListParser;

public class GetVRSVideo extends AsyncTask<AlbumNewList, Integer, AlbumNewList> {

    public AlbumNewListResult mOnResult = null;
    public String results;
    private ChannelListInfoBean mChannelListInfoBean;
    private String markId = null;
    /**
     * Handed unchanged to the AlbumNewListParser constructor in doInBackground.
     */
    private int DolbyOrCommon;

    public GetVRSVideo(ChannelListInfoBean mChannelListInfoBean, String markId, int DolbyOrCommon) {
        this.mChannelListInfoBean = mChannelListInfoBean;
        this.markId = markId;
        this.DolbyOrCommon = DolbyOrCommon;
    }

    @Override
    protected void onPostExecute(AlbumNewList result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    /**
     * Each request needs a new GetVRSVideo, because calling execute again on a started AsyncTask
     * throws IllegalStateException.
     */
    public boolean todo(AlbumNewListResult mOnResult) {
        this.mOnResult = mOnResult;
        this.execute();
        return false;
    }

    @Override
    protected AlbumNewList doInBackground(AlbumNewList... params) {
        AlbumNewList mAlbumNewList = null;
        mAlbumNewList = (AlbumNewList) LetvHttpApi.requestVRSVideos(0, "" + mChannelListInfoBean.channelId, "" + mChannelListInfoBean.subCategoryId, "" + mChannelListInfoBean.dateId, "" + mChannelListInfoBean.areaId, "" + mChannelListInfoBean.typeid, mChannelListInfoBean.orderId, "" + mChannelListInfoBean.sortId, "" + mChannelListInfoBean.startPos, "" + mChannelListInfoBean.num, markId, new AlbumNewListParser(DolbyOrCommon)).getDataEntity();
        return mAlbumNewList;
    }

    public interface AlbumNewListResult {

        public String OnResultCallback(AlbumNewList loader);
    }

}
