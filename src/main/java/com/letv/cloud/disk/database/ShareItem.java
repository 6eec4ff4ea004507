/*
 * Represents one share record and converts it among three forms: a JSON object, a database Cursor
 * row and ContentValues for writing that row. Both getShareItem overloads overwrite this
 * instance's fields and return this, so one object can be refilled in place. The JSON path carries
 * more than the database path: latitude, longitude and save are read only from JSON, while
 * getConentValues writes the same fourteen columns the Cursor path reads.
 */
package com.letv.cloud.disk.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareItem implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
    private String code;
    private String uid;
    private String sname;
    private String type;
    private String fids;
    private String seckey;
    private long ctime;
    private long utime;
    private int downnum;
    private int savenum;
    private int viewnum;
    private String category;
    private String latitude;//纬度
    private String longitude;//经度
    private String shareUrl;
    /**
     * Not stored as a column; both loaders derive it from category.
     */
    private boolean isDir;
    /**
     * Set only by the JSON loader from "is_play"; neither the Cursor loader nor getConentValues
     * touches it.
     */
    private boolean save;

    public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFids() {
        return fids;
    }

    public void setFids(String fids) {
        this.fids = fids;
    }

    public String getSeckey() {
        return seckey;
    }

    public void setSeckey(String seckey) {
        this.seckey = seckey;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public int getDownnum() {
        return downnum;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public int getViewnum() {
        return viewnum;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    public int getSavenum() {
        return savenum;
    }

    public void setSavenum(int savenum) {
        this.savenum = savenum;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Reads columns by name from the cursor's current row, so the cursor must already be
     * positioned on a row. Fields the table lacks (latitude, longitude, save) keep whatever this
     * object held before.
     */
    public ShareItem getShareItem(Cursor mCursor) {
        id = mCursor.getString(mCursor.getColumnIndex("id"));
        code = mCursor.getString(mCursor.getColumnIndex("code"));
        uid = mCursor.getString(mCursor.getColumnIndex("uid"));
        sname = mCursor.getString(mCursor.getColumnIndex("sname"));
        type = mCursor.getString(mCursor.getColumnIndex("type"));
        fids = mCursor.getString(mCursor.getColumnIndex("fids"));
        seckey = mCursor.getString(mCursor.getColumnIndex("seckey"));
        ctime = mCursor.getLong(mCursor.getColumnIndex("ctime"));
        utime = mCursor.getLong(mCursor.getColumnIndex("utime"));
        downnum = mCursor.getInt(mCursor.getColumnIndex("downnum"));
        savenum = mCursor.getInt(mCursor.getColumnIndex("savenum"));
        viewnum = mCursor.getInt(mCursor.getColumnIndex("viewnum"));
        category = mCursor.getString(mCursor.getColumnIndex("category"));
        shareUrl = mCursor.getString(mCursor.getColumnIndex("shareUrl"));
        // category must be non-null here because toUpperCase is called on it; "dir" or "Dir" both
        // give isDir true.
        isDir = "DIR".equals(category.toUpperCase());
        return this;
    }
    
    /**
     * Writes ctime and utime exactly as held, already scaled by the JSON loader, so reading them
     * back through the Cursor loader needs no second scaling; isDir is left out since it follows
     * from category.
     */
    public ContentValues getConentValues(){
    	ContentValues cv = new ContentValues();
    	cv.put("id", id);
    	cv.put("code", code);
        cv.put("uid", uid);
        cv.put("sname", sname);
        cv.put("type", type);
        cv.put("fids", fids);
        cv.put("seckey", seckey);
        cv.put("ctime", ctime);
        cv.put("utime", utime);
        cv.put("downnum", downnum);
        cv.put("savenum", savenum);
        cv.put("viewnum", viewnum);
        cv.put("category", category);
        cv.put("shareUrl", shareUrl);
    	return cv;
    }

    /**
     * Missing keys give non-null strings and 0 for numbers through the opt methods, so category
     * cannot be null when toUpperCase runs below.
     */
    public ShareItem getShareItem(JSONObject mJSONObject) {
        id = mJSONObject.optString("id");
        code = mJSONObject.optString("code");
        uid = mJSONObject.optString("uid");
        sname = mJSONObject.optString("sname");
        type = mJSONObject.optString("type");
        fids = mJSONObject.optString("fids");
        seckey = mJSONObject.optString("seckey");
        // The JSON times are multiplied by 1000, e.g. 1500 becomes 1500000; a missing key gives 0,
        // which stays 0.
        ctime = mJSONObject.optLong("ctime")*1000;
        utime = mJSONObject.optLong("utime")*1000;
        downnum = mJSONObject.optInt("downnum");
        savenum = mJSONObject.optInt("savenum");
        viewnum = mJSONObject.optInt("viewnum");
        category = mJSONObject.optString("category");
        // The JSON key is "share_url", while the database column is "shareUrl".
        shareUrl = mJSONObject.optString("share_url");
        isDir = "DIR".equals(category.toUpperCase());
        // Only an is_play value of exactly 1 sets save; 0, any other number, or a missing key
        // gives false.
        save =  1 == mJSONObject.optInt("is_play") ? true : false;
        longitude = mJSONObject.optString("longitude");
        latitude = mJSONObject.optString("latitude");
        return this;
    }

}
