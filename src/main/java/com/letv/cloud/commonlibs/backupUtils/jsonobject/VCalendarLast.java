/*
 * Holds one server reply about a calendar item: a status code, a result word, a message and a
 * nested data record describing a stored file. It only stores and returns values, with nothing
 * checked or converted, so callers must test errorCode or res and handle a null data before
 * reading from it.
 */
package com.letv.cloud.commonlibs.backupUtils.jsonobject;

public class VCalendarLast {

    /**
     * errorCode : 0 res : success message : 成功 data : {"fid":"123456","name":"测试请假条","size":"20000","schedule_num":"123","extname":"doc","source_url":"","in_time":"2016--11-3008:08:00","dname":"办公文档"}
     */

    private String errorCode;
    /**
     * Like errorCode, this and message are kept as text; a status check compares strings, for
     * example "0" rather than the number 0.
     */
    private String res;
    private String message;
    /**
     * fid : 123456 name : 测试请假条 size : 20000 schedule_num : 123 extname : doc source_url :
     * in_time : 2016--11-3008:08:00 dname : 办公文档
     */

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

    /**
     * Record under the reply's data key; every field, including size and schedule_num, is a
     * String, so a size of 20000 arrives as "20000" and must be parsed before any arithmetic.
     */
    public static class DataEntity {

        /**
         * Field names match the keys of the sample reply exactly, underscores included; keep them
         * in step with those keys when renaming.
         */
        private String fid;
        private String name;
        private String size;
        private String schedule_num;
        private String extname;
        private String source_url;
        /**
         * Kept as raw text with no date parsing, so its format is whatever the reply carries.
         */
        private String in_time;
        private String dname;

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSchedule_num(String schedule_num) {
            this.schedule_num = schedule_num;
        }

        public void setExtname(String extname) {
            this.extname = extname;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public void setIn_time(String in_time) {
            this.in_time = in_time;
        }

        public void setDname(String dname) {
            this.dname = dname;
        }

        public String getFid() {
            return fid;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getSchedule_num() {
            return schedule_num;
        }

        public String getExtname() {
            return extname;
        }

        public String getSource_url() {
            return source_url;
        }

        public String getIn_time() {
            return in_time;
        }

        public String getDname() {
            return dname;
        }
    }
}
