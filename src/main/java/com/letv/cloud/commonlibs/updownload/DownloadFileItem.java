/*
 * Carries the parameters of one download request: the values posted to the server (version,
 * channel, ssoTk, file id, platform), the request URL, the local folder the result is written
 * into, and a UUID tag. DownloadFileWorker reads these through the getters and posts them. It also
 * stamps the item with its own tag, so the item and every response that worker posts share one
 * UUID.
 */
package com.letv.cloud.commonlibs.updownload;

import android.text.TextUtils;

import java.util.UUID;

public class DownloadFileItem {

    private String versionName;
    private String channel;
    private String ssoTk;
    private String fileId;
    private String url;
    private String filePath;
    private String platform;
    /**
     * Set only through the protected setter, which DownloadFileWorker in the same package calls
     * when a file or folder download begins; it is null until then.
     */
    private UUID tag;

    public UUID getTag() {
        return tag;
    }

    protected void setTag(UUID tag) {
        this.tag = tag;
    }

    /**
     * Leaves every field null and skips the non-empty checks of the other constructor;
     * DownloadFileWorker repeats its own checks on ssoTk, fileId and platform before posting.
     */
    public DownloadFileItem() {

    }

    public DownloadFileItem(String versionName, String channel, String ssoTk, String fileId,
            String url, String filePath, String platform) {
        super();
        // versionName and channel are not checked here and may be empty or null, yet
        // DownloadFileWorker still puts them into the request parameters.
        Utils.asserts(!TextUtils.isEmpty(ssoTk), "ssoTk in DownloadFileItem must not be empty");
        Utils.asserts(!TextUtils.isEmpty(fileId), "fileId in DownloadFileItem must not be empty");
        Utils.asserts(!TextUtils.isEmpty(url), "url in DownloadFileItem must not be empty");
        Utils.asserts(!TextUtils.isEmpty(filePath), "filePath in DownloadFileItem must not be empty");
        Utils.asserts(!TextUtils.isEmpty(platform), "platform in DownloadFileItem must not be empty");
        this.versionName = versionName;
        this.channel = channel;
        this.ssoTk = ssoTk;
        this.fileId = fileId;
        this.url = url;
        this.filePath = filePath;
        this.platform = platform;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSsoTk() {
        return ssoTk;
    }

    public void setSsoTk(String ssoTk) {
        this.ssoTk = ssoTk;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "DownloadFileItem{" +
                "versionName='" + versionName + '\'' +
                ", channel='" + channel + '\'' +
                ", ssoTk='" + ssoTk + '\'' +
                ", fileId='" + fileId + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", platform='" + platform + '\'' +
                ", tag=" + tag +
                '}';
    }
}
