/*
 * Describes one part of a download: the inclusive byte range it covers, the bytes fetched within
 * it so far, whether it was stopped, and its owning download by row id and by object.
 */
package com.letv.android.client.upgrade.bean;

/**
 * 分段下载信息: 一个下载线程负责的字节区间 [firstByte, lastByte]
 */
public class PartInfo {

    /** 数据库行号 **/
    public long rowId;

    /** 所属下载的数据库行号 **/
    public long downloadRowId;

    /** 起始字节 **/
    public long firstByte;

    /** 结束字节 **/
    public long lastByte;

    /** 已下载字节数 **/
    public long downloaded;

    /** 是否已停止 **/
    public boolean cancelled;

    /** 所属下载 **/
    public DownloadInfo info;

    public PartInfo(long rowId, long downloadRowId, long firstByte, long lastByte, long downloaded, boolean cancelled) {
        this.rowId = rowId;
        this.downloadRowId = downloadRowId;
        this.firstByte = firstByte;
        this.lastByte = lastByte;
        this.downloaded = downloaded;
        this.cancelled = cancelled;
    }
}
