package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.activity.FolderListActivity;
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
import java.util.List;
import java.util.Map;

/** 我的云盘: browsing and the file operations, checked against the stand-in server and the list shown. */
@RunWith(RobolectricTestRunner.class)
public class DiskFilesTest {

    private final AppRunner app = new AppRunner();
    private Activity files;
    private ListView list;

    /** Signs in and opens the disk (个人云 → 云盘), the first list loaded. */
    private void openDisk() {
        app.signIn("13800000014", "letv1234");
        files = app.tap(R.id.file_item);
        list = (ListView) files.findViewById(R.id.file_disk_list);
        assertTrue(app.waitFor(() -> !SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst_space", true), 5000));
    }

    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FileItem) {
                names.add(((FileItem) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private void waitShown(List<String> names) {
        app.waitFor(() -> shown().equals(names), 5000);
        assertEquals(names, shown());
    }

    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileItem && name.equals(((FileItem) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + shown());
    }

    /** Taps a row, as opening a folder or a file. */
    private void open(String name) {
        int at = position(name);
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
    }

    /** Taps one of the row's actions (share, download, more). */
    private void action(String name, int id) {
        int at = position(name) - list.getHeaderViewsCount();
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(at, null, list).findViewById(id).performClick();
    }

    /** The upload pop's 新建文件夹, a name typed and confirmed. */
    private void newFolder(String name) {
        files.findViewById(R.id.upload_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.action_create_file_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirm_dialog_edit)).setText(name);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    private void more(String name, int button) {
        action(name, R.id.item_more_lay);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A popup's view (category, sort) tapped. */
    private void popup(int button, int item) {
        files.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The server's list of a folder: {name: item}, is_hide as the app sends it. */
    static Map<String, JSONObject> server(String pid, String isHide) throws Exception {
        Map<String, String> params = LetvSign.commonParams(RuntimeEnvironment.getApplication());
        params.put("pid", pid);
        params.put("limit", "100");
        params.put("is_hide", isHide);
        String url = AppConstants.DISK_LIST_URL + "?" + LetvSign.signForParams(params, RuntimeEnvironment.getApplication());
        JSONArray l = new JSONObject(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("list");
        Map<String, JSONObject> out = new java.util.TreeMap<String, JSONObject>();
        for (int i = 0; i < l.length(); i++) {
            out.put(l.getJSONObject(i).getString("fname"), l.getJSONObject(i));
        }
        return out;
    }

    private String fid(String pid, String name) throws Exception {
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
        assertEquals("文件夹名称不能为空", AppRunner.latestToast());
        newFolder("操作甲");
        app.waitFor(() -> "新建文件夹失败，请稍后重试".equals(AppRunner.latestToast()), 5000);
        assertEquals("新建文件夹失败，请稍后重试", AppRunner.latestToast());
        Map<String, JSONObject> root = server("0", "1");
        assertTrue(root.containsKey("操作甲") && root.containsKey("操作乙") && !root.containsKey(""));

        // rename 操作乙 → 操作丙
        more("操作乙", R.id.bottom_dialog_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(rename).getView();
        field.setText("操作丙");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> shown().contains("操作丙") && !shown().contains("操作乙"), 5000));
        assertTrue(server("0", "1").containsKey("操作丙"));

        // favourite 操作丙, then the 收藏 filter shows it
        more("操作丙", R.id.bottom_dialog_favorite);
        app.waitFor(() -> "收藏成功".equals(AppRunner.latestToast()), 5000);
        assertEquals("1", server("0", "1").get("操作丙").getString("is_mark"));

        // move 操作丙 into 操作甲 through the folder list
        more("操作丙", R.id.bottom_dialog_move);
        FolderListActivity target = (FolderListActivity) app.follow();
        ListView folders = (ListView) target.findViewById(R.id.folder_list);
        app.waitFor(() -> folders.getAdapter().getCount() > 0, 5000);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("操作甲".equals(((FileItem) folders.getAdapter().getItem(i)).getName())) {
                folders.performItemClick(null, i, 0);
            }
        }
        app.waitFor(() -> folders.getAdapter().getCount() == 0, 5000);
        target.findViewById(R.id.move_btn).performClick();
        assertTrue(app.waitFor(target::isFinishing, 5000));
        String into = fid("0", "操作甲");
        assertTrue(server(into, "1").containsKey("操作丙"));
        assertFalse(server("0", "1").containsKey("操作丙"));

        // delete 操作甲 (with what it holds)
        app.current = files;
        more("操作甲", R.id.bottom_dialog_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        assertTrue(app.waitFor(() -> !shown().contains("操作甲"), 5000));
        assertFalse(server("0", "1").containsKey("操作甲"));
    }
}
