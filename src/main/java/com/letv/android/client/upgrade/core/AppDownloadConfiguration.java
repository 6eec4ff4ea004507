/*
 * Holds the fixed settings of the download component: how many tasks run at once, the threads per
 * task, a free-space floor, the broadcast action, the target directory, how state is reported and
 * when records go to the database. Settings are gathered on the nested ConfigurationBuild, whose
 * setters return the builder so calls can chain. build() then copies every value into a new
 * instance through the private constructor. The fields are package-private finals, and code in
 * other packages reads them through the getters.
 */
package com.letv.android.client.upgrade.core;

import android.content.Context;

import com.letv.android.client.upgrade.utils.AppUpgradeConstants;

/**
 * 下载组件的配置, 由 {@link ConfigurationBuild} 生成
 */
public class AppDownloadConfiguration {

    /**
     * 下载状态的回调方式
     */
    public enum DataCallbackCategory {
        /** 以广播发出, action 为 notifyIntentAction **/
        BROADCAST
    }

    /**
     * 下载任务运行的位置
     */
    public enum DownloadServiceManage {
        /** 在应用进程内下载 **/
        LOCALSERVICE
    }

    /**
     * 下载记录写入数据库的时机
     */
    public enum DBSaveManage {
        /** 加入任务时即写入数据库 **/
        START_ADD_TO_DB
    }

    /**
     * Maximum number of tasks downloading at the same time; the builder keeps it at 1 or more.
     */
    final int downloadTaskNum;
    /**
     * Threads per task, also at least 1; DownloadManager passes it into each new DownloadInfo when
     * the task is created.
     */
    final int downloadTaskThreadNum;
    /**
     * Free-space floor in bytes; the builder default of 0 turns the check off, because
     * DownloadManager only compares when this is above 0.
     */
    final long limitSdcardSize;
    /**
     * Broadcast action for state updates; it is null by default, and while it is null
     * DownloadManager sends no state broadcasts.
     */
    final String notifyIntentAction;
    final String pathDownload;
    final DataCallbackCategory callbackCategory;
    final DBSaveManage dbSaveManage;

    /**
     * Copies the builder's current values, so changing the builder afterwards does not change a
     * configuration already built.
     */
    private AppDownloadConfiguration(ConfigurationBuild build) {
        downloadTaskNum = build.downloadTaskNum;
        downloadTaskThreadNum = build.downloadTaskThreadNum;
        limitSdcardSize = build.limitSdcardSize;
        notifyIntentAction = build.notifyIntentAction;
        pathDownload = build.pathDownload;
        callbackCategory = build.callbackCategory;
        dbSaveManage = build.dbSaveManage;
    }

    public int getDownloadTaskNum() {
        return downloadTaskNum;
    }

    public int getDownloadTaskThreadNum() {
        return downloadTaskThreadNum;
    }

    public long getLimitSdcardSize() {
        return limitSdcardSize;
    }

    public String getNotifyIntentAction() {
        return notifyIntentAction;
    }

    public String getPathDownload() {
        return pathDownload;
    }

    public DataCallbackCategory getCallbackCategory() {
        return callbackCategory;
    }

    public DBSaveManage getDbSaveManage() {
        return dbSaveManage;
    }

    public static class ConfigurationBuild {
        /**
         * Defaults are one task with one thread, no space floor, no broadcast action, the sdcard
         * upgrade directory, broadcast callbacks and a database insert as soon as a task is added.
         */
        private int downloadTaskNum = 1;
        private int downloadTaskThreadNum = 1;
        private long limitSdcardSize;
        private String notifyIntentAction;
        private String pathDownload = AppUpgradeConstants.DOWLOAD_LOCATION;
        private DataCallbackCategory callbackCategory = DataCallbackCategory.BROADCAST;
        private DBSaveManage dbSaveManage = DBSaveManage.START_ADD_TO_DB;

        /**
         * The context is not stored; every default comes from the field initialisers above.
         */
        public ConfigurationBuild(Context context) {
        }

        /** 同时下载的最大任务数 **/
        public ConfigurationBuild downloadTaskNum(int num) {
            // Values below 1 are raised to 1, so 0 or -3 both become 1 and at least one task can
            // always run.
            downloadTaskNum = Math.max(1, num);
            return this;
        }

        /** 每个任务的下载线程数 **/
        public ConfigurationBuild downloadTaskThreadNum(int num) {
            // Same floor of 1 as the task count, so a task never gets zero threads.
            downloadTaskThreadNum = Math.max(1, num);
            return this;
        }

        /** sdcard 可用空间小于该值(字节)时不再下载 **/
        public ConfigurationBuild limitSdcardSize(long size) {
            limitSdcardSize = size;
            return this;
        }

        /** 下载状态广播的 action **/
        public ConfigurationBuild notifyIntentAction(String action) {
            notifyIntentAction = action;
            return this;
        }

        /** 下载存放路径 **/
        public ConfigurationBuild pathDownload(String path) {
            pathDownload = path;
            return this;
        }

        public ConfigurationBuild setCallbackCategoty(DataCallbackCategory category) {
            callbackCategory = category;
            return this;
        }

        public ConfigurationBuild downloadServiceType(DownloadServiceManage type) {
            return this;
        }

        public ConfigurationBuild isOnStartAddTaskToDB(DBSaveManage manage) {
            dbSaveManage = manage;
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's present values, so one builder
         * can produce several configurations.
         */
        public AppDownloadConfiguration build() {
            return new AppDownloadConfiguration(this);
        }
    }
}
