/*
 * Carries four strings read from a JSON object and, being Serializable, can travel in a Bundle or
 * Intent. Only the static pares builds one from JSON; the setters and getters do no checks.
 */
package com.letv.cloud.disk.database;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热门资源页的焦点图
 */
public class MovieFocus implements Serializable {

    private String title;
    private String resume;
    private String imgUrl;
    private String gid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Each key is read with optString, so an absent key gives an empty string instead of an
     * exception; json itself must not be null.
     */
    public static MovieFocus pares(JSONObject json) {
        MovieFocus obj = new MovieFocus();
        obj.setTitle(json.optString("title"));
        obj.setResume(json.optString("resume"));
        obj.setImgUrl(json.optString("imgUrl"));
        obj.setGid(json.optString("gid"));
        return obj;
    }
}
