/*
 * Holds one shared-file message row, filled from a share-info JSON object by the JSON constructor
 * or field by field through the other constructors and setters. The JSON constructor reads ids,
 * counts, status and a time in milliseconds, stamps the current login UID, and joins summary
 * names. optUser later adds names and avatars for the f_uid and t_uid parties from a user map in a
 * second JSON reply. ShareMessageDatebaseUtils stores these rows and queries them by f_uid, t_uid,
 * s_code and ctime.
 */
package com.letv.cloud.disk.p2pShare.controller;

import android.text.TextUtils;

import com.letv.cloud.disk.uitls.LoginUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFileItem implements Serializable {
	/**
	 * Key into the user map read by optUser; together with t_uid it picks the pair whose items
	 * ShareMessageDatebaseUtils loads in both directions.
	 */
	private String f_uid;
	private String f_head;
	private String f_name;

	private String t_uid;
	private String t_head;
	private String t_name;

	private String s_code;  //code和last_s_code二选一
	private String summary;
	private String s_fid;
	private String select_num;
	private String total;
	private String i_status;

	private Integer r_status;
	private Integer type;
	/**
	 * Milliseconds: the JSON constructor multiplies the seconds value by 1000, and the database
	 * lists sort on this field.
	 */
	private Long ctime;

	private Integer new_count;

	/**
	 * UID of the account logged in at parse time, not a value from the JSON.
	 */
	private String uid;

	public ShareFileItem() {
	}

	public ShareFileItem(String s_code) {
		this.s_code = s_code;
	}

	public ShareFileItem(String f_uid, String f_head, String f_name,
			String t_uid, String t_head, String t_name, String s_code,
			String summary, String s_fid, String select_num, String total,
			String i_status, Integer r_status, Integer type, Long ctime,
			Integer new_count, String  uid) {
		this.f_uid = f_uid;
		this.f_head = f_head;
		this.f_name = f_name;
		this.t_uid = t_uid;
		this.t_head = t_head;
		this.t_name = t_name;
		this.s_code = s_code;
		this.summary = summary;
		this.s_fid = s_fid;
		this.select_num = select_num;
		this.total = total;
		this.i_status = i_status;
		this.r_status = r_status;
		this.type = type;
		this.ctime = ctime;
		this.new_count = new_count;
		this.uid = uid;
	}

	public String getF_uid() {
		return f_uid;
	}

	public void setF_uid(String f_uid) {
		this.f_uid = f_uid;
	}

	public String getF_head() {
		return f_head;
	}

	public void setF_head(String f_head) {
		this.f_head = f_head;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getT_uid() {
		return t_uid;
	}

	public void setT_uid(String t_uid) {
		this.t_uid = t_uid;
	}

	public String getT_head() {
		return t_head;
	}

	public void setT_head(String t_head) {
		this.t_head = t_head;
	}

	public String getT_name() {
		return t_name;
	}

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public String getS_code() {
		return s_code;
	}

	public void setS_code(String s_code) {
		this.s_code = s_code;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getS_fid() {
		return s_fid;
	}

	public void setS_fid(String s_fid) {
		this.s_fid = s_fid;
	}

	public String getSelect_num() {
		return select_num;
	}

	public void setSelect_num(String select_num) {
		this.select_num = select_num;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getI_status() {
		return i_status;
	}

	public void setI_status(String i_status) {
		this.i_status = i_status;
	}

	public Integer getR_status() {
		return r_status;
	}

	public void setR_status(Integer r_status) {
		this.r_status = r_status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCtime() {
		return ctime;
	}

	public void setCtime(Long ctime) {
		this.ctime = ctime;
	}

	public Integer getNew_count() {
		return new_count;
	}

	public void setNew_count(Integer new_count) {
		this.new_count = new_count;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Fills names and avatars on the given item, not on this one, from a user map keyed by uid; a
	 * party missing from the map leaves its fields unchanged.
	 */
	public void optUser(JSONObject data,ShareFileItem mShareFileUser) {
		// The user map is read from data.data.user when a 'data' object exists, else from
		// data.user, so both reply shapes work.
		JSONObject dataJ = data.optJSONObject("data");

		JSONObject userAllJ = null;
		if(dataJ != null){
			userAllJ = dataJ.optJSONObject("user");
		}else{
			userAllJ = data.optJSONObject("user");
		}

		if(userAllJ != null){
			JSONObject userFJ = userAllJ.optJSONObject(mShareFileUser.getF_uid());
			if(userFJ != null){
				JSONArray avatarList = userFJ.optJSONArray("avatar");
				// Takes the third avatar entry, but only when the array has at least four entries;
				// a shorter array leaves the head unset while the nickname is still copied.
				if(avatarList != null && avatarList.length()>3){
					mShareFileUser.setF_head(avatarList.optString(2));
				}
				mShareFileUser.setF_name(userFJ.optString("nickname"));
			}

			JSONObject userTJ = userAllJ.optJSONObject(mShareFileUser.getT_uid());
			if(userTJ != null){
				JSONArray avatarList = userTJ.optJSONArray("avatar");
				if(avatarList != null && avatarList.length()>3){
					mShareFileUser.setT_head(avatarList.optString(2));
				}
				mShareFileUser.setT_name(userTJ.optString("nickname"));
			}
		}
	}

	public ShareFileItem(JSONObject infoJ) {
		if(infoJ!=null){
			f_uid = infoJ.optString("f_uid");
			t_uid = infoJ.optString("t_uid");
			s_code = infoJ.optString("s_code");
			if(TextUtils.isEmpty(s_code)){
				s_code = infoJ.optString("last_s_code");
			}
			// optInt yields 0 when 'new_num' is absent or not numeric.
			new_count = infoJ.optInt("new_num");
			select_num = infoJ.optString("base_file_num");
			total = infoJ.optString("file_num");
			i_status = infoJ.optString("i_status");;
			r_status = infoJ.optInt("r_status");
			type = infoJ.optInt("type");
			// Converts seconds to milliseconds, e.g. 1500 becomes 1500000; a missing or zero
			// 'ctime' gives 0 and falls back to 'r_ctime' below.
			ctime = infoJ.optLong("ctime",0)*1000;
			if(ctime == 0){
				ctime = infoJ.optLong("r_ctime")*1000;
			}

			uid = LoginUtils.getInstance().getUID();

			// Joins each summary entry's 'name' with commas, then cuts the trailing one: names a
			// and b give "a,b," and then "a,b". An empty array leaves no comma, so summary stays
			// null.
			StringBuffer sb = new StringBuffer();
			JSONArray summaryArr = infoJ.optJSONArray("summary");
			if(summaryArr!=null){
				for(int i = 0;i<summaryArr.length();i++){
					sb.append(summaryArr.optJSONObject(i).optString("name")).append(",");
				}
				int index = sb.lastIndexOf(",");
				if(index != -1){
					summary = sb.substring(0, index);
				}
			}
		}
	}
}
