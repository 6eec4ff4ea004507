package com.letv.cloud.commonlibs.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers.
 */
public class FileUtils {

    /** Whether the file exists and is a plain file. */
    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /** Whether the folder exists. */
    public static boolean isFolderExist(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        File dire = new File(directoryPath);
        return dire.exists() && dire.isDirectory();
    }

    /**
     * Makes the folder of the path (the path itself when it ends with a separator, else its parent)
     * with all missing parents.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean makeFolders(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Everything before the last separator: "a/b/c.txt" gives "a/b", and "a/b/" gives "a/b". A
        // path without a separator gives "" and no folder is made.
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        // mkdirs returns false for a folder that already exists, so the existence check has to
        // come first.
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return whether nothing is left at the path
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path counts as already deleted.
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        // listFiles gives null when the folder can't be listed; the folder delete below then
        // decides the result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                // The children's results are not checked. A child left behind makes the final
                // delete fail, because a folder is only deleted when it is empty.
                deleteFile(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * Writes the content to the file, replacing what it held; makes missing folders.
     *
     * @return whether the content was written
     */
    public static boolean writeFile(String filePath, String content) {
        if (TextUtils.isEmpty(filePath) || content == null) {
            return false;
        }
        // The result is ignored: when the folder can't be made, opening the stream fails and false
        // is returned.
        makeFolders(filePath);
        Writer writer = null;
        try {
            // false truncates the file instead of appending to it. The UTF-8 charset is named so
            // the output does not depend on the platform default.
            writer = new OutputStreamWriter(new FileOutputStream(filePath, false), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    // Closing flushes the buffered text into the file.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getFolderName(String filePath) {
        int filePosi = filePath.lastIndexOf(File.separator);
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }
}
