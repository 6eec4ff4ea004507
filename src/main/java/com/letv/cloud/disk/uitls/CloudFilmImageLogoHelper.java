/*
 * Shows a film's poster in an ImageView through Universal Image Loader. One options object, built
 * per helper, makes the given default image appear while loading, for an empty URL and on failure.
 * A null film gets the default image directly, and a null view is ignored.
 */
package com.letv.cloud.disk.uitls;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.letv.cloud.disk.database.CloudFileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 影片海报的显示, 没有海报或加载失败时显示默认图
 */
public class CloudFilmImageLogoHelper {

    private final int mDefaultResId;
    private final DisplayImageOptions mOptions;

    public CloudFilmImageLogoHelper(int defaultResId) {
        mDefaultResId = defaultResId;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of transparency.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setFilmLogo(CloudFileItem film, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (film == null) {
            imageView.setImageResource(mDefaultResId);
            return;
        }
        ImageLoader.getInstance().displayImage(film.getPostersUrl(), imageView, mOptions);
    }
}
