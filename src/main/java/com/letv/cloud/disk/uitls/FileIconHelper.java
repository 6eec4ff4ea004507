/*
 * Picks the icon for a file row in a list. A category is worked out from a type string or a
 * FileItem and mapped to a drawable. Local videos are the exception: they get a thumbnail loaded
 * through Universal Image Loader, with the video placeholder as fallback.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * 文件类型图标
 */
public class FileIconHelper {

    private DisplayImageOptions mVideoOptions;

    public FileIconHelper(Context context) {
        // These options keep thumbnails in memory only, not on disk.
        mVideoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_video_default)
                .showImageForEmptyUri(R.drawable.img_video_default).showImageOnFail(R.drawable.img_video_default)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * @param type 分类名 (如 "MUS") 或文件扩展名 (如 "mp3")
     */
    public void setIcon(String type, ImageView imageView) {
        // Example: "MUS" matches the enum name directly, while "mp3" is not a name, so it goes
        // through the extension sets and also gives MUS.
        imageView.setImageResource(getIconRes(toCategory(type)));
    }

    /**
     * 本地文件的图标, 本地视频显示缩略图
     */
    public void setIcon(FileItem item, ImageView imageView) {
        FileCategoryHelper.FileCategory category = item.isDir() ? FileCategoryHelper.FileCategory.DIR
                : toCategory(item.getMediaType());
        // When the media type gives nothing specific, the name is tried next, which also checks
        // whether it is an existing directory.
        if (category == FileCategoryHelper.FileCategory.OTHER && !TextUtils.isEmpty(item.getName())) {
            category = FileCategoryHelper.getCategoryFromPath(item.getName());
        }
        if (category == FileCategoryHelper.FileCategory.MOV && item.getNativeFile() == 1
                && !TextUtils.isEmpty(item.getPath())) {
            ImageLoader.getInstance().displayImage(LetvThumbnailDownloader.SCHEME + item.getPath(),
                    imageView, mVideoOptions);
            return;
        }
        // Cancelling any pending load first stops a thumbnail requested earlier for a reused view
        // from replacing the static icon when it finishes.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(getIconRes(category));
    }

    private static FileCategoryHelper.FileCategory toCategory(String type) {
        if (TextUtils.isEmpty(type)) {
            return FileCategoryHelper.FileCategory.OTHER;
        }
        try {
            // Names are upper-cased with Locale.US, so "all" or "fav" also resolve to enum
            // constants, and both fall to the default file icon.
            return FileCategoryHelper.FileCategory.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return FileCategoryHelper.getCategoryFromExt(type);
        }
    }

    private static int getIconRes(FileCategoryHelper.FileCategory category) {
        // DOC, OTHER, ALL and FAV have no case of their own and share the generic file icon.
        switch (category) {
            case DIR:
                return R.drawable.mycloud_list_folder;
            case PIC:
                return R.drawable.img_default;
            case MOV:
                return R.drawable.img_video_default;
            case MUS:
                return R.drawable.mycloud_list_audio;
            case APP:
                return R.drawable.mycloud_list_app;
            case ZIP:
                return R.drawable.mycloud_list_zip;
            default:
                return R.drawable.mycloud_list_file;
        }
    }
}
