/*
 * Builds the single list shown for uploads by taking the manager's waiting, queued and completed
 * jobs, sorting each newest first by item timestamp, and joining them queued, then waiting, then
 * completed.
 */
package com.letv.cloud.disk.upload;

import com.letv.cloud.disk.DiskApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UpLoadDataBuilder {
    /**
     * Subtracts first from second, so newer items come first: first 100, second 200 gives +1 and
     * first moves after second.
     */
    private static Comparator<UploadJob> TimeStampComparator = new Comparator<UploadJob>() {
        @Override
        public int compare(UploadJob first, UploadJob second) {
            return longToCompareInt(second.getFileJobItem().getTimestamp() - first.getFileJobItem().getTimestamp());
        }
    };

    public static ArrayList<UploadJob> initData() {
        ArrayList<UploadJob> mAllUploadJob = new ArrayList<>();
        List<UploadJob> mWaitJobList = DiskApplication.getInstance().getUploadManager().getWaitUploads();
        List<UploadJob> mQueuedJobList = DiskApplication.getInstance().getUploadManager().getQueuedUploads();
        List<UploadJob> mCompleteJobList = DiskApplication.getInstance().getUploadManager().getComletedUploads();

        // Collections.sort sorts the returned lists in place.
        Collections.sort(mWaitJobList, TimeStampComparator);
        Collections.sort(mQueuedJobList, TimeStampComparator);
        Collections.sort(mCompleteJobList, TimeStampComparator);
        mAllUploadJob.addAll(mQueuedJobList);
        mAllUploadJob.addAll(mWaitJobList);
        mAllUploadJob.addAll(mCompleteJobList);
        return mAllUploadJob;
    }

    /**
     * Reduces the long difference to its sign, since casting it straight to int could drop high
     * bits and flip the order.
     */
    private static int longToCompareInt(long result) {
        return result > 0l ? 1 : (result < 0l ? -1 : 0);
    }
}
