/*
 * Shows one day's photos and videos in a square grid for the cloud album. A selection mode,
 * started by showClickBox and ended by hideCheckBox, shows check boxes whose state comes from the
 * caller's selection list, and both report the mode through the CheckMode listener. The page sets
 * the cell height through setItemHeight, and update swaps the list.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
 * 某一天的云相册照片网格; 选择模式下显示选择框, 选中的项在 mSelecteList 中
 */
public class PhotoDayAdapter extends BaseAdapter {

    /**
     * 选择模式切换或刷新时通知页面
     */
    public interface CheckMode {
        /**
         * Called with true when the selection mode starts and false when it ends.
         */
        void isCheckMode(boolean isChekMode);
    }

    private Context context;
    private List<FileItem> mList;
    private List<FileItem> mSelecteList;
    private CheckMode mCheckMode;
    private DisplayImageOptions options;
    /**
     * Zero means no height has been set yet, so cells keep their layout's own size.
     */
    private int mItemHeight = 0;
    /** 是否显示选择框 */
    public boolean isShowCb = false;

    public PhotoDayAdapter(Context context, List<FileItem> list, List<FileItem> selecteList, CheckMode checkMode) {
        this.context = context;
        this.mList = list;
        this.mSelecteList = selecteList;
        this.mCheckMode = checkMode;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 网格每一项的高度(与列宽相同)
     */
    public void setItemHeight(int height) {
        // Redraws only on a real change; the same height may arrive many times, and each redraw
        // rebinds every visible cell.
        if (height != mItemHeight) {
            mItemHeight = height;
            notifyDataSetChanged();
        }
    }

    public void update(List<FileItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the shared selection list itself, so the caller's reference sees the change too.
     */
    public void clearCheckList() {
        mSelecteList.clear();
        notifyDataSetChanged();
    }

    public boolean isShowCb() {
        return isShowCb;
    }

    public void showClickBox() {
        isShowCb = true;
        mCheckMode.isCheckMode(true);
        notifyDataSetChanged();
    }

    /**
     * Leaving the mode also drops every selection, so re-entering starts empty.
     */
    public void hideCheckBox() {
        isShowCb = false;
        mSelecteList.clear();
        mCheckMode.isCheckMode(false);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_day, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_grid_picture);
            holder.mVideoView = (ImageView) convertView.findViewById(R.id.iv_grid_video);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_grid_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Gives the image a fixed height, e.g. 240 for a 240-pixel column, so rows stay square
        // before the picture loads; the FrameLayout params require the image to sit in a
        // FrameLayout.
        if (mItemHeight > 0) {
            holder.mImageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        FileItem mFileItem = mList.get(position);
        holder.mVideoView.setVisibility(("" + FileCategoryHelper.FileCategory.MOV)
                .equals(mFileItem.getMediaType()) ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setVisibility(isShowCb ? View.VISIBLE : View.GONE);
        // The box reflects membership by equals in the selection list, so a recycled cell never
        // shows the previous item's state.
        holder.mCheckBox.setChecked(mSelecteList.contains(mFileItem));
        ImageLoader.getInstance().displayImage(mFileItem.getPreview(), holder.mImageView, options);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mImageView;
        ImageView mVideoView;
        CheckBox mCheckBox;
    }
}
