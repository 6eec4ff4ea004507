/*
 * Holds one contact search response filled in by Gson: an error code and message, plus a list of
 * matching users, each with ids, contact details, a status code and avatar URLs.
 */
package com.letv.cloud.disk.p2pShare.jsonObj;

import java.util.List;

/**
 * 乐视联系人搜索结果 (由 Gson 解析)
 */
public class LetvContactInfo {

    private String errorCode;
    private String message;
    private List<DataEntity> data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Gson sets these fields by matching JSON keys; a missing key leaves a String or array null
     * and leaves status at 0.
     */
    public static class DataEntity {
        private String uid;
        private String nickname;
        private String email;
        private String mobile;
        /** 见 ContactsController.USER_STATUS_* */
        private int status;
        /** 头像地址, 由小到大 */
        private String[] avatar;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public int getStatus() {
            return status;
        }

        public String[] getAvatar() {
            return avatar;
        }
    }
}
