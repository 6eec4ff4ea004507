/*
 * Exercises the up/download job table through the DAO that the application singleton owns. Setup
 * signs in as user "100". job() builds each row and inserts it, and the tests read rows back
 * through the UpDownloadDatabaseUtils queries or through raw SQL. The first test follows jobs
 * through insert, the per-user queries, update, a session-cache clear and delete. The second test
 * restarts the application on the same databases and checks which statuses it rewrites.
 */
package com.letv.cloud.disk.updownloadfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadDaoSession;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The up/download table (cloud.disk.db) through UpDownloadDatabaseUtils, and the recovery of jobs a crash left running. */
@RunWith(RobolectricTestRunner.class)
public class UpDownloadDatabaseUtilsTest {

    /**
     * Set in signIn and shared by the helpers and both tests.
     */
    private UpDownloadFileDao dao;

    @Before
    public void signIn() {
        // The queries return only rows whose user key matches this uid; upload jobs are given
        // "100" explicitly.
        SharedPreferencesHelper.getEditor().putString("mLtevSsotk", "tk-100").putString("mLtevUid", "100").commit();
        dao = DiskApplication.getInstance().getUpDownloadFileDao();
    }

    /** A job as the app makes it: a download from a cloud file, an upload from a local path. */
    private UpDownloadFileItem job(String type, String name, int status, long timestamp) {
        UpDownloadFileItem item;
        // "0" builds a download; any other type builds an upload of type "1".
        if ("0".equals(type)) {
            FileItem file = new FileItem();
            file.setId("fid-" + name);
            file.setName(name);
            file.setFileSize(2048);
            file.setFileType("jpg");
            file.setSourceUrl("http://cloud-disk.example/file/" + name);
            // The conversion maps a cloud file to a job, and the test later expects its remote URL
            // to be the source URL and its path to end in the name.
            item = UpDownloadDatabaseUtils.fileItemToFileJobItem(file);
        } else {
            item = new UpDownloadFileItem("up-" + name);
            item.setJobtype("1");
            item.setName(name);
            item.setPath("/sdcard/DCIM/" + name);
            item.setPid("0");
            item.setUserkey("100");
        }
        // Status and timestamp are set after the conversion, so they override whatever it set, and
        // only then is the row stored.
        item.setStatus(status);
        item.setTimestamp(timestamp);
        UpDownloadDatabaseUtils.insertOrReplaceItem(dao, item);
        return item;
    }

    private static List<String> names(List<UpDownloadFileItem> items) {
        List<String> names = new ArrayList<String>();
        for (UpDownloadFileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private Map<String, Integer> storedStatuses() {
        Map<String, Integer> statuses = new HashMap<String, Integer>();
        // A raw query bypasses the DAO's entity cache and shows what is actually in the table.
        // Rows are keyed by NAME, so names must be unique within a test.
        Cursor c = dao.getDatabase().rawQuery("SELECT NAME, STATUS FROM " + UpDownloadFileDao.TABLENAME, null);
        while (c.moveToNext()) {
            statuses.put(c.getString(0), c.getInt(1));
        }
        c.close();
        return statuses;
    }

    @Test
    public void jobsAreStoredQueriedUpdatedAndDeletedForTheSignedInUser() {
        UpDownloadFileItem running = job("0", "b.jpg", 2, 20);
        job("0", "a.jpg", 3, 10);
        job("0", "c.jpg", 1, 30);
        job("1", "up.jpg", 2, 40);
        // other.jpg is stored for user 100 and then moved to user 200, so the row exists but every
        // query for user 100 must skip it. With that, b.jpg (status 2, t=20) and c.jpg (1, t=30)
        // come before a.jpg (3, t=10) despite its earlier time.
        UpDownloadFileItem others = job("0", "other.jpg", 2, 5);
        others.setUserkey("200");
        UpDownloadDatabaseUtils.updateItem(dao, others);

        // unfinished first, each part by time; only this user's downloads
        assertEquals(List.of("b.jpg", "c.jpg", "a.jpg"), names(UpDownloadDatabaseUtils.initDownloadData(dao)));
        // Only the one upload is returned, and it is unfinished (status 2).
        assertEquals(List.of("up.jpg"), names(UpDownloadDatabaseUtils.getUnCompletedUploadFileJob(dao)));

        // Status 5 with 1024 bytes of progress; the update writes both to the row.
        running.setStatus(5);
        running.setProgresize(1024L);
        UpDownloadDatabaseUtils.updateItem(dao, running);
        ((UpDownloadDaoSession) dao.getSession()).clear();
        // The session cache was cleared just before this call, so these entities are reloaded from
        // the table, which proves that the progress, URL and path were persisted.
        List<UpDownloadFileItem> paused = UpDownloadDatabaseUtils.getUnDownloadingFileJob(dao);
        assertEquals(List.of("b.jpg"), names(paused));
        assertEquals(Long.valueOf(1024), paused.get(0).getProgresize());
        assertEquals("http://cloud-disk.example/file/b.jpg", paused.get(0).getRemoteurl());
        assertTrue(paused.get(0).getPath().endsWith("/b.jpg"));
        // The only download in status 2 was b.jpg, which is now 5; c.jpg (status 1) and the
        // status-2 upload don't count.
        assertEquals(0, UpDownloadDatabaseUtils.getDownloadingFileJob(dao).size());

        UpDownloadDatabaseUtils.deleteItem(dao, paused.get(0));
        // After the delete, the remaining order is unchanged.
        assertEquals(List.of("c.jpg", "a.jpg"), names(UpDownloadDatabaseUtils.initDownloadData(dao)));
    }

    @Test
    public void startStopsTheJobsACrashLeftWaitingOrRunning() {
        // One job for each status and type: the restart must change statuses 1 and 2 and leave 3
        // and 6 alone.
        job("0", "running.jpg", 2, 1);
        job("0", "waiting.jpg", 1, 2);
        job("0", "done.jpg", 3, 3);
        job("0", "failed.jpg", 6, 4);
        job("1", "uploading.jpg", 2, 5);
        job("1", "uploaded.jpg", 3, 6);

        // onCreate runs again on the same databases, as it would after a crash.
        DiskApplication.getInstance().onCreate(); // the app starting again on the same databases

        Map<String, Integer> after = storedStatuses();
        // Running and waiting jobs of both types become 5; finished (3) and failed (6) jobs keep
        // their status.
        assertEquals(Integer.valueOf(5), after.get("running.jpg"));
        assertEquals(Integer.valueOf(5), after.get("waiting.jpg"));
        assertEquals(Integer.valueOf(3), after.get("done.jpg"));
        assertEquals(Integer.valueOf(6), after.get("failed.jpg"));
        assertEquals(Integer.valueOf(5), after.get("uploading.jpg"));
        assertEquals(Integer.valueOf(3), after.get("uploaded.jpg"));
    }
}
