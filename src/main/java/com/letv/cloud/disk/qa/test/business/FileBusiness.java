/*
 * Drives and checks the file screens of the cloud-disk Android app in Robotium UI tests: the file
 * list, upload panel, image and file pickers, path selector, preview, and the sort and category
 * menus. The check methods assert what is on screen, either through inherited keyword and view
 * checks or by looking up views by id and asserting their state with JUnit Assert. The other
 * methods run user flows through inherited click, text-entry, drag and wait helpers. The class
 * keeps no fields, so all state lives in the app's UI, and callers must first bring the app to the
 * screen a method expects. Row lookups scan only the children a ListView or GridView has currently
 * laid out, so indices and name matches are relative to the visible rows.
 */
package com.letv.cloud.disk.qa.test.business;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * 文件相关业务
 */
public class FileBusiness extends BaseBusiness {

    /**
     * 构造
     * 
     * @param solo
     */
    public FileBusiness(Solo solo) {
        // Hands the Robotium driver to BaseBusiness. Every click, wait and keyword check below
        // goes through helpers inherited from it.
        super(solo);
    }

    /**
     * Verifies the path-picker screen: its three fixed action labels, the given title, and each
     * expected folder name. With no folders passed, only the fixed labels and the title are
     * checked.
     */
    public void checkSelectPathPage(String title, String... folderList) {
        checkExistOfKeyword(0, "新建文件夹", 0);
        checkExistOfKeyword(0, "选定", 0);
        checkExistOfKeyword(0, "取消", 0);
        checkExistOfKeyword(0, title, 0);

        for (String listItem : folderList) {
            checkExistOfKeyword(0, listItem, 0);
        }
    }

    /**
     * 图片选择页，检测上传按钮状态
     * 
     * @param checkedCounts
     */
    public void checkUploadButtonState(String checkedCounts) {
        // The expected count is compared as a string. "0" means nothing is selected, so the button
        // must be disabled and the counter hidden.
        if (checkedCounts.equals("0")) {
            Assert.assertFalse("上传按钮未置灰", ((LinearLayout) getViewById(R.id.confirm_path_btn)).isEnabled());
            // With no selection the counter view must not be shown at all, not merely show zero.
            Assert.assertFalse("上传文件数量存在", ((TextView) getViewById(R.id.cpt_select_img_numbers)).isShown());
        } else {
            Assert.assertTrue("上传按钮不应该置灰", ((LinearLayout) getViewById(R.id.confirm_path_btn)).isEnabled());

            // For a non-zero count the counter text must equal checkedCounts exactly. For example,
            // "3" passes only if the view shows "3", not " 3" or "03".
            TextView itemCountBtn = ((TextView) getViewById(R.id.cpt_select_img_numbers));
            Assert.assertTrue("上传文件数量不存在", itemCountBtn.isEnabled());
            Assert.assertTrue(
                    "上传文件数量期望：" + checkedCounts + " 实际：" + itemCountBtn.getText().toString(),
                    checkedCounts.equals(itemCountBtn.getText().toString()));
        }
    }

    /**
     * 图片选择页，判断指定图片未被选中
     * 
     * @param checkedPicIndex
     */
    public void checkImageUncheckedInSelectPicPage(int... checkedPicIndex) {
        // getChildAt indexes visible grid cells, so index 0 is the first cell on screen, not
        // necessarily the first image in the album.
        GridView grid = (GridView) getViewById(R.id.gridView);
        // 检测具体指定图片都未被选择
        if (checkedPicIndex.length > 0) {
            for (int targetImageIndex = 0; targetImageIndex < checkedPicIndex.length; targetImageIndex++) {
                // Each grid cell is assumed to be a LinearLayout holding the album checkbox. A
                // cell that is not laid out returns null and fails here.
                CheckBox item = (CheckBox) ((LinearLayout) grid.getChildAt(checkedPicIndex[targetImageIndex]))
                        .findViewById(R.id.cb_check_album);
                Drawable drawable = item.getBackground();
                // Selection is inferred from the checkbox background. A BitmapDrawable background
                // counts as checked, so any other drawable class counts as unchecked.
                Assert.assertFalse("第：" + checkedPicIndex[targetImageIndex] + " 个图片被选中",
                        drawable.getClass().equals(BitmapDrawable.class));
            }
        }
    }

    /**
     * 图片选择页，判断指定图片被选中
     * 
     * @param checkedPicIndex
     */
    public void checkImageCheckedInSelectPicPage(int... checkedPicIndex) {
        // Mirror of checkImageUncheckedInSelectPicPage: the same visible-cell indexing and the
        // same BitmapDrawable test, asserted the other way round. Calling it with no indexes
        // checks nothing.
        GridView grid = (GridView) getViewById(R.id.gridView);
        // 检测具体指定图片都被选择
        if (checkedPicIndex.length > 0) {
            for (int targetImageIndex = 0; targetImageIndex < checkedPicIndex.length; targetImageIndex++) {
                CheckBox item = (CheckBox) ((LinearLayout) grid.getChildAt(checkedPicIndex[targetImageIndex]))
                        .findViewById(R.id.cb_check_album);
                Drawable drawable = item.getBackground();
                Assert.assertTrue("第：" + checkedPicIndex[targetImageIndex] + " 个图片未被选中",
                        drawable.getClass().equals(BitmapDrawable.class));
            }
        }
    }

