/*
 * Holds five separate SiftKVP lists, each with its own getter and setter and no logic linking
 * them.
 */
package com.letv.android.sdk.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

public class SubChannelType implements LetvBaseBean {
	/**
	 * Each list is null until its setter runs. Getters hand back the stored list itself, so
	 * changes a caller makes to it show up in this bean.
	 */
	private ArrayList<SiftKVP> cateList;
	private ArrayList<SiftKVP> areaList;
	private ArrayList<SiftKVP> yearList;
	private ArrayList<SiftKVP> orderList;
	private ArrayList<SiftKVP> vedioTypeList;

	public ArrayList<SiftKVP> getCateList() {
		return cateList;
	}

	public void setCateList(ArrayList<SiftKVP> cateList) {
		this.cateList = cateList;
	}

	public ArrayList<SiftKVP> getAreaList() {
		return areaList;
	}

	public void setAreaList(ArrayList<SiftKVP> areaList) {
		this.areaList = areaList;
	}

	public ArrayList<SiftKVP> getYearList() {
		return yearList;
	}

	public void setYearList(ArrayList<SiftKVP> yearList) {
		this.yearList = yearList;
	}

	public ArrayList<SiftKVP> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<SiftKVP> orderList) {
		this.orderList = orderList;
	}

	public ArrayList<SiftKVP> getVedioTypeList() {
		return vedioTypeList;
	}

	public void setVedioTypeList(ArrayList<SiftKVP> vedioTypeList) {
		this.vedioTypeList = vedioTypeList;
	}
	
	

}
