/*
 * A download job list kept in insertion order; nextJob scans it from the front and skips jobs that
 * have no item.
 */
package com.letv.cloud.disk.download;

import java.util.ArrayList;

/**
 * 下载任务队列
 */
public class DownLoadJobQueue extends ArrayList<DownLoadJob> {

    private static final long serialVersionUID = 1L;

    /**
     * 队列中第一个等待下载(状态 1)的任务, 没有时为 null
     */
    public synchronized DownLoadJob nextJob() {
        for (DownLoadJob job : this) {
            if (job.getFileJobItem() != null && job.getFileJobItem().getStatus() == 1) {
                return job;
            }
        }
        return null;
    }
}