    /**
     * 文件选择页，检测选中的文件是否正确
     * 
     * @param fileList
     */
    public void checkFileCheckedInFileUploadPage(String... fileList) {
        // Collects one entry per (row, target) match, so the final size check verifies that every
        // requested name was found among the visible rows.
        ArrayList<String> checkOkList = new ArrayList<String>();
        ListView chooseList = (ListView) getViewById(R.id.file_browse_list);
        for (int listCount = 0; listCount < chooseList.getChildCount(); listCount++) {
            TextView fileName = (TextView) chooseList.getChildAt(listCount).findViewById(R.id.file_name);

            for (String targetName : fileList) {
                // Rows without a file_name view or with empty text are skipped. Matching is by
                // substring, so "a" would also match "data.txt".
                if (fileName != null && !fileName.getText().toString().isEmpty()
                        && fileName.getText().toString().contains(targetName)) {
                    CheckBox checkBox = (CheckBox) ((LinearLayout) chooseList.getChildAt(listCount))
                            .findViewById(android.R.id.checkbox);

                    // Fails as soon as any matching row's checkbox is not ticked, before the count
                    // check is reached.
                    Assert.assertTrue("项目：" + targetName + " 未被选中", checkBox.isChecked());
                    // A row that contains two target names is added twice, and a target found in
                    // two rows is also counted twice. For example, targets "a","b" and visible
                    // rows "a.txt","b.txt" give 2, which equals 2 and passes.
                    checkOkList.add(fileName.getText().toString());
                }
            }
        }
        // Fails if some target has no visible row, such as when it is scrolled off screen, or if
        // extra substring matches push the count above fileList.length.
        Assert.assertTrue("要检测：" + fileList.length + " 个项目 实际列表只找到：" + checkOkList.size() + " 个项目",
                checkOkList.size() == fileList.length);
    }

    /**
     * 文件选择页，检测指定文件未被选中
     * 
     * @param fileList
     */
    public void checkFileUnCheckedInFileUploadPage(String... fileList) {
        // Same scan and counting rule as checkFileCheckedInFileUploadPage, but each matching
        // checkbox must be unticked, and every target still has to be found among the visible
        // rows.
        ArrayList<String> checkOkList = new ArrayList<String>();
        ListView chooseList = (ListView) getViewById(R.id.file_browse_list);
        for (int listCount = 0; listCount < chooseList.getChildCount(); listCount++) {
            TextView fileName = (TextView) chooseList.getChildAt(listCount).findViewById(R.id.file_name);

            for (String targetName : fileList) {
                if (fileName != null && !fileName.getText().toString().isEmpty()
                        && fileName.getText().toString().contains(targetName)) {
                    CheckBox checkBox = (CheckBox) ((LinearLayout) chooseList.getChildAt(listCount))
                            .findViewById(android.R.id.checkbox);

                    Assert.assertFalse("项目：" + targetName + " 不期望被选中", checkBox.isChecked());
                    checkOkList.add(fileName.getText().toString());
                }
            }
        }
        Assert.assertTrue("要检测：" + fileList.length + " 个项目 实际列表只找到：" + checkOkList.size() + " 个项目",
                checkOkList.size() == fileList.length);
    }

    /**
     * 检测相册中的图片数量
     * 
     * @param folderName
     * @param imageCount
     */
    public void checkAlbumImageCount(String folderName, String imageCount) {
        // Waits for the album name to appear before reading the list, so the rows are laid out
        // when they are scanned.
        waitForText(folderName, 1, SLEEP * 5);

        boolean isFound = false;
        ListView albumListView = (ListView) getViewById(R.id.ablum_browse_list);
        for (int itemCount = 0; itemCount < albumListView.getChildCount(); itemCount++) {
            LinearLayout itemLinear = (LinearLayout) albumListView.getChildAt(itemCount);
            TextView fileNmae = (TextView) itemLinear.findViewById(R.id.file_name);

            // Every visible row whose name contains folderName is checked, not just the first one.
            // Each such row's count text must equal imageCount exactly.
            if (fileNmae.getText().toString().contains(folderName)) {
                TextView countString = (TextView) itemLinear.findViewById(R.id.image_count);
                Assert.assertTrue("文件夹：" + folderName + " 包含的图片数量是：" + countString.getText().toString()
                        + " 期望：" + imageCount, countString.getText().toString().equals(imageCount));
                isFound = true;
            }
        }

        // Also fails when the folder exists but is not among the currently visible rows.
        Assert.assertTrue("未找到文件夹：" + folderName, isFound);
    }

