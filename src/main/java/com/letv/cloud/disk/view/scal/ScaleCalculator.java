package com.letv.cloud.disk.view.scal;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the ratio of the screen to the size the app's layouts were designed for
 * (720 x 1280 px), measured once when the app starts.
 */
public class ScaleCalculator {

    private static final float DESIGN_WIDTH = 720f;
    private static final float DESIGN_HEIGHT = 1280f;

    private static float sScaleWidth = 1f;
    private static float sScaleHeight = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        if (width > 0 && height > 0) {
            sScaleWidth = width / DESIGN_WIDTH;
            sScaleHeight = height / DESIGN_HEIGHT;
        }
    }
}
