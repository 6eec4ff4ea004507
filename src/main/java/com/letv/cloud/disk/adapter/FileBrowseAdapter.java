/*
 * Lists local files and folders in a multi-choice list whose action mode inflates an upload menu
 * with its upload item hidden. Each row shows a name and modification time. Folders add an item
 * count and a folder icon. Pictures add a thumbnail loaded from the file path, and other files add
 * a type icon; both show a size and a checkbox. selectAll and getFileCount share one rule for
 * which rows count: a readable path, skipping directories whose getNativeFile() is 1.
 */
package com.letv.cloud.disk.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.mclistview.InterceptSelected;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class FileBrowseAdapter extends MultiChoiceBaseAdapter implements InterceptSelected {
    private ArrayList<FileItem> mList;
    private BaseActivity context;
    private FileIconHelper mFileIconHelper;
    private DisplayImageOptions options;
    /**
     * Seeded from the stored root id, then overwritten by the constructor argument.
     */
    private String pid = SharedPreferencesHelper.getROOTPID();
    /**
     * Upload item from the action-mode menu, kept after onCreateActionMode hides it.
     */
    private MenuItem mMenuItem;

    public FileBrowseAdapter(Bundle savedInstanceState, BaseActivity context,
                             ArrayList<FileItem> list, String pid) {
        super(savedInstanceState);
        mList = list;
        this.context = context;
        this.pid = pid;
        mFileIconHelper = new FileIconHelper(context);
        // The adapter registers itself as the InterceptSelected, and its interceptSelected returns
        // false.
        setInterceptSelected(this);
        // Transparent placeholders for every state, so nothing shows in the frame until a
        // thumbnail decodes. Memory and disk caching and RGB_565 keep repeat loads cheap.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void updateAdapter(ArrayList<FileItem> arrayList) {
        mList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so updateAdapter(null) shows an empty list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every item falls to the default branch and returns false, so the click is reported as
        // not handled.
        switch (item.getItemId()) {

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the upload menu and hides its upload item; returning true lets the action mode
        // start.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_upload_file, menu);
        mMenuItem = menu.findItem(R.id.menu_action_upLoad);
        mMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        FileItem mFileItem = mList.get(position);
        ViewHolder viewholder;
        // Rows inflate with a null parent, so the root layout params from the XML are not applied.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_browse, null);
            viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewholder.mFileImageIcon = (ImageView) convertView.findViewById(R.id.file_image_icon);
            viewholder.mFileImageLay = (FrameLayout) convertView.findViewById(R.id.pic_mov_icon);
            viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            viewholder.mFileCount = (TextView) convertView.findViewById(R.id.file_count);
            viewholder.mModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
            viewholder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
            viewholder.mFileCheckbox = (CheckBox) convertView.findViewById(
                    android.R.id.checkbox);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        if (mFileItem.isDir()) {
            viewholder.mFileCount.setVisibility(View.VISIBLE);
            viewholder.mFileCheckbox.setVisibility(View.GONE);
            viewholder.mFileSize.setVisibility(View.GONE);
            viewholder.mFileImageLay.setVisibility(View.GONE);
            viewholder.mFileImageIcon.setVisibility(View.VISIBLE);
            // Cancelling first stops any load pending on this recycled icon view from later
            // overwriting the folder icon.
            ImageLoader.getInstance().cancelDisplayTask(viewholder.mFileImageIcon);
            viewholder.mFileImageIcon.setImageResource(R.drawable.mycloud_list_folder);
        } else {
            viewholder.mFileCount.setVisibility(View.GONE);
            viewholder.mFileCheckbox.setVisibility(View.VISIBLE);
            viewholder.mFileSize.setVisibility(View.VISIBLE);
            // Media type is held as text, so the PIC category is turned into its string form for
            // the comparison.
            if (("" + FileCategoryHelper.FileCategory.PIC).equals(mFileItem.getMediaType())) {//图片
                viewholder.mFileImageLay.setVisibility(View.VISIBLE);
                viewholder.mFileImageIcon.setVisibility(View.GONE);
                String path = "file://" + mFileItem.getPath();
                ImageLoader.getInstance().displayImage(path, viewholder.mFileImage, options,
                        null);
            } else {//图标
                viewholder.mFileImageLay.setVisibility(View.GONE);
                viewholder.mFileImageIcon.setVisibility(View.VISIBLE);
                mFileIconHelper.setIcon(mFileItem, viewholder.mFileImageIcon);
            }
        }
        viewholder.mFileName.setText(mFileItem.getName());
        // Count and size are set on every row; the visibility settings above decide which of them
        // shows.
        viewholder.mFileCount.setText("(" + mFileItem.getMediaCount() + ")");
        viewholder.mFileSize.setText(Tools.convertStorage(mFileItem.getFileSize()));// 文件大小
        viewholder.mModifiedTime.setText(Tools.formatDateString(context,// 文件时间
                mFileItem.getUpdateTime()));
        return convertView;
    }

    @Override
    public void selectAll() {
        // Example: rows [native folder, readable file, file with null path] leave row 0 unchanged,
        // check row 1 and uncheck row 2. A folder whose getNativeFile() is not 1 and whose path is
        // readable is checked as well.
        for (int pos = 0; pos < getCount(); pos++) {
            FileItem mFileItem = (FileItem) getItem(pos);
            if (mFileItem.isDir() && mFileItem.getNativeFile() == 1) {
                continue;
            }
            if (mFileItem.getPath() != null
                    && new File(mFileItem.getPath()).canRead()) {
                setItemChecked(pos, true);
            } else {
                setItemChecked(pos, false);
            }
        }
    }

    public int getFileCount() {
        int result = 0;
        for (int pos = 0; pos < getCount(); pos++) {
            FileItem mFileItem = (FileItem) getItem(pos);
            // Uses the same skip and readability rule as selectAll, so the result equals the
            // number of rows selectAll would check. It touches the file system once per row.
            if (mFileItem.isDir() && mFileItem.getNativeFile() == 1) {
                continue;
            }
            if (mFileItem.getPath() != null
                    && new File(mFileItem.getPath()).canRead()) {
                result++;
            }
        }
        return result;
    }

    private static final class ViewHolder {
        public ImageView mFileImage;
        public ImageView mFileImageIcon;
        public FrameLayout mFileImageLay;
        public TextView mFileName;
        public TextView mFileCount;
        public TextView mModifiedTime;
        public TextView mFileSize;
        public CheckBox mFileCheckbox;
    }

    @Override
    public boolean interceptSelected() {
        return false;
    }
}
