/*
 * Holds one file entry of a group, built from a JSON object by the static parse method; the other
 * members only get and set fields.
 */
package com.letv.cloud.disk.database;

import org.json.JSONObject;

public class MovieGroupDetail {
	private String fileId;
	private String fid;
	private String fname;
	private String posterUrl;
	private String isFilm;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getIsFilm() {
		return isFilm;
	}

	public void setIsFilm(String isFilm) {
		this.isFilm = isFilm;
	}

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

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	/**
	 * Key names differ from field names here: posterUrl reads "postersUrl" and isFilm reads
	 * "isfilm". Missing keys give non-null strings, and a null object is caught below so the
	 * method returns null.
	 */
	public static MovieGroupDetail parse(JSONObject object) {
		MovieGroupDetail obj = new MovieGroupDetail();
		try {
			obj.setFid(object.optString("fid"));
			obj.setFname(object.optString("fname"));
			obj.setPosterUrl(object.optString("postersUrl"));
			obj.setIsFilm(object.optString("isfilm"));
			obj.setFileId(object.optString("file_id"));
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
}
