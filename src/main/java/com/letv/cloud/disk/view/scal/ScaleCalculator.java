package com.letv.cloud.disk.view.scal;

import android.content.Context;

/**
 * 按设计尺寸缩放界面, 应用启动时初始化. 应用中没有读取缩放比例的界面, 所以无需计算和保存.
 */
public class ScaleCalculator {

    public static void init(Context context) {
    }
}
