/*
 * Feeds a sticky-header photo grid. Each cell shows an album item's preview image with a video
 * badge or a "more" overlay, and each header shows a date and a share button. getView binds cells
 * and starts asynchronous loads through the Universal Image Loader. A per-cell
 * AlbumImageLoadingListener switches the scale type and blurs the image of a "more" cell once it
 * arrives. setItemHeight stores one shared LayoutParams that getView applies to cell content, and
 * update swaps the backing list; both rebind the grid.
 */
package com.letv.cloud.disk.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.PhotoDayListActivity;
import com.letv.cloud.disk.database.AlbumItem;
import com.letv.cloud.disk.fragment.AlbumFragment;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.StickyGridHeadersSimpleAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class DrawerAlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private List<AlbumItem> mList;
    /**
     * Holder of the header bound most recently; getHeaderView reassigns it on every call, so it
     * only refers to the right header within that call.
     */
    private HeaderViewHolder mHeaderHolder;
    private LayoutInflater mInflater;
    private BaseActivity mContext;
    /**
     * One LayoutParams object shared by every cell once setItemHeight runs; it is null until then,
     * so cells keep their inflated height.
     */
    private RelativeLayout.LayoutParams mImageViewLayoutParams;
    /**
     * Cell height last passed to setItemHeight; 0 means none has been set yet.
     */
    private int mItemHeight = 0;
    private DisplayImageOptions options;

    public DrawerAlbumAdapter(BaseActivity con, List<AlbumItem> list, List<String> albumSectionList) {
        mInflater = LayoutInflater.from(con);
        mList = list;
        mContext = con;
        // Every state (loading, empty URI, failure) shows img_default. Images are cached in memory
        // and on disk, EXIF orientation is honoured, and RGB_565 uses 2 bytes per pixel instead of
        // 4.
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

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * 功能：更新
     *
     * @param list
     * @param albumSectionList
     */
    public void update(List<AlbumItem> list, List<String> albumSectionList) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up on the next rebind.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumItem mAlbumItem = mList.get(position);
        ViewHolder holder;
        View view;
        // A recycled view is reused only when it is a RelativeLayout; anything else is replaced by
        // a fresh inflation, and the tag cast below relies on that.
        if (convertView != null && convertView instanceof RelativeLayout) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.drawer_album_item, parent, false);
            holder.mImageView = (ImageView) view.findViewById(R.id.iv_album);
            holder.mMoreIcon = (ImageView) view.findViewById(R.id.more_icon);
            holder.mVideoIcon = (ImageView) view.findViewById(R.id.iv_video_icon);
            holder.mContent = (RelativeLayout) view.findViewById(R.id.content_view);
            view.setTag(holder);
        }
        // Params are applied only once a height exists and this cell differs from it. For example,
        // after setItemHeight(240) a row still at its inflated height gets the shared 240-pixel
        // params, while rows already at 240 are left alone.
        if (holder.mContent.getLayoutParams().height != mItemHeight
                && mImageViewLayoutParams != null) {
            holder.mContent.setLayoutParams(mImageViewLayoutParams);
        }
        // "1" marks a "more" cell: the overlay icon replaces the video badge, and the listener
        // later blurs its image. Other cells show the badge only for the "mov" media type. Both
        // branches set every icon's visibility because rows are recycled.
        if ("1".equals(mAlbumItem.getIsMore())) {
            holder.mMoreIcon.setVisibility(View.VISIBLE);
            holder.mVideoIcon.setVisibility(View.GONE);
        } else {
            holder.mMoreIcon.setVisibility(View.GONE);
            if ("mov".equalsIgnoreCase(mAlbumItem.getmFileItem().getMediaType())) {//视频类型显示视频角标
                holder.mVideoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mVideoIcon.setVisibility(View.GONE);
            }
        }
        String path = mAlbumItem.getmFileItem().getPreview();
        // A new listener per bind holds this cell's ImageView and item, so the callbacks style the
        // cell that requested the image.
        ImageLoader.getInstance().displayImage(path, holder.mImageView, options, new AlbumImageLoadingListener(holder.mImageView, mAlbumItem));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Header ids come from each item's category id; getHeaderView reads the item at the same
        // position for the header text and share target.
        return mList.get(position).getCategoryId();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.album_categroy_header, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_album_header);
            mHeaderHolder.mShare = (ImageView) convertView.findViewById(R.id.album_title_share_iv);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, so a recycled header opens the date of its
        // current position, not the one it was first built for.
        mHeaderHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a short toast asking the user to check the network is
                // shown.
                if (Tools.hasInternet(mContext)) {
                    Intent intent = new Intent(mContext, PhotoDayListActivity.class);
                    intent.putExtra("check_state", AlbumFragment.CHCEK_ITEM);
                    intent.putExtra("timetemp", mList.get(position).getTimeTemp());
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showShort("请检查网络是否正确");
                }
            }
        });
        // Guards an empty list for the title text; the share listener above is attached either
        // way.
        if (mList != null && !mList.isEmpty()) {
            mHeaderHolder.mTextView.setText(mList.get(position).getmFileItem().getShowTime());
        }
        return convertView;

    }

    /**
     * 功能：设置ImageView的高度
     *
     * @param height
     */
    public void setItemHeight(int height) {
        // Returning on an unchanged height avoids a needless full rebind.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mItemHeight);
        // Rebinding lets getView apply the new params to the visible cells.
        notifyDataSetChanged();
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
        public ImageView mShare;
    }

    public static class ViewHolder {
        public ImageView mImageView;
        public RelativeLayout mContent;
        public ImageView mMoreIcon;
        public ImageView mVideoIcon;
    }

    /**
     * Image callbacks for one cell: the placeholder is centred while loading or after failure, and
     * a loaded image is cropped to fill.
     */
    class AlbumImageLoadingListener implements ImageLoadingListener {
        private ImageView mImageView;
        private AlbumItem mAlbumItem;

        public AlbumImageLoadingListener(ImageView imageView, AlbumItem albumItem) {
            mImageView = imageView;
            mAlbumItem = albumItem;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageResource(R.drawable.img_default);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageResource(R.drawable.img_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loader has already placed the bitmap; only a "more" cell swaps in a box-blurred
            // copy of it.
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if ("1".equals(mAlbumItem.getIsMore()) && loadedImage != null) {
                mImageView.setImageBitmap(Tools.BoxBlurFilter(loadedImage));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Cancellation, for example when the view is reused for another image, restores the
            // placeholder but keeps the current scale type.
            mImageView.setImageResource(R.drawable.img_default);
        }
    }
}
