/*
 * Generic row click callback, passing the row's entity and optional int extras such as its
 * position.
 */
package com.letv.cloud.disk.listener;

/**
 * 列表项的点击回调: 条目数据和附加参数(如位置)
 */
public interface ViewSerialOnClickListener<T> {

    void onClickCallBack(T entity, int... params);
}
