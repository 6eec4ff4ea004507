/*
 * Backs a list of FileItem rows for picking a path: each row shows a folder icon, a preview
 * thumbnail loaded through Universal Image Loader for PIC and MOV items, or a type icon from
 * FileIconHelper, plus the name and a background chosen by the hide flag. getView binds rows from
 * mList, and a click hands the row's item and position to the ViewSerialOnClickListener given at
 * construction. Thumbnail loads report back to DiskImageLoadingListener, which swaps in per-type
 * placeholders. A Volley error listener and a connectivity check show toasts for network trouble.
 */
package com.letv.cloud.disk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.listener.ViewSerialOnClickListener;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DiskSelectPathAdapter extends BaseAdapter {
    /**
     * Must be an Activity, since getView casts it to one to reach the focused view.
     */
    private Context mContect = null;
    private DisplayImageOptions options;
    private FileIconHelper mFileIconHelper;
    private ArrayList<FileItem> mList = null;
    private ViewSerialOnClickListener<FileItem> viewOnClickListener;

    public DiskSelectPathAdapter(Context contect, ArrayList<FileItem> list, ViewSerialOnClickListener<FileItem> viewOnClickListener) {
        mList = list;
        mContect = contect;
        this.viewOnClickListener = viewOnClickListener;
        mFileIconHelper = new FileIconHelper(mContect);
        // One placeholder covers loading, empty URI and failure; images are cached in memory and
        // on disk, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving
        // thumbnail memory.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Swaps the list reference and redraws; setItems below swaps it without notifying, so its
     * caller must call notifyDataSetChanged before the list is laid out again.
     */
    public void updateAdapter(ArrayList<FileItem> arrayList) {
        mList = arrayList;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<FileItem> arrayList) {
        mList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every bind clears focus from whichever view holds it in the activity.
        final View currentFocus = ((Activity) mContect).getCurrentFocus();
        if (null != currentFocus)
            currentFocus.clearFocus();
        ViewHolder viewholder = null;
        final FileItem mFileItem = mList.get(position);
        // Only new rows inflate and look up their views; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContect).inflate(R.layout.item_select_path_disk_file, null);
            viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            viewholder.mCheckableLinearLayout = (LinearLayout) convertView.findViewById(R.id.disk_file_lay);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // A recycled ImageView may still have a load pending for its previous item; cancelling it
        // keeps that image from landing in this row.
        ImageLoader.getInstance().cancelDisplayTask(viewholder.mFileImage);
        if (mFileItem.isDir()) {
            viewholder.mFileImage.setScaleType(ScaleType.CENTER_INSIDE);
            viewholder.mFileImage.setImageResource(R.drawable.mycloud_list_folder);
        } else if ("PIC".equals(mFileItem.getMediaType()) || "MOV".equals(mFileItem.getMediaType())) {
            viewholder.mFileImage.setScaleType(ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(mFileItem.getPreview(), viewholder.mFileImage, options,
                    new DiskImageLoadingListener(viewholder, mFileItem));
            // With no preview URI, the direct setImageResource after displayImage picks the
            // per-type placeholder, e.g. a MOV item ends with img_video_default rather than
            // img_default.
            if (TextUtils.isEmpty(mFileItem.getPreview())) {
                if ("PIC".equals(mFileItem.getMediaType())) {
                    viewholder.mFileImage.setImageResource(R.drawable.img_default);
                } else if ("MOV".equals(mFileItem.getMediaType())) {
                    viewholder.mFileImage.setImageResource(R.drawable.img_video_default);
                }
            }
        } else {
            viewholder.mFileImage.setScaleType(ScaleType.CENTER_INSIDE);
            mFileIconHelper.setIcon(mFileItem.getMediaType(), viewholder.mFileImage);
        }

        String name = mFileItem.getName();
        viewholder.mFileName.setText(name);
        // 1 = hidden item, 0 = visible item
        if (mFileItem.getIsHide() == 1) {
            // Values other than 0 or 1 leave the background untouched, so a recycled row keeps the
            // previous row's background.
            viewholder.mCheckableLinearLayout.setBackgroundResource(R.drawable.mca__list_item_hide_selector);
        } else if (mFileItem.getIsHide() == 0) {
            viewholder.mCheckableLinearLayout.setBackgroundResource(R.drawable.mca__list_item_selector);
        }
        // A fresh listener per bind captures this row's item and position, so clicks never report
        // a recycled row's old data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOnClickListener.onClickCallBack(mFileItem, position);
            }
        });
        return convertView;
    }

    static private final class ViewHolder {
        public TextView mFileName;
        public LinearLayout mCheckableLinearLayout;
        public ImageView mFileImage;
    }

    /**
     * Keeps the holder and item of the bind that started the load, so placeholders and scale type
     * go to that row's ImageView.
     */
    private class DiskImageLoadingListener implements ImageLoadingListener {

        private ViewHolder mViewHolder = null;
        private FileItem item = null;

        public DiskImageLoadingListener(ViewHolder mViewHolder, FileItem item) {
            this.mViewHolder = mViewHolder;
            this.item = item;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // For loads that start or fail, PIC gets img_default and MOV gets img_video_default;
            // other types keep whatever the loader shows.
            if ("PIC".equals(item.getMediaType())) {
                mViewHolder.mFileImage.setImageResource(R.drawable.img_default);
            } else if ("MOV".equals(item.getMediaType())) {
                mViewHolder.mFileImage.setImageResource(R.drawable.img_video_default);
            }
            mViewHolder.mFileImage.setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if ("PIC".equals(item.getMediaType())) {
                mViewHolder.mFileImage.setImageResource(R.drawable.img_default);
            } else if ("MOV".equals(item.getMediaType())) {
                mViewHolder.mFileImage.setImageResource(R.drawable.img_video_default);
            }
            mViewHolder.mFileImage.setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loader sets the bitmap itself; only the crop mode is reapplied here.
            mViewHolder.mFileImage.setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    public ArrayList<FileItem> getAdapterData() {
        return mList;
    }

    /**
     * Only timeouts produce a toast; every other Volley error is ignored.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                ToastUtils.showShort(R.string.net_work_timeout_error);
            }
        }
    };

    public boolean checkInternet() {
        // Shows a network-error toast and returns false when there is no connection, so callers
        // can stop before making a request.
        if (!Tools.hasInternet(mContect)) {
            ToastUtils.showShort(R.string.network_error);
            return false;
        }
        return true;
    }
}
