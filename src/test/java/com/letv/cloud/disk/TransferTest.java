/*
 * Uploads random bytes through the disk screen and downloads them again, comparing the server's
 * copy or the downloaded file byte for byte. DiskFilesTest supplies the screen actions, its
 * AppRunner and the server's folder listing, whose sourceurl fields held reads. To pause a
 * transfer midway, a Hold registered on the app's event bus blocks the job thread at its first
 * progress event. While the job is held, the test taps its row in the transfer list, then releases
 * it and checks that nothing more arrives until a second tap resumes it.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.download.DownloadUtil;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Upload from the device's storage and download to it, through the disk screen and the transfer lists. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Uses the disk-screen helpers of DiskFilesTest and shares its runner, so both act on the same
     * current activity.
     */
    private final DiskFilesTest disk = new DiskFilesTest();
    private final AppRunner app = disk.app;

    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        // Seeded, so the same size and seed always give the same bytes.
        new Random(seed).nextBytes(b);
        return b;
    }

    /** The bytes the server holds for a file of the folder, or null. */
    private static byte[] held(String pid, String name) {
        try {
            JSONObject item = DiskFilesTest.server(pid, "0").get(name);
            // A name missing from the listing gives null, which the waits poll for; any failure to
            // list or fetch becomes an AssertionError.
            return item == null ? null : new URL(item.getString("sourceurl")).openStream().readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Holds the job thread at the first event that starts with prefix, until released. */
    public static class Hold {
        final String prefix;
        /**
         * reached opens once the job thread is stopped, and release lets it go on.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        Hold(String prefix) {
            this.prefix = prefix;
            DiskApplication.getInstance().getBus().register(this);
        }

        @Subscribe
        public void on(String event) throws InterruptedException {
            // The bus hands the event to this method on the posting thread, so awaiting here stops
            // that job. reached's count limits the stop to the first matching event, and the wait
            // gives up after 20 seconds.
            if (event.startsWith(prefix) && reached.getCount() > 0) {
                reached.countDown();
                release.await(20, TimeUnit.SECONDS);
            }
        }
    }

    /** The transfer list (上传管理/下载管理 from the disk's top tabs) and its rows. */
    private ListView transfers(int tab) {
        // Clicks the tab on the disk screen and reads the list from the activity it starts.
        disk.files.findViewById(tab).performClick();
        return (ListView) app.follow().findViewById(R.id.manager_list);
    }

    private static int row(ListView rows, String name) {
        // Scans the adapter in order and returns the first row with that name; no match fails the
        // test with the name.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((UpDownloadFileItem) rows.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static int status(ListView rows, String name) {
        return ((UpDownloadFileItem) rows.getAdapter().getItem(row(rows, name))).getStatus();
    }

    /** The text a row shows in a view, or null where the view or one around it is hidden. */
    private static String shown(ListView rows, int position, int id) {
        View row = rows.getAdapter().getView(position, null, rows);
        // Climbs from the view up to the row, without checking the row itself; any hidden view on
        // the way means the text is not shown.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadReachesTheServerAndPausesAndResumes() throws Exception {
        disk.openDisk();
        Map<String, byte[]> made = new LinkedHashMap<String, byte[]>();
        // 3000 bytes and 700 KB (716800 bytes), so a small and a larger file go up together.
        made.put("上传甲.txt", bytes(3000, 1));
        made.put("上传乙.bin", bytes(700 * 1024, 2));
        disk.upload(made);
        // Both files are polled for up to 10 seconds before their bytes are compared.
        assertTrue(app.waitFor(() -> held("0", "上传乙.bin") != null && held("0", "上传甲.txt") != null, 10000));
        assertArrayEquals(made.get("上传甲.txt"), held("0", "上传甲.txt"));
        assertArrayEquals(made.get("上传乙.bin"), held("0", "上传乙.bin"));

        // a 3 MB file paused in its first chip stops there, and resumed reaches the server whole
        byte[] big = bytes(3 << 20, 3);
        // 3 << 20 is 3145728 bytes; the hold is registered before the upload starts, so the first
        // progress event cannot be missed.
        Hold hold = new Hold("uploadFileProgress:");
        disk.upload(Map.of("上传丙.bin", big));
        assertTrue(hold.reached.await(10, TimeUnit.SECONDS));
        ListView rows = transfers(R.id.top_tab_up);
        // The list holds the two finished uploads and the held one, hence at least 3 rows.
        app.waitFor(() -> rows.getAdapter().getCount() >= 3, 5000);
        // Tapping the row while its job is held pauses it; the job is released only afterwards.
        rows.performItemClick(null, row(rows, "上传丙.bin"), 0);
        hold.release.countDown();
        // After 1.5 seconds the server still has no copy, and the row's status is 5, the value
        // UpDownloadListsTest gives its paused jobs.
        app.waitFor(() -> false, 1500);
        assertEquals(null, held("0", "上传丙.bin"));
        assertEquals(5, status(rows, "上传丙.bin"));
        // the row shows 已暂停, the finished ones are under 上传完成(2)
        assertEquals("已暂停", shown(rows, row(rows, "上传丙.bin"), R.id.status_txt));
        // Row 1 shows the heading of the finished group, counting the 2 earlier uploads.
        assertEquals("上传完成(2)", shown(rows, 1, R.id.text_status));

        // A second tap resumes, and the whole file must then reach the server within 15 seconds.
        rows.performItemClick(null, row(rows, "上传丙.bin"), 0);
        assertTrue(app.waitFor(() -> held("0", "上传丙.bin") != null, 15000));
        assertArrayEquals(big, held("0", "上传丙.bin"));
    }

    @Test
    public void downloadsAFileAndAFolderAndPausesAndResumes() throws Exception {
        disk.openDisk();
        // a folder holding two files, and a 4 MB file in the root, uploaded
        disk.newFolder("下载夹");
        assertTrue(app.waitFor(() -> disk.position("下载夹") >= 0, 5000));
        disk.open("下载夹");
        // The new folder's fid, read from the root listing, is the pid under which its files are
        // looked up.
        String folder = DiskFilesTest.server("0", "0").get("下载夹").getString("fid");
        byte[] one = bytes(5000, 5);
        byte[] two = bytes(600 * 1024, 6);
        disk.upload(Map.of("夹中甲.txt", one, "夹中乙.bin", two));
        assertTrue(app.waitFor(() -> held(folder, "夹中甲.txt") != null && held(folder, "夹中乙.bin") != null, 10000));
        // Back to the root, where the 4 MB file (4 << 20 = 4194304 bytes) goes.
        disk.files.onBackPressed();
        byte[] big = bytes(4 << 20, 4);
        disk.upload(Map.of("下载甲.bin", big));
        assertTrue(app.waitFor(() -> held("0", "下载甲.bin") != null, 15000));
        // The refresh makes the new root file appear in the list before it is tapped.
        disk.disk().onRefresh();
        assertTrue(app.waitFor(() -> disk.position("下载甲.bin") >= 0, 5000));

        // tapping the file downloads it; paused in 下载管理 it stops, resumed it arrives whole
        Hold hold = new Hold("downloadFileProgress:");
        disk.open("下载甲.bin");
        assertTrue(hold.reached.await(10, TimeUnit.SECONDS));
        ListView rows = transfers(R.id.top_tab_down);
        // Only this download is in the list, so it is row 0.
        assertTrue(app.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
        rows.performItemClick(null, 0, 0);
        hold.release.countDown();
        File got = new File(DownloadUtil.getDownloadDir(), "下载甲.bin");
        app.waitFor(() -> false, 1500);
        // Measured twice, 1.5 seconds apart: a length below full size that no longer changes shows
        // the paused download has stopped.
        long part = got.length();
        app.waitFor(() -> false, 1500);
        assertTrue(part + " of " + big.length, part < big.length);
        assertEquals(part, got.length());
        assertEquals(5, status(rows, "下载甲.bin"));
        rows.performItemClick(null, 0, 0);
        // Once resumed, the file must reach full size and its row status 3 within 15 seconds.
        assertTrue(app.waitFor(() -> got.length() == big.length && status(rows, "下载甲.bin") == 3, 15000));
        assertArrayEquals(big, Files.readAllBytes(got.toPath()));

        // the folder's download button brings its files
        app.current = disk.files;
        disk.action("下载夹", R.id.item_download_lay);
        File dir = new File(DownloadUtil.getDownloadDir(), "下载夹");
        // The folder's files are written into a directory of its name under the download
        // directory.
        assertTrue(app.waitFor(() -> new File(dir, "夹中乙.bin").length() == two.length && new File(dir, "夹中甲.txt").length() == one.length, 15000));
        assertArrayEquals(one, Files.readAllBytes(new File(dir, "夹中甲.txt").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(dir, "夹中乙.bin").toPath()));
    }
}
