package com.letv.cloud.commonlibs.updownload;

/**
 * @ClassName:UpDownloadFileStatus
 * @Description:指示文件上传的过程
 */
public enum UpDownloadFileStatus {

    /**
     * ON preview
     */
    ONPRIVIEW,

    /**
     * ON start
     */
    ONSTART,

    /**
     * ON progress
     */
    ONPROGRESS,

    /**
     * ON success
     */
    ONSUCCESS,

    /**
     * ON finish
     */
    ONFINISH,

    /**
     * ON retry
     */
    ONRETRY,

    /**
     * ON failure
     */
    ONFAILURE,

    /**
     * on pause
     */
    ONPAUSE,

    /**
     * on speed
     */
    ONSPEED

}
