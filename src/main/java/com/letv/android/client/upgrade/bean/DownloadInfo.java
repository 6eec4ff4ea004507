/*
 * Holds the state of one download task: where it comes from and goes to, its thread count, byte
 * counters, timing, state and parts. The state is stored as an int through DownloadState, and the
 * second constructor rebuilds an object from stored values. The Parcelable code copies the scalar
 * fields only; parts and listener are not carried, so an object read from a parcel has parts null
 * and no listener. incrementBytes is synchronized so concurrent callers add to downloaded without
 * losing updates.
 */
package com.letv.android.client.upgrade.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.letv.android.client.upgrade.core.service.DownloadListener;

/**
 * 一个下载任务的信息
 */
public class DownloadInfo implements Parcelable {

    /**
     * 下载状态, 数据库中保存 {@link #toInt()} 的值
     */
    public enum DownloadState {
        /**
         * Each state carries a fixed number that is what gets stored, so changing these numbers
         * changes how values stored earlier map back.
         */
        TOSTART(0), STARTED(1), STOPPED(2), FINISHED(3), ERROR(4);

        private final int value;

        DownloadState(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * An unknown value is read as TOSTART rather than causing an error.
         */
        public static DownloadState fromInt(int value) {
            for (DownloadState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return TOSTART;
        }

        /**
         * 拼接 SQL 时使用数据库中保存的值
         */
        @Override
        public String toString() {
            // Gives the number, not the name, so putting a state into text yields 3 for FINISHED.
            return String.valueOf(value);
        }
    }

    /** 数据库行号 **/
    public long rowId;
    /** 下载标识 **/
    public String id;
    /** 下载地址 **/
    public String url;
    /** 文件名 **/
    public String fileName;
    /** 存放目录 **/
    public String fileDir;
    /** 下载线程数 **/
    public int threads;
    /** 创建时间 **/
    public long created;
    /** 已下载字节数 **/
    public long downloaded;
    /** 文件总字节数 **/
    public long total;
    /** 已用下载时间 **/
    public long elapsedTime;
    /** 最近一次开始下载的时间 **/
    public long lastStarted;
    /** 下载状态 **/
    public DownloadState state = DownloadState.TOSTART;
    /** 分段信息 **/
    public PartInfo[] parts;
    /** 安装方式: 0 普通安装, 1 静默安装 **/
    public int installType;
    /** 下载状态回调 **/
    public transient DownloadListener listener;

    /**
     * For a new task: created is set to now, the counters start at 0, state at TOSTART, and rowId
     * stays 0 until it is set.
     */
    public DownloadInfo(String id, String url, String fileName, String fileDir, int threads, int installType) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.threads = threads;
        this.installType = installType;
        this.created = System.currentTimeMillis();
    }

    public DownloadInfo(long rowId, String id, String url, String fileName, String fileDir, Integer threads, long created,
            long downloaded, long total, long elapsedTime, int state, PartInfo[] parts, int installType) {
        this.rowId = rowId;
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.fileDir = fileDir;
        // threads is an Integer unboxed on assignment, so passing null throws
        // NullPointerException.
        this.threads = threads;
        this.created = created;
        this.downloaded = downloaded;
        this.total = total;
        this.elapsedTime = elapsedTime;
        this.state = DownloadState.fromInt(state);
        this.parts = parts;
        this.installType = installType;
    }

    /**
     * 下载线程累加已下载字节数
     */
    public synchronized void incrementBytes(int len) {
        // Synchronized on this object because += on a long is not atomic.
        downloaded += len;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written by position, not by name, so this order must match the read order in
        // CREATOR exactly.
        dest.writeLong(rowId);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileDir);
        dest.writeInt(threads);
        dest.writeLong(created);
        dest.writeLong(downloaded);
        dest.writeLong(total);
        dest.writeLong(elapsedTime);
        dest.writeInt(state.toInt());
        dest.writeInt(installType);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            long rowId = in.readLong();
            String id = in.readString();
            String url = in.readString();
            String fileName = in.readString();
            String fileDir = in.readString();
            int threads = in.readInt();
            long created = in.readLong();
            long downloaded = in.readLong();
            long total = in.readLong();
            long elapsedTime = in.readLong();
            int state = in.readInt();
            int installType = in.readInt();
            // parts is passed as null because the parcel does not hold it.
            return new DownloadInfo(rowId, id, url, fileName, fileDir, threads, created, downloaded, total, elapsedTime,
                    state, null, installType);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
