/*
 * Carries the response to adding a contact: an error code, a result string, a message and one
 * nested data entry with an l_uid and an int type, each exposed through a plain getter and setter.
 */
package com.letv.cloud.disk.p2pShare.jsonObj;

public class AddContactObj {

    private String errorCode;
    private String res;
    private String message;

    private DataEntity data;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRes() {
        return res;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data part is printed through DataEntity's own toString, which is not overridden, so
        // it shows the class name and hash rather than l_uid and type.
        return "AddContactObj{" +
                "errorCode='" + errorCode + '\'' +
                ", res='" + res + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The nested entry under data; type stays 0 when the response never sets it.
     */
    public static class DataEntity {
        private  String l_uid;
        private int  type;

        public void setL_uid(String l_uid) {
            this.l_uid = l_uid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getL_uid() {
            return l_uid;
        }

        public int getType() {
            return type;
        }
    }
}
