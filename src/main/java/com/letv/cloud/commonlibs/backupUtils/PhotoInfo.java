/*
 * Event posted on the bus by BackupPhotoUtils: total carries a count as a string, storeType tells
 * whether it counts unbacked-up, local or cloud photos, and extInfo holds one local image's
 * details; replies to errors leave total and storeType null.
 */
package com.letv.cloud.commonlibs.backupUtils;

import java.util.HashMap;

public class PhotoInfo {

    /**
     * 未备份项
     */
    public static final String PHOTO_UNBACKUP = "PHOTO_UNBACKUP";
    /**
     * 本地备份项
     */
    public static final String PHOTO_STORE_LOCAL = "PHOTO_STORE_LOCAL";
    /**
     * 云存储备份项
     */
    public static final String PHOTO_STORE_CLOUD = "PHOTO_STORE_CLOUD";
    /**
     * 上传失败错误信息
     */
    public static final String PHOTO_ERROR_MSG = "PHOTO_ERROR_MSG";

    /**
     * 数量
     */
    public String total;
    /**
     * 存储位置
     */
    public String storeType;
    /**
     * 其它参数
     */
    public HashMap<String, Object> extInfo;
}
