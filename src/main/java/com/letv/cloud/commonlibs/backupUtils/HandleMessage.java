/*
 * Plain data holder for a backup message: a category string, for which four MESSAGE_TYPE constants
 * are defined, an error description, and a map of extra details, with no behavior of its own.
 */
package com.letv.cloud.commonlibs.backupUtils;

import java.util.HashMap;

public class HandleMessage {

    /**备份相关宏定义**/
    public static final String MESSAGE_TYPE_NETWORK_ERROR = "MESSAGE_TYPE_NETWORK_ERROR";
    public static final String MESSAGE_TYPE_DATABASE_ERROR = "MESSAGE_TYPE_DATABASE_ERROR";
    public static final String MESSAGE_TYPE_NORMAL_ERROR = "MESSAGE_TYPE_NORMAL_ERROR";
    public static final String MESSAGE_TYPE_NO_BACKUP_DATA = "MESSAGE_TYPE_NO_BACKUP_DATA";

    /** message的分类 */
    public String messageType;
    /** 返回的错误描述 */
    public String messageContent;
    /** 额外信息的保存 */
    public HashMap<String,Object> extMessage;



}
