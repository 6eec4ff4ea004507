package com.letv.android.client.upgrade.utils;

import android.os.Environment;

import java.io.File;

/**
 * 升级组件常量
 */
public class AppUpgradeConstants {

    /**
     * sdcard 上安装包的默认下载目录
     */
    public static final String DOWLOAD_LOCATION = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "letv" + File.separator + "upgrade";

}
