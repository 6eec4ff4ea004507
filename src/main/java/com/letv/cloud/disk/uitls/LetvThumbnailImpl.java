/*
 * Supplies thumbnails to the image loader: paths that FileCategoryHelper classifies as pictures go
 * to getImageThumbnail with 200 and 200, and every other path goes to getThumbnailBitmap.
 */
package com.letv.cloud.disk.uitls;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.LetvThumbnailUtil;

public class LetvThumbnailImpl implements LetvThumbnailUtil {

    @Override
    public Bitmap getThumbnailBitmap(String filePath) {
        if (FileCategoryHelper.FileCategory.PIC == FileCategoryHelper.getCategoryFromPath(filePath)){
            return LetvThumbnailUtils.getImageThumbnail(filePath, 200, 200);
        }
        return LetvThumbnailUtils.getThumbnailBitmap(filePath);

    }

}
