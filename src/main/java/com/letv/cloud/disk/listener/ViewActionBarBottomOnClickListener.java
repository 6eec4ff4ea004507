/*
 * Declares a single-method callback that receives one boolean argument when invoked.
 */
package com.letv.cloud.disk.listener;

public interface ViewActionBarBottomOnClickListener {
    void onClickActionBarBottomCallBack(boolean closeAll);
}
