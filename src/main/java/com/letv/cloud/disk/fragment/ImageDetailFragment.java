/*
 * Shows one FileItem passed in the arguments bundle. newInstance stores the item, onCreate reads
 * it back, and onCreateView inflates the page and shows a play icon for items whose media type is
 * mov. onActivityCreated loads the picture with Universal Image Loader and shows the progress bar
 * while it loads. rotateImage, reached through ImageDetailActivity.RotateImgListener, turns the
 * view 90 degrees per call. The angle is kept only in a field, so a recreated fragment starts
 * upright again.
 */
package com.letv.cloud.disk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.ImageDetailActivity;
import com.letv.cloud.disk.database.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图浏览中的一页: 显示一张图片(或视频的预览图), 可旋转
 */
public class ImageDetailFragment extends Fragment implements ImageDetailActivity.RotateImgListener {

    private static final String KEY_FILE_ITEM = "OBJECT";

    private FileItem mFileItem;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    /**
     * Angle in degrees, always 0, 90, 180 or 270, because it starts at 0 and rotateImage adds 90
     * modulo 360.
     */
    private float mRotation = 0f;

    public static ImageDetailFragment newInstance(FileItem fileItem) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // Arguments survive fragment recreation, so the item is kept there rather than passed to a
        // constructor.
        args.putSerializable(KEY_FILE_ITEM, fileItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the item stays null; no play icon is shown and nothing is loaded.
        mFileItem = getArguments() != null ? (FileItem) getArguments().getSerializable(KEY_FILE_ITEM) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) view.findViewById(R.id.iv_image_detail);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_image_detail);
        View playIcon = view.findViewById(R.id.iv_image_detail_play);
        // equalsIgnoreCase makes "MOV" match too, and a null media type never matches.
        playIcon.setVisibility(mFileItem != null && "mov".equalsIgnoreCase(mFileItem.getMediaType())
                ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an item the ImageView keeps what the layout gives it.
        if (mFileItem == null) {
            return;
        }
        // RGB_565 uses two bytes per pixel instead of four and drops alpha; considerExifParams
        // lets the loader honour the file's EXIF orientation; failed loads and empty URIs both
        // show img_default.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The listener only toggles the progress bar: shown when loading starts, hidden on both
        // failure and success.
        ImageLoader.getInstance().displayImage(getImageUrl(mFileItem), mImageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 图片用大图地址, 视频用预览图
     */
    private static String getImageUrl(FileItem item) {
        // For non-mov items the order is playUrl, then remoteUrl, then preview; for example an
        // image with an empty playUrl and a set remoteUrl gives remoteUrl. A mov item always gives
        // preview, and an empty one falls back to img_default.
        if (!"mov".equalsIgnoreCase(item.getMediaType())) {
            if (!TextUtils.isEmpty(item.getPlayUrl())) {
                return item.getPlayUrl();
            }
            if (!TextUtils.isEmpty(item.getRemoteUrl())) {
                return item.getRemoteUrl();
            }
        }
        return item.getPreview();
    }

    /**
     * 顺时针旋转 90 度
     */
    @Override
    public void rotateImage() {
        // Ignored until onCreateView has created the image view.
        if (mImageView == null) {
            return;
        }
        // For example 270 + 90 = 360, and % 360 brings it back to 0, so the angle never grows past
        // 270.
        mRotation = (mRotation + 90f) % 360f;
        mImageView.setRotation(mRotation);
    }
}
