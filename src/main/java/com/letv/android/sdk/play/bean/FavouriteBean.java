/*
 * Holds the fields of a favourited album or single video, copied from whichever of the two the
 * caller has.
 */
package com.letv.android.sdk.play.bean;

import com.letv.android.sdk.bean.AlbumNew;
import com.letv.android.sdk.bean.Video;
import com.letv.http.bean.LetvBaseBean;

public class FavouriteBean implements LetvBaseBean{

	private static final long serialVersionUID = 1L;
	public String pic;//j24 10001所有的图片标示信息，json为90*65
	public long id;	//24 24专辑与影片的id
	public int type;//24 1单体 2连续剧 6直播******这里可以为0，因为单体和连续剧现在是相同接口，在这里作区分用，并非表示影片类型
	public String nameCn; //24 7专辑名称
	public String subTitle;	//24 8子标题
	public int episode;//24 总集数
	public int nowEpisodes; //24 9当前集数
	public int isEnd;//24 10是否完结
	public int channelId;//24 12频道ID-t3长视频cid

	public FavouriteBean(){

	}
	public FavouriteBean(String pic, long id, int type, String nameCn,
			String subTitle, int episode, int nowEpisodes, int isEnd,
			int channelId) {
		super();
		this.pic = pic;
		this.id = id;
		this.type = type;
		this.nameCn = nameCn;
		this.subTitle = subTitle;
		this.episode = episode;
		this.nowEpisodes = nowEpisodes;
		this.isEnd = isEnd;
		this.channelId = channelId;
	}
	
	/**
	 * The album is used when both are given. A lone video gets nowEpisodes 0 and isEnd 1, and with
	 * neither source the result is null.
	 */
	public static FavouriteBean getInstance(AlbumNew album,Video video){
		if(album!=null){
			return new FavouriteBean(album.getPic(), album.getId(), album.getType(), album.getNameCn(), album.getSubTitle(),album.getEpisode(), album.getNowEpisodes(), album.getIsEnd(), album.getCid());
		}else if(video!=null){
			return new FavouriteBean(video.getPic(), video.getId(), video.getType(), video.getNameCn(), video.getSubTitle(), video.getEpisode(), 0, 1, video.getCid());
		}
		return null;
		
	}
	
}
