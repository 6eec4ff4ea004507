/*
 * Holds one contact list response filled in by Gson: an error code and message, and a data object
 * with a total count and a list of contacts. Unlike the search result, each entry keeps its id as
 * an int under l_uid and its status as a String, and it has setters as well as getters.
 */
package com.letv.cloud.disk.p2pShare.jsonObj;

import java.util.List;

/**
 * 乐视联系人列表 (由 Gson 解析)
 */
public class LinkmanList {

    private String errorCode;
    private String message;
    private DataEntity data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * total is a separate JSON value and is read as given. Nothing here checks it against the
         * size of list, and it is 0 when missing.
         */
        private int total;
        private List<ListEntity> list;

        public int getTotal() {
            return total;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            /**
             * l_uid must be a JSON number within int range, or Gson fails to parse the response.
             */
            private int l_uid;
            private String nickname;
            private String email;
            private String mobile;
            private String status;
            /** 头像地址, 由小到大 */
            private String[] avatar;

            public int getL_uid() {
                return l_uid;
            }

            public void setL_uid(int l_uid) {
                this.l_uid = l_uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String[] getAvatar() {
                return avatar;
            }

            public void setAvatar(String[] avatar) {
                this.avatar = avatar;
            }
        }
    }
}
