/*
 * Reports a click as too fast when it comes within 500 ms of the last accepted click.
 */
package com.letv.cloud.disk.p2pShare.page;

 class Utils {
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
