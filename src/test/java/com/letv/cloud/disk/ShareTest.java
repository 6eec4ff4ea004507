/*
 * Runs the sharing features end to end with Robolectric and reads the server's lists back through
 * AppRunner.server. upload writes a device file, uploads it from the disk screen through the local
 * browser, waits until the server lists it, then drags the list down and returns it with the new
 * row shown. copyLink shares a row by copying its link and reads the clipboard. row and shows find
 * a row by any TextView in it whose text equals the name exactly. Tests needing a second account
 * sign out and in again through switchTo, so a share, a sent file or a push made by one account is
 * checked from the other.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.activity.HotRerGroupActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.receiver.MessageNotificationService;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share links, received files and push messages, on the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final AppRunner app = new AppRunner();

    @Test
    public void sharingAFileTwiceCopiesTheServersLinkBothTimes() throws Exception {
        app.signIn("13800000015", "letv1234");
        ListView list = upload("share-twice.txt");
        // Both links come from the clipboard; the server's share list must hold one entry for the
        // file, and its share_url must equal both links.
        String first = copyLink(list, "share-twice.txt");
        String second = copyLink(list, "share-twice.txt");
        String url = null;
        JSONArray shares = AppRunner.server("https://disk-service.example/api/share/list").getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < shares.length(); i++) {
            if ("share-twice.txt".equals(shares.getJSONObject(i).getString("fname"))) {
                // A second entry for the same file fails here, so sharing twice must reuse the
                // first share.
                assertEquals(null, url);
                url = shares.getJSONObject(i).getString("share_url");
            }
        }
        assertEquals(url, first);
        assertEquals(url, second);
    }

    @Test
    public void aShareLinkOpensForAnotherAccountThatSavesItsFiles() throws Exception {
        Activity tabs = app.signIn("13800000015", "letv1234");
        String link = copyLink(upload("share-open.txt"), "share-open.txt");
        switchTo(tabs, "13800000016");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved as a browsable VIEW intent to the app's own activity, which is then
        // started explicitly by class name.
        ActivityInfo opener = tabs.getPackageManager().resolveActivity(view, 0).activityInfo;
        Activity screen = app.start(view.setClassName(opener.packageName, opener.name));
        assertEquals("分享用户的分享", ((TextView) screen.findViewById(R.id.titleName)).getText().toString());
        ListView files = (ListView) screen.findViewById(R.id.share_list);
        // Rows appear only after the share has loaded, hence the poll.
        assertTrue(app.waitFor(() -> row(files, "share-open.txt") != null, 3000));
        // Confirming saves the files and returns to the tabs; the server's file list fetched
        // afterwards must name the file.
        assertEquals(TabHostMainActivity.class, app.tap(R.id.confirm_btn).getClass());
        assertTrue(AppRunner.server("https://disk-service.example/api/file/list").toString().contains("share-open.txt"));
    }

    @Test
    public void receivedFilesListAFileSentByAnotherAccountAndDeleteItsRecord() throws Exception {
        Activity tabs = app.signIn("13800000015", "letv1234");
        ListView mine = upload("received.txt");
        // The row's adapter position comes from getPositionForView, and its FileItem gives the fid
        // to send.
        String fid = ((FileItem) mine.getItemAtPosition(mine.getPositionForView(row(mine, "received.txt")))).getId();
        // The other account's uid is looked up by phone number, then a create request sends the
        // file to it.
        String to = AppRunner.server("https://disk-service.example/api/contacts/search?mobile=13800000016").getJSONArray("data").getJSONObject(0).getString("uid");
        AppRunner.server("https://disk-service.example/api/shareinfo/create?l_uid=" + to + "&fids=" + fid);   // sent to 13800000016
        switchTo(tabs, "13800000016");

        Activity received = app.tap(R.id.receive_item);
        ListView list = (ListView) received.findViewById(R.id.file_disk_list);
        assertTrue(app.waitFor(() -> row(list, "received.txt") != null, 3000));
        // right_img enters selection, the row click selects the file, and delete is confirmed in
        // the alert.
        received.findViewById(R.id.right_img).performClick();
        list.performItemClick(row(list, "received.txt"), list.getPositionForView(row(list, "received.txt")), 0);
        received.findViewById(R.id.moreDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> row(list, "received.txt") == null, 3000));
        // The server's receive list must no longer name the file.
        assertFalse(AppRunner.server("https://disk-service.example/api/receive/list").toString().contains("received.txt"));
    }

    @Test
    public void aPushMessageOfAResourceGroupShowsItsNotificationThatOpensTheGroup() throws Exception {
        app.signIn("13800000015", "letv1234");
        String link = copyLink(upload("push-group.mp4"), "push-group.mp4");   // a shared video: a resource group
        // The group id is the link's code query parameter.
        String gid = Uri.parse(link).getQueryParameter("code");
        Context context = RuntimeEnvironment.getApplication();
        // A message-received broadcast carries title, content, gid and msgid as its JSON extra;
        // idling the main looper lets the receiver run.
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                new JSONObject().put("title", "新资源").put("content", "群里有新视频").put("gid", gid).put("msgid", "7").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts a service with the gid; Robolectric builds that service from the
        // same intent and runs one start command.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(gid, started.getStringExtra("gid"));
        Robolectric.buildService(MessageNotificationService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, with the message title as its ticker.
        assertTrue(app.waitFor(() -> shadowOf(notifications).size() == 1, 3000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新资源", shown.tickerText.toString());

        // Sending its content intent starts the group screen, which loads the host's name and the
        // resource count.
        shown.contentIntent.send();
        Activity group = app.follow();
        assertEquals(HotRerGroupActivity.class, group.getClass());
        TextView hoster = (TextView) group.findViewById(R.id.tv_hot_admin_name);
        assertTrue(app.waitFor(() -> "分享用户".equals(hoster.getText().toString()), 3000));
        // One resource: the shared video.
        assertEquals("1", ((TextView) group.findViewById(R.id.tv_hot_resnum_count)).getText().toString());
    }

    /** Signs out on 设置 (退出登录) and signs in as another account. */
    private void switchTo(Activity tabs, String account) {
        app.signOut(tabs);
        app.signIn(account, "letv1234");
    }

    /** Uploads a new file of the device into the disk's root through 文件 and the local file browser. */
    private ListView upload(String name) throws IOException {
        // Each file holds its own name in UTF-8, so the content is never empty and differs between
        // uploads.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        Activity files = app.tap(R.id.file_item);
        files.findViewById(R.id.upload_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.action_file_lay).performClick();
        ListView local = (ListView) app.follow().findViewById(R.id.file_browse_list);
        app.waitFor(() -> row(local, name) != null, 3000);
        // The local row is clicked at its adapter position to select it before upload is tapped.
        local.performItemClick(row(local, name), local.getPositionForView(row(local, name)), 0);
        app.tap(R.id.file_upload_btn);
        // The browser took app.current; pointing it back makes later taps reach the disk screen.
        app.current = files;
        // Allows up to 15 s for the upload to reach the server's file list.
        assertTrue(app.waitFor(() -> AppRunner.server("https://disk-service.example/api/file/list").toString().contains(name), 15000));
        ListView list = (ListView) files.findViewById(R.id.file_disk_list);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A drag at x 0 from y 0 down to y 600, every event stamped at time 0, pulls the list
            // down; the poll below waits for the new row.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
        }
        assertTrue(app.waitFor(() -> row(list, name) != null, 5000));
        return list;
    }

    /** Shares a file of the list by 复制链接 and answers the link the app put on the clipboard. */
    private String copyLink(ListView list, String name) {
        ClipboardManager clipboard = (ClipboardManager) app.current.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is cleared first, so hasPrimaryClip signals the new link rather than an
        // old one.
        clipboard.clearPrimaryClip();
        row(list, name).findViewById(R.id.item_share_lay).performClick();
        // The row's share action opens a popup, and shareFuZhi copies the link.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shareFuZhi).performClick();
        app.waitFor(clipboard::hasPrimaryClip, 3000);
        // The wait's result is not checked; if no clip arrived, getPrimaryClip returns null and
        // this line throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The row of a list that shows the name. */
    private static View row(ListView list, String name) {
        // Only attached children are searched, so the row must be laid out; the first match wins,
        // or null if none.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (shows(child, name)) {
                return child;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Depth-first: a TextView matches only on exact text, and a ViewGroup matches if any
        // descendant does.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
