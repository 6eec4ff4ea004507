/*
 * Holds one group's data as a plain serializable bean, filled from a JSON object by the static
 * pares method. Only pares reads JSON; the remaining members are getters and setters that store
 * values unchanged.
 */
package com.letv.cloud.disk.database;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieGroup implements Serializable {
    private int total;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupHoster;
    private int fileCount;
    private int memCount;
    private String introduc;
    private String coverUrl;
    /**
     * Kept as the raw string from the "isMem" key, not converted to a boolean.
     */
    private String isMem;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupHoster() {
        return groupHoster;
    }

    public void setGroupHoster(String groupHoster) {
        this.groupHoster = groupHoster;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getMemCount() {
        return memCount;
    }

    public void setMemCount(int memCount) {
        this.memCount = memCount;
    }

    public String getIntroduc() {
        return introduc;
    }

    public void setIntroduc(String introduc) {
        this.introduc = introduc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    public String getIsMem() {
		return isMem;
	}

	public void setIsMem(String isMem) {
		this.isMem = isMem;
	}
    

    /**
     * Reads each field by its JSON key; optString yields a non-null string and optInt yields 0 for
     * a missing key, so absent fields never leave null strings. Keys mix styles: "coverUrl" and
     * "isMem" are camelCase while the rest use underscores, so any key change must match the
     * incoming JSON exactly.
     */
    public static MovieGroup pares(JSONObject json) {
        MovieGroup obj = new MovieGroup();
        try {
            obj.setGroupId(json.optString("group_id"));
            obj.setGroupNumber(json.optString("group_number"));
            obj.setGroupName(json.optString("group_name"));
            obj.setGroupHoster(json.optString("group_hoster"));
            obj.setFileCount(json.optInt("file_count"));
            obj.setMemCount(json.optInt("mem_count"));
            obj.setIntroduc(json.optString("introduc"));
            obj.setCoverUrl(json.optString("coverUrl"));
            obj.setIsMem(json.optString("isMem"));
            obj.setTotal(json.optInt("total"));
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }
}
