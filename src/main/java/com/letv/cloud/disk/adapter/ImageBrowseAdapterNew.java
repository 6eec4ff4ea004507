/*
 * Backs the grid for picking local images and videos to upload. The caller owns the selection list
 * and the CheckMode listener; showClickBox and update both tell the listener the current mode
 * before redrawing, so the page can refresh its selected count. Each cell loads the item's
 * preview, or falls back to a path-based URI when no preview exists.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择本地图片上传的网格; 选中的项在 mSelecteList 中, 每次刷新都通知页面更新选中数
 */
public class ImageBrowseAdapterNew extends BaseAdapter {

    /**
     * 选择模式切换或刷新时通知页面
     */
    public interface CheckMode {
        /**
         * Called with true when the boxes appear, and on every update with whether they are
         * showing.
         */
        void isCheckMode(boolean isChekMode);
    }

    private Context context;
    private List<FileItem> mList;
    private List<FileItem> mSelecteList;
    private CheckMode mCheckMode;
    private DisplayImageOptions options;
    /**
     * Starts hidden; nothing in this class sets it back to false once showClickBox has run.
     */
    private boolean isShowCb = false;

    public ImageBrowseAdapterNew(Context context, List<FileItem> list, List<FileItem> selecteList, CheckMode checkMode) {
        this.context = context;
        this.mList = list;
        this.mSelecteList = selecteList;
        this.mCheckMode = checkMode;
        // Transparent placeholders keep a cell empty until its picture arrives, and EXIF
        // orientation is honored so rotated photos display upright.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 显示选择框
     */
    public void showClickBox() {
        isShowCb = true;
        // The listener hears the new mode before the redraw is queued.
        mCheckMode.isCheckMode(true);
        notifyDataSetChanged();
    }

    public void update(List<FileItem> list) {
        // Replaces the list reference without clearing the selection, so an entry in the new list
        // stays ticked when an equal item is still in the selection list.
        this.mList = list;
        mCheckMode.isCheckMode(isShowCb);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_browse_new, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_grid_picture);
            holder.mVideoView = (ImageView) convertView.findViewById(R.id.iv_grid_video);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_grid_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileItem mFileItem = mList.get(position);
        // The video flag drives both the overlay icon and the fallback URI below.
        boolean isVideo = ("" + FileCategoryHelper.FileCategory.MOV).equals(mFileItem.getMediaType());
        holder.mVideoView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setVisibility(isShowCb ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setChecked(mSelecteList.contains(mFileItem));
        // MediaDataBuilder 给出的缩略图, 没有时显示原图
        String uri = mFileItem.getPreview();
        if (android.text.TextUtils.isEmpty(uri)) {
            uri = (isVideo ? "LetvThumbnailUtils" : "file://") + mFileItem.getPath();
        }
        ImageLoader.getInstance().displayImage(uri, holder.mImageView, options);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mImageView;
        ImageView mVideoView;
        CheckBox mCheckBox;
    }
}
