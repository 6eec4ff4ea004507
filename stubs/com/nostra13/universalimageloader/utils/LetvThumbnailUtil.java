// Stand-in for the LeTV fork of Universal Image Loader (com.nostra13.universalimageloader.utils), not
// served: the fork's hook through which the app (com.letv.cloud.disk.uitls.LetvThumbnailImpl) makes
// thumbnails of local pictures and videos.
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;

public interface LetvThumbnailUtil {

    /** A thumbnail of the local file at filePath, or null when none can be made. */
    Bitmap getThumbnailBitmap(String filePath);
}
