/*
 * Holds one directory row of album management: pares builds it from a JSON object, turning the
 * epoch-second ctime into a yyyy-MM-dd string and defaulting checked to "0".
 */
package com.letv.cloud.disk.database;

import com.letv.cloud.disk.uitls.Tools;

import org.json.JSONObject;

/**
 * 相册管理中的一个目录: 是否把该目录的照片显示在云相册中
 */
public class AlbumDirManagerItem {

    private String fid;
    private String fname;
    private String ctime;
    /** "1" 已选中, "0" 未选中 */
    private String checked;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public static AlbumDirManagerItem pares(JSONObject json) {
        AlbumDirManagerItem item = new AlbumDirManagerItem();
        item.setFid(json.optString("fid"));
        item.setFname(json.optString("fname"));
        // ctime is in seconds and multiplied by 1000 for milliseconds, e.g. 86400 becomes
        // 86400000, one day past the epoch; a missing or non-positive value gives an empty date
        // instead of one near 1970.
        long ctime = json.optLong("ctime");
        item.setCtime(ctime > 0 ? Tools.getStringByFormat(ctime * 1000, "yyyy-MM-dd") : "");
        item.setChecked(json.optString("checked", "0"));
        return item;
    }
}