    /**
     * 检查文件选择相册列表页
     */
    public void checkSelectAlbumPage() {
        checkExistOfKeyword(0, "选择相册", 0);
        // Expects the test album folder to be present on the device, next to the page title.
        checkExistOfKeyword(0, "A_TestData", 0);
    }

    /**
     * 检测文件选择图片页
     */
    public void checkSelectPicturePage() {
        checkExistOfKeyword(0, "选择图片", 0);
        checkExistOfKeyword(0, "全选", 0);
        checkExistOfKeyword(0, "选择路径", 0);
        checkExistOfKeyword(0, "上传", 0);
        // The label passed with the id is only a description; presence is checked through the
        // gridView id.
        checkExistOfView(0, R.id.gridView, "选择图片GridView", 0);
    }

    /**
     * 检测文件选择文件上传页
     * 
     * @param isSelectAllShow 是否存在全选按钮
     */
    public void checkSelectFileUploadPage(boolean isSelectAllShow) {
        checkExistOfKeyword(0, "选择文件", 0);
        // The select-all label is checked only on request, because this page can be reached in
        // states where it is not offered.
        if (isSelectAllShow) {
            checkExistOfKeyword(0, "全选", 0);
        }
        checkExistOfKeyword(0, "选择路径", 0);
        checkExistOfKeyword(0, "上传", 0);
        checkExistOfView(0, R.id.file_browse_list, "选择文件ListView", 0);
    }

    /**
     * 检测文件界面
     */
    public void checkFileListPage() {
        checkExistOfKeyword(0, "文件", 0);
        checkExistOfKeyword(0, "上传管理", 0);
        checkExistOfKeyword(0, "下载管理", 0);
        checkExistOfKeyword(0, "分享管理", 0);
        checkExistOfView(0, R.id.upload_btn, "上传面板按钮", 0);
    }

    /**
     * 检测上传面板
     */
    public void checkUploadPanel() {
        checkExistOfKeyword(0, "图片", 0);
        checkExistOfKeyword(0, "文件", 0);
        checkExistOfKeyword(0, "文件夹", 0);
        checkExistOfView(0, R.id.dialog_image1, "图片按钮", 0);
        checkExistOfView(0, R.id.dialog_image2, "文件按钮", 0);
        checkExistOfView(0, R.id.dialog_image3, "文件夹按钮", 0);
        checkExistOfView(0, R.id.addLayoutCancel, "取消按钮", 0);
    }

    /**
     * 检测当前排序是否正确
     * 
     * @param sort
     */
    public void checkCurrentSort(String sort) {
        // The displayed sort label only has to be a substring of sort. For example, "按时间排序" passes
        // when the label shows "时间".
        Assert.assertTrue("筛选未显示", getViewById(R.id.searchSortLayout).isShown());
        Assert.assertTrue("当前筛选不是：" + sort, sort.contains(((TextView) getViewById(R.id.sort_txt)).getText()
                .toString()));

        // Opens the sort menu so the selected option can be read, then goBack closes it. Callers
        // get the screen back as they found it.
        clickOnView(0, R.id.searchSortLayout, "筛选按钮", SLEEP);
        // For a sort name other than these two, only the label check applies, though the menu is
        // still opened and closed.
        if ("按A-Z排序".equals(sort)) {
            Assert.assertTrue("筛选项：" + sort + "未被选中", getViewById(R.id.lecloud_az_sort).isSelected());
        } else if ("按时间排序".equals(sort)) {
            Assert.assertTrue("筛选项：" + sort + "未被选中", getViewById(R.id.lecloud_time_sort).isSelected());
        }
        goBack(0, SLEEP / 2);
    }

