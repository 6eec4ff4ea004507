/*
 * Backs a multi-choice grid or list of image and video files, each row showing a preview loaded by
 * Universal Image Loader. updateAdapter replaces the data with a copy sorted newest first by add
 * time, and getViewImpl binds each FileItem to a recycled row. A per-row ImageLoadLoad listener
 * hides the row's default image while a preview loads or after it succeeds, and shows it when
 * loading fails or is cancelled. Selection goes through the base class, with this adapter
 * registered as its own InterceptSelected handler.
 */
package com.letv.cloud.disk.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.view.mclistview.InterceptSelected;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageBrowseAdapter extends MultiChoiceBaseAdapter implements
        InterceptSelected {
    private ArrayList<FileItem> mList;
    private BaseActivity context;
    private DisplayImageOptions options;
    private String pid;

    public ImageBrowseAdapter(Bundle savedInstanceState, BaseActivity context,
            List<FileItem> list, String pid) {
        super(savedInstanceState);
        // The list is cast rather than copied, so callers must pass an ArrayList, and later
        // changes to it show up here.
        this.mList = (ArrayList<FileItem>) list;
        this.context = context;
        this.pid = pid;
        // Must run after super(savedInstanceState) so the base class exists when the handler is
        // set.
        setInterceptSelected(this);
        // Placeholders are transparent, so a row shows nothing until a preview arrives; RGB_565
        // uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder() //
                .showImageOnLoading(R.drawable.transparent) // 图片加载中的默认图片
                .showImageForEmptyUri(R.drawable.transparent) // 图片url为空时显示图片
                .showImageOnFail(R.drawable.transparent)//
                .cacheInMemory(true) // 开启内存缓存
                .cacheOnDisk(true) // 开启SD卡缓存
                .considerExifParams(true) //
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
    }

    public void updateAdapter(ArrayList<FileItem> arrayList) {
        // Sorts the caller's list in place, newest first: add times 5 and 3 compare as -1, so the
        // item added at 5 comes first, and equal times keep their order because the sort is
        // stable.
        Collections.sort(arrayList, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                int flag = 0;
                if (o1.getAddTime() > o2.getAddTime()) {
                    flag = -1;
                } else if (o1.getAddTime() == o2.getAddTime()) {
                    flag = 0;
                } else {
                    flag = 1;
                }
                return flag;
            }
        });
        this.mList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Marks every current position checked through the base class; with an empty or null list
        // getCount is 0 and nothing happens.
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, true);
        }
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
        // The id is the position, so the same file can get a different id after updateAdapter
        // re-sorts.
        return position;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The action bar shows the upload-file menu while multi-choice mode is active.
        mode.getMenuInflater().inflate(R.menu.menu_upload_file, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public boolean interceptSelected() {
        return false;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        FileItem mFileItem = mList.get(position);
        ViewHolder viewholder;
        // Inflates and looks up the three image views only for new rows; recycled rows reuse the
        // lookups cached in their tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_image_browse, null);
            viewholder.mImageView = (ImageView) convertView
                    .findViewById(R.id.iv_picture);
            viewholder.mVideoView = (ImageView) convertView
                    .findViewById(R.id.video_img);
            viewholder.mDefaultView = (ImageView) convertView
                    .findViewById(R.id.imgv_default);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Compares the media type with the string form of the MOV category to decide whether the
        // video marker shows; the else branch resets it, because a recycled row may still show it
        // from an earlier item.
        if (mFileItem.getMediaType().equals(
                "" + FileCategoryHelper.FileCategory.MOV)) {
            viewholder.mVideoView.setVisibility(View.VISIBLE);
        } else {
            viewholder.mVideoView.setVisibility(View.GONE);
        }
        String mPreview = mFileItem.getPreview();
        MLog.e("9999", "====" + mPreview);
        // A new listener is bound to this row's default image on each bind, so its visibility
        // follows the load into this view.
        ImageLoader.getInstance().displayImage(mPreview,
                viewholder.mImageView, options,
                new ImageLoadLoad(viewholder.mDefaultView));
        return convertView;
    }

    private static final class ViewHolder {
        public ImageView mImageView;
        public ImageView mVideoView;
        public ImageView mDefaultView;
    }

    /**
     * Toggles the default image only; the preview view itself is left to the loader.
     */
    class ImageLoadLoad implements ImageLoadingListener {
        private ImageView mImageView;

        public ImageLoadLoad(ImageView mImageView) {
            this.mImageView = mImageView;
        }

        public void onLoadingStarted(String imageUri, View view) {
            mImageView.setVisibility(View.GONE);
        }

        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            mImageView.setVisibility(View.VISIBLE);
        }

        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            mImageView.setVisibility(View.GONE);
        }

        public void onLoadingCancelled(String imageUri, View view) {
            mImageView.setVisibility(View.VISIBLE);
        }
    };
}
