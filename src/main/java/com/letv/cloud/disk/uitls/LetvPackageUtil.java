/*
 * Checks whether an app with the given package name is installed by asking PackageManager for its
 * package info; a NameNotFoundException means it is absent.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装检查
 */
public class LetvPackageUtil {

    /**
     * 手机上是否安装了指定包名的应用
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
