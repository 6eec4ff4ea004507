/*
 * Deletes a single local file by path, leaving directories alone, and returns whether the file was
 * actually removed.
 */
package com.letv.cloud.disk.uitls;

import java.io.File;

public class FileUtil {
    /**
     * 删除本地文件，目录不删除
     */
    public static boolean delFile(String strFileName) {
        boolean flag = false;
        try {
            File myFilePath = new File(strFileName);
            if (myFilePath.isDirectory()) {
                return flag;
            }
            // A missing path also returns false, and any exception is logged and gives false.
            if (myFilePath.exists()) {
                flag = myFilePath.delete();
            }
        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
        }
        return flag;
    }
}
