/*
 * A FileItem extended with movie details (cast, director, area, plot, poster, publisher) and
 * help-request counts, all held as strings. setCloudFileItem fills these from one JSON object and
 * returns the same instance, so it can be chained after construction. It sets only the fields
 * declared here; the inherited FileItem fields and fileList are left as they were.
 */
package com.letv.cloud.disk.database;

import java.util.List;

import org.json.JSONObject;

public class CloudFileItem extends FileItem {
    private static final long serialVersionUID = -4290689551799323681L;
    private String file_id;
    private String fname;
    private String toStar;
    private String type;
    private String director;
    private String area;
    private String age;
    private String plot;
    private String releaseTime;
    private String postersUrl;
    private String total;

    private String videoPublisher;
    private String videoTime;
    private String isHelp;
    private String helpCount;
    /**
     * Not filled by setCloudFileItem; it holds whatever list a caller passes to setFileList.
     */
    private List<FileItem> fileList;
    private String isMem;

    public String getIsMem() {
        return isMem;
    }

    public void setIsMem(String isMem) {
        this.isMem = isMem;
    }

    public String getIsHelp() {
        return isHelp;
    }

    public void setIsHelp(String isHelp) {
        this.isHelp = isHelp;
    }

    public String getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(String helpCount) {
        this.helpCount = helpCount;
    }

    public String getVideoPublisher() {
        return videoPublisher;
    }

    public void setVideoPublisher(String videoPublisher) {
        this.videoPublisher = videoPublisher;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getToStar() {
        return toStar;
    }

    public void setToStar(String toStar) {
        this.toStar = toStar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getPostersUrl() {
        return postersUrl;
    }

    public void setPostersUrl(String postersUrl) {
        this.postersUrl = postersUrl;
    }

    public List<FileItem> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileItem> fileList) {
        this.fileList = fileList;
    }

    /**
     * optString returns an empty string for a missing key, so absent fields become "" and never
     * null. Three keys differ from their fields: "publisher" fills videoPublisher, "publishDate"
     * fills videoTime, and the lower-case "ishelp" fills isHelp.
     */
    public FileItem setCloudFileItem(JSONObject mJSONObject) {
        String file_id = mJSONObject.optString("file_id");
        String fname = mJSONObject.optString("fname");
        String toStar = mJSONObject.optString("toStar");
        String director = mJSONObject.optString("director");
        String type = mJSONObject.optString("type");
        String area = mJSONObject.optString("area");
        String age = mJSONObject.optString("age");
        String plot = mJSONObject.optString("plot");
        String releaseTime = mJSONObject.optString("releaseTime");
        String postersUrl = mJSONObject.optString("postersUrl");
        String total = mJSONObject.optString("total");
        String publisher = mJSONObject.optString("publisher");
        String publishDate = mJSONObject.optString("publishDate");
        String isHelp = mJSONObject.optString("ishelp");
        String helpCount = mJSONObject.optString("helpCount");
        String isMem = mJSONObject.optString("isMem");

        this.setFile_id(file_id);
        this.setFname(fname);
        this.setDirector(director);
        this.setToStar(toStar);
        this.setType(type);
        this.setArea(area);
        this.setAge(age);
        this.setPlot(plot);
        this.setReleaseTime(releaseTime);
        this.setPostersUrl(postersUrl);
        this.setTotal(total);
        this.setVideoPublisher(publisher);
        this.setVideoTime(publishDate);
        this.setIsHelp(isHelp);
        this.setHelpCount(helpCount);
        this.setIsMem(isMem);
        // Returning this gives the caller the same object, now filled, typed as FileItem.
        return this;

    }

}
