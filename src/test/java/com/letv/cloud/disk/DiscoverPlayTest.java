/*
 * Signs in with two test accounts, uploads a small video through the app's file browser, and
 * checks each route to playing it: the 发现 list, the disk's file list and a group film's detail.
 * Every route must open BasePlayActivity on a URL that serves exactly the uploaded bytes. The
 * owner uploads and shares, then signs out so that the asker can find, save or join the share.
 * Server state is read through AppRunner.server with the signed-in account's token. Reflection
 * reads the screens' private lists to tell when their data has loaded, and nanoTime in each file
 * name keeps a run's files apart from earlier ones.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.amap.api.maps2d.model.LatLng;
import com.letv.android.sdk.play.BasePlayActivity;
import com.letv.cloud.disk.activity.DiscoverActivity;
import com.letv.cloud.disk.activity.FileBrowseActivity;
import com.letv.cloud.disk.activity.HotRerGroupActivity;
import com.letv.cloud.disk.activity.MovieDetailActivity;
import com.letv.cloud.disk.activity.OrangeFileActivity;
import com.letv.cloud.disk.activity.OrangeMyInfoActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.ShareItem;
import com.letv.cloud.disk.fragment.PersonalCloudDiskFragment;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 发现 (the shares placed near the user, saved and played) and playing videos, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPlayTest {

    /**
     * The owner account uploads and shares; the asker account finds, saves or joins. Both use the
     * same password.
     */
    private static final String OWNER = "13800000017", ASKER = "13800000018", PASSWORD = "letv1234";

    private final AppRunner app = new AppRunner();

    @Before
    public void screensMustBeInTheManifest() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // as on a phone: ActivityNotFoundException
    }

    @Test
    public void discoverListsANearbyShareAndSavesItIntoTheDisk() throws Exception {
        String name = "discover-" + System.nanoTime() + ".mp4";
        FragmentActivity tabs = (FragmentActivity) app.signIn(OWNER, PASSWORD);
        byte[] video = upload(name);
        share(name);
        openDiscover(tabs, 39.9042, 116.4074);   // the owner's app asks from Beijing: its shares are placed there
        // Signing out returns to the login screen, so the next signIn acts as the asker.
        app.signOut(tabs);

        // The asker stands at a nearby spot, close enough for the server to list the owner's
        // share.
        DiscoverActivity discover = openDiscover((FragmentActivity) app.signIn(ASKER, PASSWORD), 39.9100, 116.4000);
        // The list carries header views, so the HeaderViewListAdapter is unwrapped to index only
        // the shares.
        ListAdapter adapter = ((HeaderViewListAdapter) ((AdapterView<?>) discover.findViewById(R.id.lv_discover_res)).getAdapter())
                .getWrappedAdapter();
        int i = 0;
        while (!name.equals(((ShareItem) adapter.getItem(i)).getSname())) {
            i++;
        }
        // mLocList holds one position per share in list order, so index i gives this share's
        // marker, which sits where the owner's app asked from.
        assertEquals(new LatLng(39.9042, 116.4074), ((List<?>) field(discover, "mLocList")).get(i));
        // getView builds the row for position i, and clicking its save icon both saves the file
        // and opens the player.
        adapter.getView(i, null, null).findViewById(R.id.iv_discover_save).performClick();
        assertPlays(app.follow(), video);
        assertEquals("已保存到云盘", AppRunner.latestToast());
        // The saved file must now be in the asker's root folder on the server.
        assertTrue(fid(name) != null);   // in the asker's disk
    }

    @Test
    public void diskListPlaysAnUploadedVideo() throws Exception {
        String name = "disk-play-" + System.nanoTime() + ".mp4";
        FragmentActivity tabs = (FragmentActivity) app.signIn(OWNER, PASSWORD);
        byte[] video = upload(name);
        app.current = tabs;
        OrangeFileActivity files = (OrangeFileActivity) app.tap(R.id.file_item);
        AdapterView<?> list = (AdapterView<?>) files.findViewById(R.id.file_disk_list);
        app.waitFor(() -> position(list, name) >= 0, 5000);
        // A null view is enough here because the click is identified by its position.
        list.performItemClick(null, position(list, name), 0);
        assertPlays(app.follow(), video);
    }

    @Test
    public void memberPlaysAVideoFromItsDetail() throws Exception {
        String name = "detail-play-" + System.nanoTime() + ".mp4";
        app.signIn(OWNER, PASSWORD);
        byte[] video = upload(name);
        MovieDetailActivity detail = openDetail(share(name), name);
        app.tap(R.id.videoPlay);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 加入群组
        app.follow();
        // After joining, follow() rests wherever the join leads. app.current is set back to the
        // detail so that the second tap acts on its play button.
        app.current = detail;
        assertPlays(app.tap(R.id.videoPlay), video);   // a member plays from the detail
    }

    @Test
    public void anotherAccountJoinsTheGroupAndPlaysItsVideo() throws Exception {
        String name = "group-play-" + System.nanoTime() + ".mp4";
        FragmentActivity tabs = (FragmentActivity) app.signIn(OWNER, PASSWORD);
        byte[] video = upload(name);
        String code = share(name);
        app.signOut(tabs);
        app.signIn(ASKER, PASSWORD);
        openDetail(code, name);
        app.tap(R.id.videoPlay);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPlays(app.follow(), video);
    }

    /** Puts a video on the device and uploads it into the disk's root with FileBrowseActivity; the bytes. */
    private byte[] upload(String name) throws Exception {
        // The bytes include the name, so each upload has content of its own to compare against the
        // player's URL.
        byte[] data = (name + " 视频内容").getBytes(StandardCharsets.UTF_8);
        // Written at the root of external storage, which launch registered as mounted.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), data);
        // PID 0 and PName 全部文件 make the disk's root the upload target.
        Activity browse = app.start(new Intent(app.current, FileBrowseActivity.class).putExtra("PID", "0").putExtra("PName", "全部文件"));
        AdapterView<?> list = (AdapterView<?>) browse.findViewById(R.id.file_browse_list);
        app.waitFor(() -> position(list, name) >= 0, 5000);
        list.performItemClick(null, position(list, name), 0);
        browse.findViewById(R.id.file_upload_btn).performClick();
        // Waits up to 20 seconds for the server to list the file in the root folder.
        assertTrue(app.waitFor(() -> fid(name) != null, 20000));
        return data;
    }

    /** Shares the file with the app's SharedTerraceHelper (复制链接); the share's code on the server. */
    private String share(String name) throws Exception {
        new SharedTerraceHelper(app.current).doShare(fid(name), "LeCloudShareFuZhiTag", 1);
        String[] code = new String[1];
        // Polls the share list until an entry carries the file's name. If several match, the last
        // one's code wins; the result is null after five seconds.
        app.waitFor(() -> {
            JSONArray shares = AppRunner.server(AppConstants.DISK_SHARE_LIST_URL).optJSONObject("data").optJSONArray("list");
            for (int i = 0; i < shares.length(); i++) {
                if (name.equals(shares.optJSONObject(i).optString("sname"))) {
                    code[0] = shares.optJSONObject(i).optString("code");
                }
            }
            return code[0] != null;
        }, 5000);
        return code[0];
    }

    /** 个人云's head photo → 我的 → 发现, with the device at the given place. */
    private DiscoverActivity openDiscover(FragmentActivity tabs, double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, and the fix is simulated only once the 发现 screen is open,
        // so it reaches whatever listener that screen registers.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The disk tab's fragment is found by its tag 个人云.
        PersonalCloudDiskFragment disk = (PersonalCloudDiskFragment) tabs.getSupportFragmentManager().findFragmentByTag("个人云");
        disk.getView().findViewById(R.id.uer_photo).performClick();
        assertEquals(OrangeMyInfoActivity.class, app.follow().getClass());
        DiscoverActivity discover = (DiscoverActivity) app.tap(R.id.lecloud_my_discover);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Waits until the screen's private mDiscoverData holds the server's answer for this place.
        assertTrue(app.waitFor(() -> !((List<?>) field(discover, "mDiscoverData")).isEmpty(), 5000));
        return discover;
    }

    /** Opens the group as a push message of it does, and its film's detail. */
    private MovieDetailActivity openDetail(String code, String name) {
        // The share's code goes in as gid, the group to open.
        app.start(new Intent(app.current, HotRerGroupActivity.class).putExtra("gid", code).putExtra("name", name));
        AdapterView<?> films = (AdapterView<?>) app.current.findViewById(R.id.gv_group_member_list);
        assertTrue(app.waitFor(() -> films.getCount() > 0, 5000));
        films.performItemClick(null, 0, 0);
        MovieDetailActivity detail = (MovieDetailActivity) app.follow();
        // A non-empty mFileListData means the detail has loaded its files, so videoPlay has
        // something to play.
        assertTrue(app.waitFor(() -> !((List<?>) field(detail, "mFileListData")).isEmpty(), 5000));
        return detail;
    }

    /** The player screen is on the URL of the file, and the URL serves the file's bytes. */
    private static void assertPlays(Activity player, byte[] video) throws Exception {
        assertEquals(BasePlayActivity.class, player.getClass());
        // The player gets its URL as the uri extra, and reading that URL must return exactly the
        // uploaded bytes.
        try (InputStream in = new URL(player.getIntent().getStringExtra("uri")).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // getItemAtPosition counts any header rows, so the position returned suits
            // performItemClick directly.
            if (list.getItemAtPosition(i) instanceof FileItem && name.equals(((FileItem) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The file's id in the signed-in account's root folder on the server, or null. */
    private static String fid(String name) {
        // One request with limit=1000 reads the root folder, so a file beyond the first 1000
        // entries reads as absent.
        JSONArray files = AppRunner.server(AppConstants.DISK_LIST_URL + "?pid=0&limit=1000").optJSONObject("data").optJSONArray("list");
        for (int i = 0; i < files.length(); i++) {
            if (name.equals(files.optJSONObject(i).optString("fname"))) {
                return files.optJSONObject(i).optString("fid");
            }
        }
        return null;
    }

    private static Object field(Object screen, String name) {
        try {
            // getDeclaredField looks only at the screen's own class, so the field must be declared
            // there and not in a superclass.
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
