package com.letv.android.sdk.letvhttpresultdata;

import android.content.Context;
import android.os.Build;

import cn.com.iresearch.mvideotracker.IRVideo;
import cn.com.iresearch.mvideotracker.VVUtil;

import com.letv.android.sdk.bean.ChannelListInfoBean;
import com.letv.android.sdk.bean.Video;
import com.letv.android.sdk.db.LetvContentProvider;
import com.letv.android.sdk.http.api.GetAddBookLive;
import com.letv.android.sdk.http.api.GetAlbumVideoInfoForAid;
import com.letv.android.sdk.http.api.GetAlbumVideoInfoForVid;
import com.letv.android.sdk.http.api.GetBookLiveList;
import com.letv.android.sdk.http.api.GetChannelSift;
import com.letv.android.sdk.http.api.GetChannels;
import com.letv.android.sdk.http.api.GetCurrentLiveEPG;
import com.letv.android.sdk.http.api.GetDelBookLive;
import com.letv.android.sdk.http.api.GetHomeBottomRecommend;
import com.letv.android.sdk.http.api.GetHomePageBean;
import com.letv.android.sdk.http.api.GetHotWords;
import com.letv.android.sdk.http.api.GetLiveChannelInfo;
import com.letv.android.sdk.http.api.GetLiveChannelList;
import com.letv.android.sdk.http.api.GetLiveDateInfo;
import com.letv.android.sdk.http.api.GetLiveEPG;
import com.letv.android.sdk.http.api.GetRecommData;
import com.letv.android.sdk.http.api.GetSearch;
import com.letv.android.sdk.http.api.GetSuggest;
import com.letv.android.sdk.http.api.GetTopRanking;
import com.letv.android.sdk.http.api.GetVRSAlbums;
import com.letv.android.sdk.http.api.GetVRSVideo;
import com.letv.android.sdk.http.api.GetVideoFile;
import com.letv.android.sdk.http.api.GetVideoList;
import com.letv.android.sdk.main.LetvConstant;
import com.letv.android.sdk.main._S;
import com.letv.android.sdk.utils.LetvConfiguration;
import com.letv.android.sdk.utils.LetvTools;
import com.letv.http.LetvHttpConstant;

public class LetvHttpRequestData {

    /**
     * 初始化ContentProvider
     *
     * @param LetvProviderAuthorities    调用者自己的ContentProvider清单中的android:authorities字段
     * @param StatisProviderAuthorities  调用者自己的ContentProvider清单中的android:authorities字段（未使用）
     */
    public void initContentProvider(String LetvProviderAuthorities, String StatisProviderAuthorities) {
        // Writes a static field, so the authority applies to the whole process and a later call
        // replaces it.
        LetvContentProvider.AUTHORITY = LetvProviderAuthorities;
    }

    /**
     * 初始化Letv相关类
     *
     * @param c
     */
    public void initialize(Context c) {
        // Every assignment here goes to static state, so calling initialize again with another
        // context replaces these values for all code that reads them.
        _S.context = c;
        LetvConstant.Global.DEVICEID = LetvTools.generateDeviceId(c);
        LetvConstant.Global.VERSION = LetvTools.getClientVersionName(c);
        LetvConstant.Global.VERSION_CODE = LetvTools.getClientVersionCode(c);
        _S.getInstance().setVType();
        // 打开关闭log  true:打开   false:关闭
        LetvHttpConstant.setDebug(true);
        //第三方数据统计sdk初始化
        if (Build.VERSION.SDK_INT > 8) {
            // Runs only on API level 9 and above. On older devices the iResearch tracker is
            // neither initialised nor given a debug flag.
            IRVideo.getInstance(c).init("YOUR_IRESEARCH_UA_ID");
            // This flag follows LetvConfiguration.isDebug(), while the HTTP logging flag above is
            // always set to true.
            VVUtil.isDebug = LetvConfiguration.isDebug();
        }
    }

    /**
     * 获取首页栏目
     *
     * @return GetHomePageBean
     */
    public GetHomePageBean getHomePageBean() {
        // Returns a new task and fetches nothing; the request happens only when the caller starts
        // it.
        return new GetHomePageBean();
    }

    /**
     * 获取直播频道列表
     *
     * @return GetLiveChannelList
     */
    public GetLiveChannelList getLiveChannelList() {
        return new GetLiveChannelList();
    }

