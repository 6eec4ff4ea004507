/*
 * Drives the disk screen through Robolectric using only taps on rows, row actions, popups and
 * dialogs. Each result is checked twice: against the names the list shows, and against a folder
 * listing fetched straight from the server with the app's signing helpers. openDisk must run first
 * in every test, because it sets files and list, which shown, position, open, action, newFolder,
 * upload and popup all read. The runner tracks one current activity, so a helper that follows a
 * new screen points app.current back at files before the next tap on the disk screen. Polling
 * waits mostly allow five or ten seconds and are then asserted.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.activity.FolderListActivity;
import com.letv.cloud.disk.fragment.DiskFileFragment;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** 我的云盘: browsing and the file operations, checked against the stand-in server and the list shown. */
@RunWith(RobolectricTestRunner.class)
public class DiskFilesTest {

    /**
     * One runner per test instance, since JUnit builds a new instance for each test; its current
     * activity decides where tap and follow act.
     */
    final AppRunner app = new AppRunner();
    /**
     * The disk activity and its file list, both set by openDisk; the list's adapter includes
     * header rows.
     */
    Activity files;
    ListView list;

    /** Signs in and opens the disk (个人云 → 云盘), the first list loaded. */
    void openDisk() {
        app.signIn("13800000014", "letv1234");
        files = app.tap(R.id.file_item);
        list = (ListView) files.findViewById(R.id.file_disk_list);
        // Waits until the stored launchappfirst_space flag reads false; while the key is absent
        // the default true keeps the wait going, and after five seconds the test fails.
        assertTrue(app.waitFor(() -> !SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst_space", true), 5000));
    }

    /**
     * Names of the FileItem rows in adapter order; header rows and other item types are skipped,
     * so the result compares directly with an expected list.
     */
    List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FileItem) {
                names.add(((FileItem) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private void waitShown(List<String> names) {
        // The wait's own result is ignored; if the lists never match, the assert after it fails
        // and prints both.
        app.waitFor(() -> shown().equals(names), 5000);
        assertEquals(names, shown());
    }

    /**
     * Adapter position of the first FileItem with this name, header rows counted, or -1 if none;
     * with one header row the first file is at 1.
     */
    int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row, as opening a folder or a file. */
    void open(String name) {
        int at = position(name);
        // performItemClick takes the adapter position with headers included, so the value from
        // position is passed unchanged.
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
    }

    /** Taps one of the row's actions (share, download, more). */
    void action(String name, int id) {
        // The wrapped adapter counts without headers, so the header count is subtracted: with one
        // header, position 3 becomes row 2. A fresh view is built for that row and its action view
        // clicked, so the click works only if getView attaches the listener.
        int at = position(name) - list.getHeaderViewsCount();
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(at, null, list).findViewById(id).performClick();
    }

    /** The upload pop's 新建文件夹, a name typed and confirmed. */
    void newFolder(String name) {
        popup(R.id.upload_btn, R.id.action_create_file_lay);
        // The confirm dialog is picked up as the latest dialog, so no other dialog may open
        // between the popup tap and this lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirm_dialog_edit)).setText(name);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    /** Makes the files in the device's storage and uploads them through 上传文件 (FileBrowseActivity) into the folder shown. */
    void upload(Map<String, byte[]> made) throws Exception {
        for (Map.Entry<String, byte[]> f : made.entrySet()) {
            // Files go to the root of external storage; each map key is both the file name written
            // and the name matched in the browser below.
            Files.write(new File(Environment.getExternalStorageDirectory(), f.getKey()).toPath(), f.getValue());
        }
        popup(R.id.upload_btn, R.id.action_file_lay);
        Activity browse = app.follow();
        ListView local = (ListView) browse.findViewById(R.id.file_browse_list);
        // Waits until the browser lists at least as many entries as files made; entries are then
        // matched by name.
        app.waitFor(() -> local.getAdapter().getCount() >= made.size(), 5000);
        for (int i = 0; i < local.getAdapter().getCount(); i++) {
            if (made.containsKey(((FileItem) local.getAdapter().getItem(i)).getName())) {
                // Each entry whose name was made is clicked once to select it. Every entry is cast
                // to FileItem, so the browser list must hold only FileItems.
                local.performItemClick(null, i, 0);
            }
        }
        browse.findViewById(R.id.file_upload_btn).performClick();
        // Following the browser moved app.current; pointing it back makes later taps act on the
        // disk screen.
        app.current = files;
    }

    /**
     * Opens a row's more menu, then taps one entry in the bottom dialog, found as the latest
     * dialog.
     */
    private void more(String name, int button) {
        action(name, R.id.item_more_lay);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A popup's view (upload, category, sort) tapped. */
    private void popup(int button, int item) {
        files.findViewById(button).performClick();
        // The popup is found as the application's latest popup window, so the button must open a
        // new one for the item tap to land in it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The server's list of a folder: {name: item}, is_hide as the app sends it. */
    static Map<String, JSONObject> server(String pid, String isHide) {
        try {
            // Builds a signed list request the way the app's helpers do: common parameters plus
            // pid, a limit of 100 and is_hide, signed into the query string. The response's
            // data.list is keyed by fname in a sorted map, so a later item with the same name
            // replaces an earlier one.
            Map<String, String> params = LetvSign.commonParams(RuntimeEnvironment.getApplication());
            params.put("pid", pid);
            params.put("limit", "100");
            params.put("is_hide", isHide);
            String url = AppConstants.DISK_LIST_URL + "?" + LetvSign.signForParams(params, RuntimeEnvironment.getApplication());
            JSONArray l = new JSONObject(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("list");
            Map<String, JSONObject> out = new TreeMap<String, JSONObject>();
            for (int i = 0; i < l.length(); i++) {
                out.put(l.getJSONObject(i).getString("fname"), l.getJSONObject(i));
            }
            return out;
        } catch (Exception e) {
            // Any network or JSON failure becomes an AssertionError, so callers need not declare
            // exceptions and the test fails at that call.
            throw new AssertionError(e);
        }
    }

    private static Map<String, JSONObject> server(String pid) {
        // With is_hide 0, a hidden item is left out; the hide test checks exactly that.
        return server(pid, "0");
    }

    DiskFileFragment disk() {
        // The fragment in fragment_container, used to force a list refresh.
        return (DiskFileFragment) ((FragmentActivity) files).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String fid(String pid, String name) throws Exception {
        // Looked up with is_hide 1 so hidden items are found too; a name the server lacks makes
        // get return null and throws NullPointerException.
        return server(pid, "1").get(name).getString("fid");
    }

    @Test
    public void newFolderRefusesEmptyAndDuplicateNamesThenRenameMoveFavouriteDelete() throws Exception {
        openDisk();
        newFolder("操作甲");
        assertTrue(app.waitFor(() -> shown().contains("操作甲"), 5000));
        newFolder("操作乙");
        assertTrue(app.waitFor(() -> shown().contains("操作乙"), 5000));
        newFolder("");
        // The empty name is refused before any request, so the toast is checked at once without
        // waiting.
        assertEquals("文件夹名称不能为空", AppRunner.latestToast());
        newFolder("操作甲");
        // A duplicate name is refused only after an asynchronous answer, so the failure toast is
        // polled for and then asserted.
        app.waitFor(() -> "新建文件夹失败，请稍后重试".equals(AppRunner.latestToast()), 5000);
        assertEquals("新建文件夹失败，请稍后重试", AppRunner.latestToast());
        Map<String, JSONObject> root = server("0", "1");
        // is_hide 1 lists everything, so this covers both new folders and confirms no empty-named
        // item was created.
        assertTrue(root.containsKey("操作甲") && root.containsKey("操作乙") && !root.containsKey(""));

        // rename 操作乙 → 操作丙
        more("操作乙", R.id.bottom_dialog_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename alert's custom view is the EditText itself, read through its shadow.
        EditText field = (EditText) shadowOf(rename).getView();
        field.setText("操作丙");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> shown().contains("操作丙") && !shown().contains("操作乙"), 5000));
        assertTrue(server("0", "1").containsKey("操作丙"));

        // favourite 操作丙
        more("操作丙", R.id.bottom_dialog_favorite);
        app.waitFor(() -> "收藏成功".equals(AppRunner.latestToast()), 5000);
        // is_mark comes back as a string, so it is compared as the text "1".
        assertEquals("1", server("0", "1").get("操作丙").getString("is_mark"));

        // move 操作丙 into 操作甲 through the folder list
        more("操作丙", R.id.bottom_dialog_move);
        // Move opens the folder picker; follow makes it the current activity.
        FolderListActivity target = (FolderListActivity) app.follow();
        ListView folders = (ListView) target.findViewById(R.id.folder_list);
        app.waitFor(() -> folders.getAdapter().getCount() > 0, 5000);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("操作甲".equals(((FileItem) folders.getAdapter().getItem(i)).getName())) {
                // Tapping 操作甲 opens it in the picker, and the new folder holds nothing, so a count
                // of 0 below shows the picker is inside the target.
                folders.performItemClick(null, i, 0);
            }
        }
        app.waitFor(() -> folders.getAdapter().getCount() == 0, 5000);
        target.findViewById(R.id.move_btn).performClick();
        // The picker finishing is taken as the end of the move; the server lists then confirm the
        // item left the root for 操作甲.
        assertTrue(app.waitFor(target::isFinishing, 5000));
        String into = fid("0", "操作甲");
        assertTrue(server(into, "1").containsKey("操作丙"));
        assertFalse(server("0", "1").containsKey("操作丙"));

        // delete 操作甲 (with what it holds)
        app.current = files;
        more("操作甲", R.id.bottom_dialog_delete);
        // Confirms the deletion in the common confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        assertTrue(app.waitFor(() -> !shown().contains("操作甲"), 5000));
        assertFalse(server("0", "1").containsKey("操作甲"));
    }

    /** The view and every view around it shown, with room to draw in. */
    private static boolean onScreen(View view) {
        // Walks up through View parents and stops at the first parent that is not a View, such as
        // the view root. Any ancestor that is not VISIBLE fails the check, and a zero width or
        // height means the view was never laid out.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    @Test
    public void aFoldersRowShowsItsIconAndTheTitleItsMultiSelectButton() {
        openDisk();
        newFolder("图标夹");
        assertTrue(app.waitFor(() -> shown().contains("图标夹"), 5000));
        // A one-element array lets the lambda store the icon it finds; it is rewritten on each
        // poll, keeping the last matching row.
        ImageView[] icon = new ImageView[1];
        assertTrue(app.waitFor(() -> {
            // Only attached child views are searched, so the row must be laid out in the list, not
            // merely present in the adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
                if (name != null && "图标夹".contentEquals(name.getText())) {
                    icon[0] = (ImageView) list.getChildAt(i).findViewById(R.id.file_image_icon);
                }
            }
            return icon[0] != null && onScreen(icon[0]);
        }, 5000));
        // the folder's stand-in art, drawn in a solid colour
        assertEquals(0xff, ((GradientDrawable) icon[0].getDrawable()).getColor().getDefaultColor() >>> 24);
        // The title bar's right_img must also be visible and laid out.
        assertTrue(onScreen(files.findViewById(R.id.right_img)));
    }

    @Test
    public void browseOpensAFolderFiltersSortsSearchesAndGoesBack() throws Exception {
        openDisk();
        newFolder("浏览夹");
        assertTrue(app.waitFor(() -> shown().contains("浏览夹"), 5000));
        open("浏览夹");
        // A newly made folder lists nothing once opened.
        waitShown(List.of());
        // The folder's fid, read from the root listing, lets the polls below read the folder's own
        // server list.
        String folder = fid("0", "浏览夹");
        // Uploads run one at a time, each awaited on the server, so the second starts after the
        // first has settled.
        upload(Map.of("浏览图.jpg", new byte[] {1, 2, 3}));
        assertTrue(app.waitFor(() -> server(folder).containsKey("浏览图.jpg"), 10000));
        upload(Map.of("浏览文.txt", new byte[] {4, 5}));
        assertTrue(app.waitFor(() -> server(folder).containsKey("浏览文.txt"), 10000));
        // A refresh through the fragment reloads the folder after the uploads reached the server.
        disk().onRefresh();
        waitShown(List.of("浏览图.jpg", "浏览文.txt"));

        popup(R.id.searchSortLayout, R.id.lecloud_time_sort);
        // The time sort puts 浏览文.txt, uploaded second, ahead of 浏览图.jpg, so later uploads come
        // first.
        waitShown(List.of("浏览文.txt", "浏览图.jpg"));
        popup(R.id.category_btn, R.id.lecloudMenuPic);
        // The pictures category keeps the .jpg and drops the .txt.
        assertTrue(app.waitFor(() -> shown().contains("浏览图.jpg") && !shown().contains("浏览文.txt"), 5000));
        EditText search = (EditText) files.findViewById(R.id.searchEditText);
        search.setText("浏览");
        // Enter runs the search. The results include 浏览夹, which sits in the root, so the search
        // reaches beyond the open folder; comparing as sets ignores order.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(app.waitFor(() -> new HashSet<String>(shown()).equals(Set.of("浏览夹", "浏览图.jpg", "浏览文.txt")), 5000));

        files.onBackPressed(); // the search cleared
        files.onBackPressed(); // out of the folder
        assertTrue(app.waitFor(() -> shown().contains("浏览夹") && !shown().contains("浏览图.jpg"), 5000));
        // Back at the root, the title reads the first entry of AppConstants.TITLES.
        assertEquals(AppConstants.TITLES[0], ((TextView) files.findViewById(R.id.titleName)).getText().toString());
    }

    @Test
    public void aFolderDeletedElsewhereAnswersAnErrorAndTheSpinnerGoes() throws Exception {
        openDisk();
        newFolder("别处删夹");
        assertTrue(app.waitFor(() -> shown().contains("别处删夹"), 5000));
        Map<String, String> params = LetvSign.commonParams(RuntimeEnvironment.getApplication());
        // Deletes the folder with a signed request sent outside the app, so the app's list still
        // shows it; opening the stream sends the request, and the body is closed unread.
        params.put("fid", fid("0", "别处删夹"));
        new URL(AppConstants.DISK_DELETE_INDEX_URL + "?" + LetvSign.signForParams(params, RuntimeEnvironment.getApplication()))
                .openStream().close();
        open("别处删夹");   // the server answers that the folder is gone
        // The loading spinner is the latest dialog; the test passes once it is no longer showing
        // after the error answer.
        assertTrue(app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    @Test
    public void hiddenSpaceOfferTakenAndAFileHidden() throws Exception {
        openDisk();
        // the first list asks whether the hidden space is taken; it isn't, so 立即领取 is offered
        TextView take = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_auto_backup_tv);
        assertEquals("立即领取", take.getText().toString());
        take.performClick();
        assertTrue(app.waitFor(() -> "扩容成功".equals(AppRunner.latestToast()), 5000));
        Map<String, String> params = LetvSign.commonParams(RuntimeEnvironment.getApplication());
        String verify = AppConstants.DISK_HIDE_SPACE_VERIFT_URL + "?" + LetvSign.signForParams(params, RuntimeEnvironment.getApplication());
        // The verify request carries only the common signed parameters; data.status is expected to
        // read 1 once the offer is taken.
        assertEquals(1, new JSONObject(new String(new URL(verify).openStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getInt("status"));

        newFolder("隐藏夹");
        assertTrue(app.waitFor(() -> shown().contains("隐藏夹"), 5000));
        more("隐藏夹", R.id.bottom_dialog_hide);
        // Hiding drops the folder from the list shown, which is polled for.
        assertTrue(app.waitFor(() -> !shown().contains("隐藏夹"), 5000));
        // With is_hide 1 the folder is still listed, marked is_hide 1; with is_hide 0 it is
        // absent.
        assertEquals(1, server("0", "1").get("隐藏夹").getInt("is_hide"));
        assertFalse(server("0", "0").containsKey("隐藏夹"));
    }
}
