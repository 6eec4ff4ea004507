/*
 * One photo in the date-grouped album list, wrapping its FileItem with the day label, the day's
 * raw seconds as text and a flag for the day's "more" marker.
 */
package com.letv.cloud.disk.database;

import java.io.Serializable;

public class AlbumItem implements Serializable {
	private static final long serialVersionUID = 4971095608600590700L;
	private FileItem mFileItem;
	private String time;
	private boolean isShare;
	private String timeTemp;
	/**
	 * AlbumTable sets this to the server's "more" value only on the last photo of a day and to
	 * "-1" on the others, so only that photo can match MORE_ITEM.
	 */
	private String isMore;
	private long categoryId;
	public static final String MORE_ITEM = "1";
	
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public String getTimeTemp() {
		return timeTemp;
	}
	public void setTimeTemp(String timeTemp) {
		this.timeTemp = timeTemp;
	}
	public boolean isShare() {
		return isShare;
	}
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	

	public AlbumItem() {

	}

	public FileItem getmFileItem() {
		return mFileItem;
	}
	
	public void setmFileItem(FileItem mFileItem) {
		this.mFileItem = mFileItem;
	}
	public long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

}
