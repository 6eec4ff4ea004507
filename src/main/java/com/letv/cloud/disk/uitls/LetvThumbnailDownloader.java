/*
 * Extends the image loader's downloader so that URIs starting with SCHEME are served from a
 * thumbnail Bitmap produced by LetvThumbnailUtil. The text after the prefix is passed on as the
 * path, and the Bitmap is encoded to PNG in memory and returned as a stream. Any other URI, or a
 * null one, goes to BaseImageDownloader's own handling.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.LetvThumbnailUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 让 ImageLoader 认识 "LetvThumbnailUtils" + 本地路径 这种地址:
 * 由 LetvThumbnailUtil 取本地图片或视频的缩略图, 其它地址照常下载.
 */
public class LetvThumbnailDownloader extends BaseImageDownloader {

    public static final String SCHEME = "LetvThumbnailUtils";

    private final LetvThumbnailUtil mThumbnailUtil;

    public LetvThumbnailDownloader(Context context, LetvThumbnailUtil thumbnailUtil) {
        super(context);
        mThumbnailUtil = thumbnailUtil;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (imageUri == null || !imageUri.startsWith(SCHEME)) {
            return super.getStreamFromOtherSource(imageUri, extra);
        }
        // The prefix match is case-sensitive and the prefix is stripped with no separator, so
        // SCHEME + "/sdcard/a.mp4" yields "/sdcard/a.mp4".
        String path = imageUri.substring(SCHEME.length());
        Bitmap bitmap = mThumbnailUtil.getThumbnailBitmap(path);
        if (bitmap == null) {
            // A missing thumbnail is reported as an IOException, so the caller sees a failed
            // stream instead of a null one.
            throw new IOException("no thumbnail for " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole encoded image is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