    /**
     * 检查当前分类
     * 
     * @param category
     */
    public void checkCurrentCategory(String category) {
        Assert.assertTrue("分类未显示", getViewById(R.id.category_btn).isShown());
        // Unlike the sort check, the category label must equal category exactly.
        Assert.assertTrue("当前分类不是：" + category, ((TextView) getViewById(R.id.category_txt)).getText().toString()
                .equals(category));

        // Opens the category menu to check that the matching entry is marked selected. The menu is
        // closed again with goBack.
        clickOnView(0, R.id.category_btn, "分类按钮", SLEEP);
        // A category outside these six skips the selected-state check but still opens and closes
        // the menu.
        if ("全部".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuAll).isSelected());
        } else if ("收藏".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuFav).isSelected());
        } else if ("视频".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuVideo).isSelected());
        } else if ("图片".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuPic).isSelected());
        } else if ("音频".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuAudio).isSelected());
        } else if ("文档".equals(category)) {
            Assert.assertTrue("分类项：" + category + "未被选中", getViewById(R.id.lecloudMenuFile).isSelected());
        }

        goBack(0, SLEEP / 2);
    }

    /**
     * 判断文件列表显示顺序是否正常
     * 
     * @param item
     */
    public void checkDisplayFileListRule(String... item) {
        // Verifies that the visible file rows appear in the given order, with item[0] expected in
        // the first file row, item[1] in the next, and so on.
        ListView list = (ListView) getViewById(R.id.file_disk_list);

        int checkItem = 0;
        // Stops once every expected item has been matched or the visible children run out. If
        // fewer file rows are visible than items, the remaining items are not asserted.
        for (int count = 0; count < list.getChildCount() && checkItem < item.length; count++) {

            // 检测列表项
            if (list.getChildAt(count).getId() == R.id.disk_file_lay) {
                TextView fileName = (TextView) list.getChildAt(count).findViewById(R.id.file_name);
                // The message reports the position among all children. For example, with one
                // non-file child first, the first file row is reported as item 2.
                Assert.assertTrue("第" + (count + 1) + "个项目不是" + item[checkItem],
                        fileName.getText().toString().contains(item[checkItem]));
                checkItem++;
            }
        }
    }

    /**
     * 检测图片显示界面
     */
    public void checkIsPicShowPage() {
        // Checks that the image-preview screen shows its four action buttons, the image area and
        // the title.
        checkExistOfView(0, R.id.tv_img_detail_down, "下载按钮", 0);
        checkExistOfView(0, R.id.tv_img_detail_share, "分享按钮", 0);
        checkExistOfView(0, R.id.tv_img_detail_del, "删除按钮", 0);
        checkExistOfView(0, R.id.tv_img_detail_rotate, "旋转按钮", 0);
        checkExistOfView(0, R.id.iv_fragment_detail, "图区", 0);
        checkExistOfView(0, R.id.titleName, "图区title", 0);
    }

    // --------------------------------------------------------------------
    // 业务方法
    // --------------------------------------------------------------------

    /**
     * 删除根目录下所有文件和文件夹
     */
    public void clearMyCloudDisk() {
        // Waits before reading the list so it has time to load after navigation.
        sleep(SLEEP * 2);
        ListView list = (ListView) getViewById(R.id.file_disk_list);
        // Deletion runs only when more than three children are laid out in the list. Otherwise the
        // method returns without touching the disk.
        if (list.getChildCount() > 3) {
            clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
            clickOnView(0, R.id.left_txt, "全选", SLEEP);
            clickOnView(0, R.id.moreDeleteButton, "删除", SLEEP);
            // Button index 1 of the confirmation dialog is clicked to confirm the bulk delete.
            clickOnButton(0, 1, SLEEP * 3);

            // Blocks until the progress bar disappears, so the next step sees the emptied list.
            waitViewUntilGone(R.id.progressbar, 1, SLEEP * 5);
        }
    }

    /**
     * 上传多图片
     * 
     * @param folder
     * @param counts
     */
    public void uploadMultiPicture(String folder, int counts) {
        // Opens the add panel, picks the image source, then opens the given album before
        // selecting.
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
        clickOnView(0, R.id.dialog_image1, "图片按钮", SLEEP);
        clickOnText(0, folder, SLEEP);

        GridView grid = (GridView) getViewById(R.id.gridView);
        // Taps the first counts visible cells in order. counts must not exceed the number of cells
        // laid out, or getChildAt returns null.
        for (int count = 0; count < counts; count++) {
            clickOnView(0, grid.getChildAt(count), "第" + (count + 1) + "张图片", SLEEP / 2);
        }

        // Starts the upload without a trailing wait, so the caller must wait for the upload to
        // finish itself.
        clickOnView(0, R.id.confirm_path_btn, "上传按钮", 0);
    }

    /**
     * 上传单个图片
     * 
     * @param folder
     * @param index
     */
    public void uploadPicture(String folder, int index) {
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
        clickOnView(0, R.id.dialog_image1, "图片按钮", SLEEP);
        clickOnText(0, folder, SLEEP);

        GridView grid = (GridView) getViewById(R.id.gridView);
        // index is a visible-cell position. For example, index 2 taps the third cell on screen.
        clickOnView(0, grid.getChildAt(index), "第" + (index + 1) + "张图片", SLEEP);

        clickOnView(0, R.id.confirm_path_btn, "上传按钮", 0);
    }

    /**
     * 上传文件夹中所有图片
     * 
     * @param folder
     */
    public void uploadAllPicInFolder(String folder) {
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
        clickOnView(0, R.id.dialog_image1, "图片按钮", SLEEP);

        // 进入不同文件夹，并选中图片
        clickOnText(0, folder, SLEEP);
        // Selects every picture in the album with the select-all label instead of tapping cells.
        clickOnText(0, "全选", SLEEP);

        // 上传文件
        clickOnView(0, R.id.confirm_path_btn, "上传按钮", 0);
        // A long fixed sleep that gives the whole album time to upload before the method returns.
        sleep(SLEEP * 15);
    }

    /**
     * 上传文件，sdcard目录下，多选
     * 
     * @param folder 文件夹名
     * @param item 文件名列表
     */
    public void uploadFile(String folder, String... item) {
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
        clickOnView(0, R.id.dialog_image2, "文件按钮", SLEEP);
        // Enters the sdcard root first, then the named folder, so folder is resolved relative to
        // sdcard.
        clickOnText(0, "sdcard", SLEEP);

        // 进入不同文件夹，并选中文件
        clickOnText(0, folder, SLEEP);
        // Each name is tapped as on-screen text, toggling that file's selection. Passing a name
        // twice would untoggle it.
        for (int x = 0; x < item.length; x++) {
            clickOnText(0, item[x], SLEEP / 2);
        }

        // 上传文件
        clickOnView(0, R.id.confirm_path_btn, "上传按钮", SLEEP * 3);
    }

    /**
     * 新建文件夹
     * 
     * @param name 文件夹名字
     */
    public void createFolder(String name) {
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
        clickOnView(0, R.id.dialog_image3, "文件夹按钮", SLEEP);
        // Types the name into the create-folder dialog's first edit text and confirms with the 确定
        // label.
        enterText(0, name);
        clickOnText(0, "确定", SLEEP * 2);

        // 检查新文件夹是否创建成功
        checkExistOfKeyword(0, name, 0);
    }

    /**
     * 文件搜索
     * 
     * @param name
     */
    public void searchFile(String name) {
        // Clears the search box, types the query, taps the field, then presses the keyboard search
        // key. The tap comes before the key press so the field has focus.
        clearEditText(0);
        enterText(0, name);
        clickOnEditText(0, 0, SLEEP * 2);
        pressSoftKeyboardSearchButton(0, SLEEP * 2);
    }

    /**
     * 在列表中下载文件
     * 
     * @param file
     */
    public void downloadFileInList(String file) {
        // Checks that the file is on screen before scanning rows for it.
        checkExistOfKeyword(0, file, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);

        // Acts only when more than three children are laid out. With fewer rows nothing is clicked
        // and no toast is awaited.
        if (listView.getChildCount() > 3) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                // Rows without a file_name view are skipped. The first row whose name contains the
                // text is used.
                if (name != null && name.getText().toString().contains(file)) {
                    // The toggle icon expands the row's inline menu, where the download entry then
                    // becomes reachable in the same row.
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);

                    View downBtn = listView.getChildAt(x).findViewById(R.id.item_download_lay);
                    clickOnView(0, downBtn, "下载按钮", 0);
                    break;
                }
            }
            // Waits for the queued-download toast. This wait also runs when no row matched, so a
            // missing file surfaces as a missing toast.
            waitForToast("已加入到下载队列", SLEEP * 2);
        }
    }

    /**
     * 列表项目移动
     * 
     * @param src 原始位置
     * @param des 移动目标位置
     */
    public void moveTo(String src, String des) {
        checkExistOfKeyword(0, src, 0);
        checkExistOfKeyword(0, des, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);

        // The flow runs only when more than two children are laid out in the list.
        if (listView.getChildCount() > 2) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                // Opens the inline menu of the first row whose name contains src. If no row
                // matches, no menu is opened, but the steps below still run.
                if (name != null && name.getText().toString().contains(src)) {
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);
                    break;
                }
            }

            // Goes through 更多 to the move dialog, picks the destination by its text des, and
            // confirms with the 移动 label.
            clickOnText(0, "更多", SLEEP * 2);
            clickOnText(0, "移动到", SLEEP * 2);
            clickOnText(0, des, SLEEP);
            clickOnText(0, "移动", SLEEP * 2);
        }
    }

    /**
     * 文件夹重命名
     * 
     * @param origional
     * @param newName
     */
    public void renameFolder(String origional, String newName) {
        checkExistOfKeyword(0, origional, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);

        // Same row lookup and threshold as moveTo. The rename dialog's text is cleared before
        // newName is typed, so the old name is not kept.
        if (listView.getChildCount() > 2) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                if (name != null && name.getText().toString().contains(origional)) {
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);
                    break;
                }
            }

            clickOnText(0, "更多", SLEEP * 2);
            clickOnText(0, "重命名", SLEEP * 2);
            clearEditText(0);
            enterText(0, newName);
            // Button index 1 confirms the rename dialog.
            clickOnButton(0, 1, SLEEP * 3);
        }

        // 最后检测新文件夹名字是否包含
        checkExistOfKeyword(0, newName, 0);
    }

    /**
     * 下拉刷新列表
     */
    public void scrollDownToUpdate() {
        // Fills xy with the list's on-screen position. Only the y offset is used below.
        int[] xy = new int[2];
        View content = getViewById(R.id.file_disk_list);
        content.getLocationOnScreen(xy);
        int xFrom = content.getWidth() / 2;
        int xTo = content.getWidth() / 2;
        // Drags downward from 20% to 80% of the list height. For example, a list at y=200 with
        // height 1000 drags from y=400 to y=1000.
        int yFrom = xy[1] + (int) (content.getHeight() * 0.2);
        int yTo = xy[1] + (int) (content.getHeight() * 0.8);

        drag(0, xFrom, xTo, yFrom, yTo, 80, SLEEP * 3);
    }

    /**
     * 文件界面，点击指定文字
     * 
     * @param content
     */
    public void clickSpecificItemInMyCloud(String content) {
        // Unlike the other click helpers, this call passes an extra argument 1 to the inherited
        // clickOnText.
        clickOnText(0, content, 1, SLEEP);
    }

    /**
     * 点击选择路径按钮
     */
    public void clickSelectPathButton() {
        // Waits for the image-picker layout to detect which picker is open, then taps that
        // picker's path selector. Otherwise it falls back to the file picker's.
        boolean isImageSelectPage = waitForView(R.id.image_select_Layout, 1, SLEEP * 3);
        if (isImageSelectPage) {
            clickOnView(0, R.id.image_select_Layout, "路径选择按钮", SLEEP / 2);
        } else {
            clickOnView(0, R.id.file_select_Layout, "路径选择按钮", SLEEP / 2);
        }
    }

    /**
     * 图片选择页，选择图片
     * 
     * @param imageCount
     */
    public void clickMutilItemsInSelectPicPage(int imageCount) {
        GridView grid = (GridView) getViewById(R.id.gridView);
        // 点击选择指定数量的图片
        for (int clickCount = 0; clickCount < imageCount; clickCount++) {
            clickOnView(0, grid.getChildAt(clickCount), "第:" + clickCount + "张图片", SLEEP / 2);
        }
    }

    /**
     * 图片选择页，选择指定图片
     * 
     * @param index 图片位置数组
     */
    public void clickItemWithIndexInSelectPicPage(int... index) {
        GridView grid = (GridView) getViewById(R.id.gridView);
        for (int count = 0; count < index.length; count++) {
            // index holds visible-cell positions in tap order. Tapping a selected cell again would
            // deselect it.
            clickOnView(0, grid.getChildAt(index[count]), "第:" + count + "张图片", SLEEP / 2);
        }
    }

    /**
     * 文件选择页，点击指定项目
     * 
     * @param fileList 文件名列表
     */
    public void clickMutilItemsInSelectFilePage(String... fileList) {
        ListView chooseList = (ListView) getViewById(R.id.file_browse_list);
        ArrayList<String> targetList = new ArrayList<String>();

        for (int listCount = 0; listCount < chooseList.getChildCount(); listCount++) {
            TextView fileName = (TextView) chooseList.getChildAt(listCount).findViewById(R.id.file_name);

            // Each visible row is tapped at most once, because the inner loop breaks after the
            // first matching target. This differs from the check methods, which can count one row
            // twice.
            for (String targetName : fileList) {
                if (fileName != null && !fileName.getText().toString().isEmpty()
                        && fileName.getText().toString().contains(targetName)) {
                    clickOnView(0, fileName, fileName.getText().toString(), SLEEP / 2);
                    targetList.add(fileName.getText().toString());
                    break;
                }
            }
        }
        // Fails if fewer than all targets were found among the visible rows, or if several rows
        // matched the same target.
        Assert.assertTrue("要检测：" + fileList.length + " 个项目 实际列表只找到：" + targetList.size() + " 个项目",
                targetList.size() == fileList.length);
    }

    /**
     * 拖动搜索列表，并点击更多按钮
     */
    public void clickShowMoreButton() {
        // Scrolls the search list to the end so the 查看更多 label is on screen before it is tapped.
        scrollToBottom(0, 0);
        clickOnText(0, "查看更多", SLEEP);
    }

    /**
     * 从预览界面下载文件
     */
    public void downloadFileInPreView() {
        clickOnView(0, R.id.tv_img_detail_down, "下载按钮", SLEEP);
    }

    /**
     * 从预览界面删除文件
     * 
     * @param isDelete true：点击删除
     */
    public void deleteFileInPreView(boolean isDelete) {
        clickOnView(0, R.id.tv_img_detail_del, "删除按钮", SLEEP);
        // true confirms with dialog button 1 and waits for the progress bar to clear. false checks
        // the dialog text and cancels with button 0.
        if (isDelete) {
            clickOnButton(0, 1, SLEEP);
            waitViewUntilGone(R.id.progressbar, 0, SLEEP * 5);
        } else {
            // The expected prompt names a fixed image file, so this branch only fits a preview of
            // that file.
            checkExistOfKeyword(0, "确定要删除\"Screenshot1.jpg\"吗", 0);
            clickOnButton(0, 0, 0);
        }
    }

    /**
     * 预览界面左滑动
     */
    public void scrollToRight() {
        // Delegates to the inherited three-argument overload with 0.9f. This no-argument version
        // is a shortcut for the preview screen.
        scrollToRight(0, 0.9f, 0);
    }

    /**
     * 预览界面中，分享文件
     * 
     * @param panelItem 选择的面板项目
     * @param moreItem 为空：不需要
     */
    public void clickShareAndChooseMethodInPreView(String panelItem, String... moreItem) {
        clickOnView(0, R.id.tv_img_detail_share, "分享按钮", SLEEP);
        // Picks the share method from the panel by its text, then waits for any progress bar to
        // clear before an optional second choice.
        clickOnText(0, panelItem, 0);

        waitViewUntilGone(0, R.id.progressbar, SLEEP * 3);

        // Only the first moreItem is used. An empty array skips the second step.
        if (moreItem.length > 0) {
            clickOnText(0, moreItem[0], SLEEP * 2);
        }
    }

    /**
     * 非图片预览下载确认对话框
     * 
     * @param isDownload true:点击下载
     */
    public void clickDownloadDialogButton(boolean isDownload) {
        // Asserts the whole non-previewable dialog (message, title and both buttons) before
        // choosing, so a different dialog fails here.
        checkExistOfKeyword(0, "该文件无法预览,但是你可以下载后用其他应用打开,是否下载", 0);
        checkExistOfKeyword(0, "提示", 0);
        checkExistOfKeyword(0, "取消", 0);
        checkExistOfKeyword(0, "下载", 0);

        if (isDownload) {
            clickOnView(0, R.id.common_dialog_sure_tv, "下载按钮", SLEEP);
        } else {
            clickOnView(0, R.id.common_dialog_cancel_tv, "取消按钮", SLEEP / 2);
        }
    }

    /**
     * 选择分类
     * 
     * @param category
     */
    public void chooseCategory(String category, boolean... isChoose) {
        clickOnView(0, R.id.category_btn, "分类按钮", SLEEP);
        // isChoose is an optional flag that defaults to true. With false the menu is opened and
        // left open for the caller to inspect.
        if (isChoose.length == 0 || isChoose[0]) {
            // A category outside these six opens the menu and clicks nothing, but still waits on
            // the progress bar.
            if ("全部".equals(category)) {
                clickOnView(0, R.id.lecloudMenuAll, "全部按钮", SLEEP);
            } else if ("收藏".equals(category)) {
                clickOnView(0, R.id.lecloudMenuFav, "收藏按钮", SLEEP);
            } else if ("视频".equals(category)) {
                clickOnView(0, R.id.lecloudMenuVideo, "视频按钮", SLEEP);
            } else if ("图片".equals(category)) {
                clickOnView(0, R.id.lecloudMenuPic, "图片按钮", SLEEP);
            } else if ("音频".equals(category)) {
                clickOnView(0, R.id.lecloudMenuAudio, "音频按钮", SLEEP);
            } else if ("文档".equals(category)) {
                clickOnView(0, R.id.lecloudMenuFile, "文档按钮", SLEEP);
            }

            waitViewUntilGone(R.id.progressbar, 1, SLEEP * 5);
        }
    }

    /**
     * 选择排序
     * 
     * @param sort
     * @param isChoose true：设置排序；false：不设置排序
     */
    public void chooseSort(String sort, boolean... isChoose) {
        clickOnView(0, R.id.searchSortLayout, "排序按钮", SLEEP);
        // Same optional-flag rule as chooseCategory: with false the sort menu is only opened.
        if (isChoose.length == 0 || isChoose[0]) {
            if ("按A-Z排序".equals(sort)) {
                clickOnView(0, R.id.lecloud_az_sort, "按A-Z排序", SLEEP);
            } else if ("按时间排序".equals(sort)) {
                clickOnView(0, R.id.lecloud_time_sort, "按时间排序", SLEEP);
            }

            waitViewUntilGone(R.id.progressbar, 1, SLEEP * 5);
        }
    }

    /**
     * 在文件主界面上删除多个项目
     * 
     * @param item 文件项目名字列表，至少需要一个
     */
    public void deleteItemInManagement(String... item) {
        // Management mode is entered even when no names are given. With an empty list it is left
        // on without deleting anything.
        clickOnView(0, R.id.right_img, "管理按钮", SLEEP);

        if (item.length > 0) {
            for (int x = 0; x < item.length; x++) {
                // Each name is tapped as on-screen text to mark it, then 删除 is tapped and dialog
                // button 1 confirms.
                clickOnText(0, item[x], SLEEP);
            }
            clickOnText(0, "删除", SLEEP);
            clickOnButton(0, 1, SLEEP);

            waitViewUntilGone(R.id.progressbar, 0, SLEEP * 5);
        }
    }

    /**
     * 删除指定文件
     * 
     * @param item
     */
    public void deleteItemInMoreMenu(String item) {
        checkExistOfKeyword(0, item, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);
        // Runs only when more than two children are laid out. If no row matches, the 更多 and 删除
        // steps still run against whatever menu is showing.
        if (listView.getChildCount() > 2) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                if (name != null && name.getText().toString().contains(item)) {
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);
                    break;
                }
            }

            clickOnText(0, "更多", SLEEP * 2);
            clickOnText(0, "删除", SLEEP * 2);
            clickOnButton(0, 1, SLEEP);

            waitViewUntilGone(R.id.progressbar, 0, SLEEP * 5);
        }
    }

    /**
     * 收藏文件
     * 
     * @param target
     */
    public void collectFavouiteFileInMore(String target) {
        checkExistOfKeyword(0, target, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);
        // Same lookup and threshold as deleteItemInMoreMenu, but the 更多 menu entry chosen is 收藏,
        // and no confirmation dialog follows.
        if (listView.getChildCount() > 2) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                if (name != null && name.getText().toString().contains(target)) {
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);
                    break;
                }
            }

            clickOnText(0, "更多", SLEEP * 2);
            clickOnText(0, "收藏", SLEEP * 2);
            waitViewUntilGone(R.id.progressbar, 0, SLEEP * 5);
        }
    }

    /**
     * 选择分类
     * 
     * @param target
     */
    public void selectCategory(String target) {
        clickOnView(0, R.id.category_btn, "分类按钮", SLEEP);
        // Unlike chooseCategory, the entry is chosen by its visible text, so any label in the menu
        // can be passed.
        clickOnText(0, target, SLEEP);

        waitViewUntilGone(R.id.progressbar, 0, SLEEP * 5);
    }

    /**
     * 分享文件，可选择不同分享方式
     * 
     * @param sharedFile
     * @param panelItem
     * @param moreItem
     */
    public void clickShareAndChooseMethod(String sharedFile, String panelItem, String... moreItem) {
        checkExistOfKeyword(0, sharedFile, 0);
        ListView listView = (ListView) getViewById(R.id.file_disk_list);

        // The whole share flow sits inside the matching-row branch. If no visible row contains
        // sharedFile, nothing happens after the keyword check.
        if (listView.getChildCount() > 2) {
            for (int x = 0; x < listView.getChildCount(); x++) {
                TextView name = (TextView) listView.getChildAt(x).findViewById(R.id.file_name);
                if (name != null && name.getText().toString().contains(sharedFile)) {
                    View dropIcon = listView.getChildAt(x).findViewById(R.id.expandable_toggle_img);
                    clickOnView(0, dropIcon, "菜单按钮", SLEEP);

                    // The share entry is looked up in the same row whose menu was just expanded,
                    // so the tap hits that file's share action.
                    View shareBtn = listView.getChildAt(x).findViewById(R.id.item_share_lay);
                    clickOnView(0, shareBtn, "分享按钮", SLEEP * 2);
                    clickOnText(0, panelItem, 0);

                    waitViewUntilGone(0, R.id.progressbar, SLEEP * 3);

                    // Only the first moreItem is used. An empty array skips the second share step.
                    if (moreItem.length > 0) {
                        clickOnText(0, moreItem[0], SLEEP * 2);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 分享列表界面中，点击取消按钮
     */
    public void clickCancelButtonInShareList() {
        clickOnText(0, "取消", 0);
    }

    /**
     * 点击上传管理
     */
    public void clickUploadTab() {
        clickOnView(0, R.id.top_tab_up, "上传管理", SLEEP);
    }

    /**
     * 点击下载管理
     */
    public void clickDownloadTab() {
        clickOnView(0, R.id.top_tab_down, "下载管理", SLEEP);
    }

    /**
     * 点击分享管理
     */
    public void clickShareTab() {
        clickOnView(0, R.id.top_tab_share, "分享管理", SLEEP);
    }

    /**
     * 点击文件
     */
    public void clickFileTab() {
        clickOnView(0, R.id.top_tab_file, "文件", SLEEP);
    }

    /**
     * 点击上传面板按钮
     */
    public void clickUploadPanelButton() {
        clickOnView(0, R.id.upload_btn, "添加按钮", SLEEP);
    }

    /**
     * 点击上传面板取消按钮
     */
    public void clickUploadPanelCancelButton() {
        // Closes the upload panel through its cancel view.
        clickOnView(0, R.id.addLayoutCancel, "添加按钮", SLEEP);
    }

    /**
     * 点击上传面板图片按钮
     */
    public void clickUploadPicButton() {
        clickOnView(0, R.id.dialog_image1, "图片按钮", 0);
    }

    /**
     * 点击上传面板文件按钮
     */
    public void clickUploadFileButton() {
        clickOnView(0, R.id.dialog_image2, "文件按钮", 0);
    }

    /**
     * 点击上传面板文件夹按钮
     */
    public void clickUploadNewFolderButton() {
        clickOnView(0, R.id.dialog_image3, "文件夹按钮", 0);
    }

    /**
     * 点击选择全部
     */
    public void clickSelectAllButton() {
        clickOnText(0, "全选", SLEEP);
    }

    /**
     * 点击取消全选
     */
    public void clickCancelSelectAllButton() {
        // Taps the text label that replaces 全选 once everything is selected. It is meant to be
        // called after clickSelectAllButton.
        clickOnText(0, "取消全选", SLEEP);
    }
}
