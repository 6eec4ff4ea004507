/*
 * Seeds one paused download and one paused upload for user 100 in the up/download table, then
 * opens each transfer screen with Robolectric. Each screen must list only its own kind of job.
 * Deleting everything through the title bar's selection mode and the delete button's confirmation
 * must remove that job from the database while leaving the other kind.
 */
package com.letv.cloud.disk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The download and upload screens list the signed-in user's jobs, and delete them through their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class UpDownloadListsTest {

    /**
     * Set in setup and read again by the tests to check what deletion left.
     */
    private UpDownloadFileDao dao;

    @Before
    public void signInWithAPausedDownloadAndUpload() {
        // Stores a token and uid 100 as the signed-in user before the jobs are built, so the
        // upload's userkey read through LoginUtils is that user.
        SharedPreferencesHelper.getEditor().putString("mLtevSsotk", "tk-100").putString("mLtevUid", "100").commit();
        dao = DiskApplication.getInstance().getUpDownloadFileDao();

        // a download as the file list makes it from a cloud file
        FileItem file = new FileItem();
        file.setId("fid-down.jpg");
        file.setName("down.jpg");
        file.setFileSize(2048);
        file.setFileType("jpg");
        file.setSourceUrl("http://cloud-disk.example/file/down.jpg");
        // Built by the conversion used for cloud files, so it carries whatever fields that
        // conversion sets for a download.
        UpDownloadFileItem download = UpDownloadDatabaseUtils.fileItemToFileJobItem(file);
        // an upload as the local file browser makes it
        UpDownloadFileItem upload = new UpDownloadFileItem();
        // A fresh UUID keeps the job key unique.
        upload.setJobkey(Tools.getUUID());
        upload.setJobtype("1");
        upload.setName("up.jpg");
        upload.setPath("/sdcard/DCIM/up.jpg");
        upload.setSize(4096L);
        upload.setPid("0");
        upload.setUserkey(LoginUtils.getInstance().getUID());
        for (UpDownloadFileItem job : new UpDownloadFileItem[] { download, upload }) {
            job.setStatus(5); // paused
            job.setTimestamp(System.currentTimeMillis());
            // Both jobs go in through insertOrReplaceItem, the same call the tests later read back
            // against.
            UpDownloadDatabaseUtils.insertOrReplaceItem(dao, job);
        }
    }

    private static List<String> listed(DownLoadActivity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.manager_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((UpDownloadFileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static String title(DownLoadActivity screen) {
        return ((TextView) screen.findViewById(R.id.titleName)).getText().toString();
    }

    /** Selects all, deletes and confirms, through the screen's title bar and delete button. */
    private static void deleteAll(DownLoadActivity screen) {
        // right_img turns on selection mode, then left_txt selects all; with one job listed, the
        // title counts one file and the button offers to cancel select-all.
        screen.findViewById(R.id.right_img).performClick();
        assertEquals("选择项目", title(screen));
        screen.findViewById(R.id.left_txt).performClick();
        assertEquals("已选择1个文件", title(screen));
        assertEquals("取消全选", ((TextView) screen.findViewById(R.id.left_txt)).getText().toString());
        screen.findViewById(R.id.moreDeleteButton).performClick();
        // The latest dialog's positive button confirms, and idling the main looper runs the work
        // the deletion posted before anything is asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadScreenListsTheDownloadAndDeletesIt() {
        // setup takes the activity through create, start and resume, so the list is filled before
        // it is read.
        DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        assertEquals("下载管理", title(screen));
        assertEquals(List.of("down.jpg"), listed(screen));

        deleteAll(screen);
        // Only the download is gone from the database; the upload is untouched.
        assertEquals(List.of(), UpDownloadDatabaseUtils.initDownloadData(dao));
        assertEquals(1, UpDownloadDatabaseUtils.initUploadData(dao).size());
        assertEquals(List.of(), listed(screen));
        // The title returns from the selection text to the screen's name.
        assertEquals("下载管理", title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void uploadScreenListsTheUploadAndDeletesIt() {
        // deleteAll accepts this screen, so MyUploadActivity is a DownLoadActivity and the helper
        // works for both.
        MyUploadActivity screen = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
        // Creating the screen sets its static instance.
        assertSame(screen, MyUploadActivity.instance);
        assertEquals("上传管理", title(screen));
        assertEquals(List.of("up.jpg"), listed(screen));

        deleteAll(screen);
        assertEquals(List.of(), UpDownloadDatabaseUtils.initUploadData(dao));
        assertEquals(1, UpDownloadDatabaseUtils.initDownloadData(dao).size());
        assertEquals(List.of(), listed(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }
}
