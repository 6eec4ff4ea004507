package com.letv.android.sdk.http.api;

import android.os.AsyncTask;

import com.letv.android.sdk.bean.AlbumNewList;
import com.letv.android.sdk.bean.ChannelListInfoBean;
import com.letv.android.sdk.parser.AlbumNewListParser;

public class GetVRSAlbums extends AsyncTask<AlbumNewList, Integer, AlbumNewList> {

    public AlbumNewListResult mOnResult = null;
    public String results;
    private String markId = null;
    private ChannelListInfoBean mChannelListInfoBean;

    public GetVRSAlbums(ChannelListInfoBean mChannelListInfoBean, String markId) {
        this.mChannelListInfoBean = mChannelListInfoBean;
        this.markId = markId;
    }

    @Override
    protected void onPostExecute(AlbumNewList result) {
        if (mOnResult != null) {
            results = mOnResult.OnResultCallback(result);
        }
    }

    public boolean todo(AlbumNewListResult mOnResult) {
        this.mOnResult = mOnResult;
        this.execute();
        return false;
    }

    @Override
    protected AlbumNewList doInBackground(AlbumNewList... params) {
        AlbumNewList mAlbumNewList = null;
        // Every bean field except orderId is turned into text by string concatenation, so a
        // channelId of 5 is sent as "5". The bean is read here rather than in the constructor, so
        // a null bean fails on the worker thread.
        mAlbumNewList = (AlbumNewList) LetvHttpApi.requestVRSAlbums(0, "" + mChannelListInfoBean.channelId, "" + mChannelListInfoBean.subCategoryId, "" + mChannelListInfoBean.dateId, "" + mChannelListInfoBean.areaId, "" + mChannelListInfoBean.typeid, mChannelListInfoBean.orderId, "" + mChannelListInfoBean.sortId, "" + mChannelListInfoBean.startPos, "" + mChannelListInfoBean.num, markId, new AlbumNewListParser(0x103)).getDataEntity();
        return mAlbumNewList;
    }

    public interface AlbumNewListResult {

        public String OnResultCallback(AlbumNewList loader);
    }

}