    /**
     * 获取首页底部推荐
     *
     * @return GetHomeBottomRecommend
     */
    public GetHomeBottomRecommend getHomeBottomRecommend() {
        return new GetHomeBottomRecommend();
    }


    /**
     * 获取VRS剧集列表
     *
     * @param mChannelListInfoBean
     * @param markId
     * @return
     */
    public GetVRSAlbums getVRSAlbums(ChannelListInfoBean mChannelListInfoBean, String markId) {
        return new GetVRSAlbums(mChannelListInfoBean, markId);
    }
    public GetVRSVideo getVRSVideo(ChannelListInfoBean mChannelListInfoBean, String markId, int DolbyOrCommon) {
        // The album factory above uses a fixed parser argument, while this one passes
        // DolbyOrCommon through to the task's parser.
        return new GetVRSVideo(mChannelListInfoBean, markId,DolbyOrCommon);
    }
    /**
     * 按专辑id获取剧集信息
     *
     * @param aid
     * @param markId
     * @return
     */
    public GetAlbumVideoInfoForAid getAlbumVideoInfoForAid(long aid, String markId) {
        return new GetAlbumVideoInfoForAid(aid, markId);
    }

    /**
     * 按视频id获取剧集信息
     *
     * @param vid
     * @param markId
     * @return
     */
    public GetAlbumVideoInfoForVid getAlbumVideoInfoForVid(long vid, String markId) {
        return new GetAlbumVideoInfoForVid(vid, markId);
    }

    /**
     * 获取专辑的视频列表
     *
     * @param albumId
     * @param videoId
     * @param pageId
     * @param pageSize
     * @param order
     * @return
     */
    public GetVideoList getVideoList(long albumId, long videoId, int pageId, int pageSize, String order, String markId, int merge) {
        // pageId becomes the task's page. order and merge replace the task's defaults of "-1" and
        // 0, so those defaults never apply through this factory.
        return new GetVideoList(albumId, videoId, pageId, pageSize, order, markId, merge);
    }

    /**
     * 获取播放地址信息
     *
     * @param mmsid
     * @param playid
     * @param ists
     * @param video
     */
    public GetVideoFile getVideoFile(String mmsid, String playid, String ists, Video video) {
        // The video must be non-null, because the returned task reads its pay value when it runs.
        return new GetVideoFile(mmsid, playid, ists, video);
    }

    /**
     * Like every factory from here to the end, this only constructs the task named by its return
     * type and passes the arguments through unchanged and in the same order.
     */
    public GetChannels getChannels() {
        return new GetChannels();
    }

    /**
     * 获取推荐等其他列表
     *
     * @param exchid
     * @param page
     * @param pagesize
     * @param markid
     * @return
     */
    public GetRecommData getRecommData(String exchid, int page, int pagesize, String markid) {
        return new GetRecommData(exchid, page, pagesize, markid);
    }


    public GetChannelSift getChannelSift(String markId) {
        return new GetChannelSift(markId);
    }

    public GetSearch getSearch(String keyWord, int channelId, int startPos, int num) {
        return new GetSearch(keyWord, channelId, startPos, num);
    }

    public GetSuggest getSuggest(String text, int num) {
        return new GetSuggest(text, num);
    }

    public GetHotWords getHotWords(String text, int num) {
        return new GetHotWords(text, num);
    }

    public GetTopRanking getTopRanking(int curCid) {
        return new GetTopRanking(curCid);
    }

    public GetLiveEPG getLiveEPG(String liveid, String showDay, String device_id) {
        return new GetLiveEPG(liveid, showDay, device_id);
    }

    public GetAddBookLive getAddBookLive(String dev_id, String play_time, String p_name, String channel_code) {
        return new GetAddBookLive(dev_id, play_time, p_name, channel_code);
    }

    public GetDelBookLive getDelBookLive(String dev_id, String pid) {
        return new GetDelBookLive(dev_id, pid);
    }

    public GetCurrentLiveEPG getCurrentLiveEPG(String dev_id, String pid) {
        return new GetCurrentLiveEPG(dev_id, pid);
    }

    public GetLiveChannelInfo getLiveChannelInfo(String id_code) {
        return new GetLiveChannelInfo(id_code);
    }

    public GetBookLiveList getBookLiveList(String dev_id) {
        return new GetBookLiveList(dev_id);
    }

    public GetLiveDateInfo getLiveDateInfo() {
        return new GetLiveDateInfo();
    }
}
