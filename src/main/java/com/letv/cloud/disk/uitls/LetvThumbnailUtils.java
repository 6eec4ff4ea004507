/*
 * Makes thumbnails of local files: images through a bounds-only decode, a subsampled decode and a
 * center crop, and videos through the platform ThumbnailUtils.
 */
package com.letv.cloud.disk.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 本地图片与视频的缩略图
 */
public class LetvThumbnailUtils {

    /**
     * 图片缩略图, 按目标大小采样解码后裁成 width x height
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; outWidth and outHeight stay at or below 0 when
        // the file cannot be decoded, and that case returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // For example, 4000x3000 to 200x200 gives min(20, 15) = 15, which the decoder rounds down
        // to a power of two, 8; a width or height of 0 throws ArithmeticException here.
        int sample = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = sample < 1 ? 1 : sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail scales and center-crops to exactly width x height, and
        // OPTIONS_RECYCLE_INPUT lets it recycle the intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 视频缩略图, 取不到时为 null
     */
    public static Bitmap getThumbnailBitmap(String videoPath) {
        try {
            // createVideoThumbnail may itself return null; a RuntimeException is logged and also
            // mapped to null.
            return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            MLog.e("LetvThumbnailUtils", "video thumbnail failed: " + e.getMessage());
            return null;
        }
    }
}
