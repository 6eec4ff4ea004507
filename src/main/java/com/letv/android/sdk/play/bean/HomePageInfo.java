/*
 * Groups the home page's focus albums, recommended album lists per bar and festival images in one
 * bean.
 */
package com.letv.android.sdk.play.bean;

import com.letv.android.sdk.bean.AlbumList;
import com.letv.android.sdk.play.FestivalImage;
import com.letv.android.sdk.play.HomePageListBar;
import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomePageInfo implements LetvBaseBean{
	//虚拟焦点图
	private AlbumList focusAlbums = new AlbumList();
	/**
	 * LinkedHashMap keeps the bars in the order they are put in, so iteration follows insertion
	 * order.
	 */
	private Map<HomePageListBar, AlbumList> recommendAlbums = new LinkedHashMap<HomePageListBar, AlbumList>();
	private List<FestivalImage> festivalImages = new ArrayList<FestivalImage>();
	public HomePageInfo() {
		super();
	}
	
	/**
	 * Getters return the live collections, which start empty rather than null, so callers fill
	 * them in place.
	 */
	public AlbumList getFocusAlbums() {
		return focusAlbums;
	}
	public Map<HomePageListBar, AlbumList> getRecommendAlbums() {
		return recommendAlbums;
	}
	public List<FestivalImage> getFestivalImages() {
		return festivalImages;
	}
	
}
