/*
 * Drives BackupPhotoUtils with the two status DAOs held by DiskApplication: one table keeps each
 * user's last successful upload, the other each file whose upload failed. Records are built by
 * photo(), keyed by the BackupPhotoUtils constants, so only the user id and MediaStore id vary
 * between them.
 */
package com.letv.cloud.commonlibs.backupUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatus;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatusDao;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoStatusDao;
import com.letv.cloud.commonlibs.backupUtils.dao.DaoSession;
import com.letv.cloud.disk.DiskApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo backup tables (lecloud.db) through BackupPhotoUtils, as the backup service uses them. */
@RunWith(RobolectricTestRunner.class)
public class BackupPhotoUtilsTest {

    /**
     * One instance from getInstance serves every call; the DAO to work on is passed in on each
     * call.
     */
    private final BackupPhotoUtils utils = BackupPhotoUtils.getInstance();

    /** The record BackUpProviderImpl makes of a photo it has (or has not) uploaded. */
    private static HashMap<String, Object> photo(String user, String dbId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(BackupPhotoUtils.USER_ID, user);
        map.put(BackupPhotoUtils.FILE_ID, "file-" + dbId);
        // Every record carries the same fixed modification date and a size of 4096, so stored
        // values can be told apart from later edits.
        map.put(BackupPhotoUtils.IMAGE_DATE_MOD, new Date(1400000000000L));
        map.put(BackupPhotoUtils.DB_ID, dbId);
        map.put(BackupPhotoUtils.IMAGE_NAME, "IMG_" + dbId + ".jpg");
        map.put(BackupPhotoUtils.IMAGE_PATH, "/sdcard/DCIM/Camera/IMG_" + dbId + ".jpg");
        map.put(BackupPhotoUtils.IMAGE_SIZE, 4096L);
        return map;
    }

    @Test
    public void lastSuccessIsKeptPerUserAndClearedWithTheTable() {
        BackupPhotoStatusDao dao = DiskApplication.getInstance().getBackupPhotoStatusDao();
        long before = System.currentTimeMillis();
        // Users 100 and 200 each get their own last-success record.
        utils.insertLastSuccessStatus(dao, photo("100", "5"));
        utils.insertLastSuccessStatus(dao, photo("200", "8"));

        assertEquals("5", utils.getLastSuccessBackupPhotoId(dao, "100"));
        assertEquals("8", utils.getLastSuccessBackupPhotoId(dao, "200"));
        long date = utils.getLastSuccessBackupPhotoDate(dao, "100");
        // The stored date is the insertion time, not the photo's IMAGE_DATE_MOD, so it must fall
        // between before and now.
        assertTrue(date >= before && date <= System.currentTimeMillis());

        dao.deleteAll(); // as BackupPhotoService does before a new backup
        assertNull(utils.getLastSuccessBackupPhotoId(dao, "100"));
        // With no record, the id is null and the date is -1.
        assertEquals(-1, utils.getLastSuccessBackupPhotoDate(dao, "100"));
    }

    /** Of a user's several successes the latest counts, also when MediaStore ids grow past 9. */
    @Test
    public void lastSuccessIsTheLatestRecord() {
        BackupPhotoStatusDao dao = DiskApplication.getInstance().getBackupPhotoStatusDao();
        utils.insertLastSuccessStatus(dao, photo("100", "8"));
        utils.insertLastSuccessStatus(dao, photo("100", "9"));
        utils.insertLastSuccessStatus(dao, photo("100", "10"));

        // The ids are text, and in text order "9" would sort after "10"; the expected "10" means
        // the newest insert wins.
        assertEquals("10", utils.getLastSuccessBackupPhotoId(dao, "100"));
    }

    @Test
    public void failuresAreStoredOncePerFileUpdatedAndClearedPerUser() {
        BackupPhotoFailureStatusDao dao = DiskApplication.getInstance().getBackupPhotoFailureStatusDao();
        utils.insertFailureStatus(dao, photo("100", "3"));
        // The second insert of file 3 for user 100 adds no row, while the same file for user 200
        // is a separate row, so user 100 ends with 2.
        utils.insertFailureStatus(dao, photo("100", "3"));
        utils.insertFailureStatus(dao, photo("100", "4"));
        utils.insertFailureStatus(dao, photo("200", "3"));
        assertEquals(2, utils.getFailureUploadNum("100", dao));

        BackupPhotoFailureStatus failure = (BackupPhotoFailureStatus) utils.getFailureUpload("200", dao).get(0);
        failure.setImageSize(8192L);
        // The edit is written with update, and the session is then cleared so that the re-read
        // below comes from the database rather than from the edited object the session holds.
        dao.update(failure);
        ((DaoSession) dao.getSession()).clear();
        List<?> reread = utils.getFailureUpload("200", dao);
        BackupPhotoFailureStatus stored = (BackupPhotoFailureStatus) reread.get(0);
        // getImageSize returns a boxed Long, hence Long.valueOf.
        assertEquals(Long.valueOf(8192), stored.getImageSize());
        assertEquals("file-3", stored.getFileId());
        assertEquals("3", stored.getImageDbId());
        assertEquals("/sdcard/DCIM/Camera/IMG_3.jpg", stored.getImagePath());
        assertEquals(new Date(1400000000000L), stored.getImageDateMod());

        utils.clearFailureUpload("100", dao);
        // clearFailureUpload removes only the given user's rows.
        assertEquals(0, utils.getFailureUploadNum("100", dao));
        assertEquals(1, utils.getFailureUploadNum("200", dao));
    }
}
