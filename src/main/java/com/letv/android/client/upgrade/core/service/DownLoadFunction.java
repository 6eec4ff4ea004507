/*
 * Gives callers one process-wide entry point to the download component and forwards each call to
 * the DownloadManager singleton it holds. The configuration should be set through
 * initDownLoadConfig before the first download; otherwise the manager builds a default one on
 * first use and keeps it.
 */
package com.letv.android.client.upgrade.core.service;

import android.content.Context;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.core.AppDownloadConfiguration;

import java.io.File;

/**
 * 下载组件对外的入口
 */
public class DownLoadFunction {

    private static DownLoadFunction instance;

    private final DownloadManager manager;

    private DownLoadFunction(Context context) {
        manager = DownloadManager.getInstance(context);
    }

    /**
     * Lazily creates the single instance under the class lock; a context passed on any later call
     * is ignored.
     */
    public static synchronized DownLoadFunction getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadFunction(context);
        }
        return instance;
    }

    /**
     * 设置下载配置
     */
    public void initDownLoadConfig(AppDownloadConfiguration config) {
        // Replaces the manager's configuration; tasks already added keep the directory and thread
        // count they were created with.
        manager.setConfiguration(config);
    }

    public AppDownloadConfiguration getDownLoadConfig() {
        return manager.getConfiguration();
    }

    /**
     * 加入下载任务, 同一地址的任务从已下载的位置继续
     *
     * @param url 下载地址, 也是任务标识
     * @param fileName 保存的文件名
     * @param installType 0 普通安装, 1 静默安装
     */
    public void addDownload(String url, String fileName, int installType) {
        manager.addDownload(url, fileName, installType);
    }

    /**
     * 暂停全部任务
     *
     * @param isStartPending 暂停后是否允许等待中的任务开始
     * @param isNotify 是否发出停止状态
     */
    public void pauseAll(boolean isStartPending, boolean isNotify) {
        manager.pauseAll(isStartPending, isNotify);
    }

    /**
     * 下载完成的安装包文件路径
     */
    public String getDownloadFilePath(DownloadInfo info) {
        // Joins the directory the manager picks (the task's own folder when the sdcard is mounted,
        // otherwise a private app directory) with the task's file name.
        return new File(manager.getSavePath(info), info.fileName).getPath();
    }
}
