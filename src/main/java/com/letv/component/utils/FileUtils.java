/*
 * Static helpers that read a whole file, and that size or delete a file or a directory tree by
 * recursion.
 */
package com.letv.component.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 读取文件内容为字符串, 读取失败返回 null
     */
    public static String readFile(File file) {
        // A missing path or a directory gives null rather than an exception.
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            // The bytes are decoded with the platform default charset.
            return new String(getBytesFromFile(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取文件的全部字节
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer starts at the file length, or 32 bytes if that is larger, and still grows
            // if the file is longer when read.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws; the IOException still reaches the
            // caller.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * 文件或目录(递归)的大小
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
            if (children != null) {
                for (File child : children) {
                    size += getFileSize(child);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * 删除文件或目录(递归)
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; the false
        // result of delete is ignored.
        file.delete();
    }
}
