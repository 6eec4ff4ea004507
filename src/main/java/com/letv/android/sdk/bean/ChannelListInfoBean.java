/*
 * Carries the parameters of one channel-list request plus result state: paging (startPos, num),
 * filter ids, channel identity and a locakAlbumList slot. Both constructors set every paging and
 * filter field, so the field initializers only matter for the fields they skip, such as isNetErr.
 */
package com.letv.android.sdk.bean;

public class ChannelListInfoBean {
	public boolean isNew;
	public int channelId;
	public String channelName;
	public int startPos = 0;
	public int num = 30;

	public int subCategoryId = 0;
	public String dateId = "0";
	public int areaId = 0;
	public String orderId = "";
	public int sortId = 0;
	public int typeid = 0;

	public boolean isNetErr = false;

	public int channelType = 1;

	public AlbumNewList locakAlbumList;

	@Override
	public String toString() {
		// Returns the fixed text "--" whatever the field values are.
		return "--";
	}

	/**
	 * This constructor takes channelId second, while the other takes it after num, so same-typed
	 * int arguments can be swapped without any compile error. channelName stays null here.
	 */
	public ChannelListInfoBean(boolean isNew, int channelId,
			int subCategoryId, String dateId, int areaId, int typeid, String orderId,
			int sortId, int startPos, int num, int channelType) {
		super();
		this.isNew = isNew;
		this.channelId = channelId;
		this.subCategoryId = subCategoryId;
		this.dateId = dateId;
		this.areaId = areaId;
		this.typeid = typeid;
		this.orderId = orderId;
		this.sortId = sortId;
		this.startPos = startPos;
		this.num = num;
		this.channelType = channelType;
	}
	
	public ChannelListInfoBean(boolean isNew, int subCategoryId,
			String dateId, int areaId, int typeid, String orderId, int sortId, int startPos, int num, int channelId, String channelName, int channelType) {
		super();
		this.isNew = isNew;
		this.subCategoryId = subCategoryId;
		this.dateId = dateId;
		this.areaId = areaId;
		this.typeid = typeid;
		this.orderId = orderId;
		this.sortId = sortId;
		this.startPos = startPos;
		this.num = num;
		this.channelId=channelId;
		this.channelName=channelName;
		this.channelType = channelType;
	}
}
