/*
 * Checks the download database helper against Robolectric's SQLite: a download row and its part
 * rows are inserted, read back, updated, listed by state and deleted. setUp creates the tables and
 * clears them, so each test starts empty. The stored and part helpers insert rows and assert that
 * each insert succeeded. partRows counts part rows with raw SQL, so deletions are checked apart
 * from the helper's own readers.
 */
package com.letv.android.client.upgrade.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.DownloadInfo.DownloadState;
import com.letv.android.client.upgrade.bean.PartInfo;
import com.letv.android.client.upgrade.core.db.DownloadDatabase.ThreadsTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBUtilTest {

    private DownloadDBUtil db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        new UpgradeDbInitialUtil().initDB(context);
        db = new DownloadDBUtil(context);
        db.deleteAll();
    }

    /**
     * Every stored download uses two threads, install type 1 and an elapsed time of 1500, the
     * values that the read-back test compares.
     */
    private DownloadInfo stored(String id, long total, long downloaded, DownloadState state) {
        DownloadInfo info = new DownloadInfo(id, "http://app.example/" + id + ".apk", id + ".apk", "/sdcard/upgrade", 2, 1);
        info.total = total;
        info.downloaded = downloaded;
        info.elapsedTime = 1500;
        info.state = state;
        assertTrue(db.insertDownload(info));
        return info;
    }

    private PartInfo part(DownloadInfo info, long first, long last, long downloaded) {
        // The part starts with row id 0; the tests expect insertPart to give it the new row id.
        PartInfo part = new PartInfo(0, info.rowId, first, last, downloaded, false);
        assertTrue(db.insertPart(info, part));
        return part;
    }

    private int partRows(long downloadRowId) throws Exception {
        Cursor c = db.getReadableDatabase().rawQuery("select * from " + ThreadsTable.TABLE_NAME + " where "
                + ThreadsTable.KEY_DOWNLOAD_ROWID + "=?", new String[] { String.valueOf(downloadRowId) });
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void downloadAndItsPartsReadBack() {
        DownloadInfo info = stored("disk", 1000, 800, DownloadState.STARTED);
        PartInfo p1 = part(info, 0, 499, 300);
        PartInfo p2 = part(info, 500, 999, 499);

        DownloadInfo back = db.getDownloadInfo("disk");

        assertEquals(info.rowId, back.rowId);
        assertEquals(info.url, back.url);
        assertEquals("disk.apk", back.fileName);
        assertEquals("/sdcard/upgrade", back.fileDir);
        assertEquals(2, back.threads);
        assertEquals(info.created, back.created);
        assertEquals(800, back.downloaded);
        assertEquals(1000, back.total);
        assertEquals(1500, back.elapsedTime);
        assertEquals(DownloadState.STARTED, back.state);
        assertEquals(1, back.installType);
        assertEquals(2, back.parts.length);
        // The order of parts on read-back is not assumed, so the part with p1's row id is picked
        // first.
        PartInfo b1 = back.parts[0].rowId == p1.rowId ? back.parts[0] : back.parts[1];
        PartInfo b2 = b1 == back.parts[0] ? back.parts[1] : back.parts[0];
        assertEquals(p2.rowId, b2.rowId);
        assertEquals(info.rowId, b1.downloadRowId);
        assertEquals(500, b2.firstByte);
        assertEquals(999, b2.lastByte);
        assertEquals(300, b1.downloaded);
        // a part is still open while it has fewer bytes than its range
        assertTrue(b1.cancelled);
        assertFalse(b2.cancelled);
        // Loaded parts point back to the very DownloadInfo object that was returned.
        assertSame(back, b1.info);
        assertNull(db.getDownloadInfo("other"));
    }

    @Test
    public void insertRefusesNullAndClampsNegativeTotal() {
        assertFalse(db.insertDownload(null));
        // A total of -1 is stored and read back as 0.
        stored("unknown-size", -1, 0, DownloadState.TOSTART);
        assertEquals(0, db.getDownloadInfo("unknown-size").total);
    }

    @Test
    public void updateDownloadAllUpdatesStoredRowsAndInsertsNewOnes() {
        DownloadInfo info = stored("disk", 1000, 0, DownloadState.STARTED);
        PartInfo old = part(info, 0, 499, 0);
        old.downloaded = 499;
        // fresh has row id 0 and no row in the table; old already has a row and now reports 499
        // bytes.
        PartInfo fresh = new PartInfo(0, info.rowId, 500, 999, 120, false);
        info.parts = new PartInfo[] { old, fresh };
        info.downloaded = 619;
        info.state = DownloadState.STOPPED;

        db.updateDownloadAll(info);

        DownloadInfo back = db.getDownloadInfo("disk");
        assertEquals(619, back.downloaded);
        assertEquals(DownloadState.STOPPED, back.state);
        assertEquals(2, back.parts.length);
        // updateDownloadAll inserted fresh, giving it a row id above old's.
        assertTrue(fresh.rowId > old.rowId);
        long sum = back.parts[0].downloaded + back.parts[1].downloaded;
        // 499 from old plus 120 from fresh equals the 619 stored on the download.
        assertEquals(619, sum);

        DownloadInfo unsaved = new DownloadInfo("new", "http://app.example/new.apk", "new.apk", "/sdcard/upgrade", 1, 0);
        unsaved.rowId = 9999;
        // Row id 9999 matches no row, so updateDownload reports false; updateDownloadAll then
        // falls back to an insert that assigns a new row id.
        assertFalse(db.updateDownload(unsaved));
        db.updateDownloadAll(unsaved);
        assertTrue(db.isExistById("new"));
        assertTrue(unsaved.rowId != 9999);
    }

    @Test
    public void listsSelectByStateAndProgress() {
        stored("running", 1000, 10, DownloadState.STARTED);
        stored("paused", 1000, 500, DownloadState.STOPPED);
        stored("unsized", 0, 0, DownloadState.TOSTART);
        stored("done", 1000, 1000, DownloadState.FINISHED);

        // Only the STARTED download counts as downloading.
        assertEquals(1, db.getDownloadingInfoNum());
        List<String> all = ids(db.getAllDownloadInfo());
        // The FINISHED download is left out of both lists, yet the unsized TOSTART download with
        // total 0 is kept, and isExistById still finds done.
        assertEquals(3, all.size());
        assertFalse(all.contains("done"));
        List<String> unfinished = ids(db.getAllUnFinishedDownloadInfo());
        assertEquals(3, unfinished.size());
        assertTrue(unfinished.contains("unsized"));
        assertFalse(unfinished.contains("done"));
        assertTrue(db.isExistById("done"));
        assertFalse(db.isExistById("missing"));
    }

    @Test
    public void deleteRemovesDownloadWithItsPartsOnly() throws Exception {
        DownloadInfo gone = stored("gone", 1000, 0, DownloadState.STOPPED);
        part(gone, 0, 999, 0);
        DownloadInfo kept = stored("kept", 1000, 0, DownloadState.STOPPED);
        part(kept, 0, 999, 0);

        db.deleteDownloadById("gone");

        assertFalse(db.isExistById("gone"));
        assertEquals(0, partRows(gone.rowId));
        assertNotNull(db.getDownloadInfo("kept"));
        assertEquals(1, partRows(kept.rowId));

        // On an empty table getAllDownloadInfo returns null, not an empty list, and deleteAll also
        // removes the part rows.
        assertTrue(db.deleteAll());
        assertNull(db.getAllDownloadInfo());
        assertEquals(0, partRows(kept.rowId));
    }

    private static List<String> ids(List<DownloadInfo> list) {
        List<String> ids = new ArrayList<String>();
        // A null list, as returned after deleteAll, gives an empty id list.
        if (list != null) {
            for (DownloadInfo info : list) {
                ids.add(info.id);
            }
        }
        return ids;
    }
}
