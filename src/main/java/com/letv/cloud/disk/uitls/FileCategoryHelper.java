/*
 * Maps a file path or extension to a FileCategory. It first checks whether the path is an existing
 * directory, and otherwise looks up the lower-cased extension in fixed sets of known extensions.
 * Neither method returns ALL or FAV; results are limited to DIR, the six type categories and
 * OTHER.
 */
package com.letv.cloud.disk.uitls;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 文件分类. 分类名与服务端的 category 一致 (DIR, PIC, MOV, MUS, DOC, APP, ZIP),
 * ALL 与 FAV 是列表的筛选项.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        ALL, FAV, DIR, PIC, MOV, MUS, DOC, APP, ZIP, OTHER
    }

    private static final Set<String> PIC_EXTS = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> MOV_EXTS = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "3gpp", "avi", "rm", "rmvb", "mkv", "mov", "wmv", "flv", "f4v",
            "mpg", "mpeg", "m4v", "ts", "asf", "webm"));
    private static final Set<String> MUS_EXTS = new HashSet<String>(Arrays.asList(
            "mp3", "wav", "wma", "aac", "amr", "m4a", "ogg", "flac", "ape", "mid", "midi"));
    private static final Set<String> DOC_EXTS = new HashSet<String>(Arrays.asList(
            "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "rtf",
            "htm", "html", "xml", "csv", "epub", "chm"));
    private static final Set<String> APP_EXTS = new HashSet<String>(Arrays.asList("apk"));
    private static final Set<String> ZIP_EXTS = new HashSet<String>(Arrays.asList(
            "zip", "rar", "7z", "tar", "gz", "bz2", "iso"));

    /**
     * 由路径(或文件名)得到分类, 已存在的目录为 DIR
     */
    public static FileCategory getCategoryFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return FileCategory.OTHER;
        }
        // This checks the real file system, so a name that happens to match an existing directory,
        // relative to the process's working directory, also yields DIR.
        if (new File(path).isDirectory()) {
            return FileCategory.DIR;
        }
        return getCategoryFromExt(Tools.getExtFromFilename(path));
    }

    static FileCategory getCategoryFromExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return FileCategory.OTHER;
        }
        // Locale.US keeps case mapping the same on every device: under a Turkish locale "GIF"
        // would lower-case to a dotless "gıf" and miss PIC_EXTS.
        ext = ext.toLowerCase(Locale.US);
        // The sets share no extension, so the order of these checks does not change the result.
        // For example, "MKV" becomes "mkv" and returns MOV, while "exe" falls through to OTHER.
        if (PIC_EXTS.contains(ext)) {
            return FileCategory.PIC;
        } else if (MOV_EXTS.contains(ext)) {
            return FileCategory.MOV;
        } else if (MUS_EXTS.contains(ext)) {
            return FileCategory.MUS;
        } else if (DOC_EXTS.contains(ext)) {
            return FileCategory.DOC;
        } else if (APP_EXTS.contains(ext)) {
            return FileCategory.APP;
        } else if (ZIP_EXTS.contains(ext)) {
            return FileCategory.ZIP;
        }
        return FileCategory.OTHER;
    }
}
