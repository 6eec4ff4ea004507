/*
 * Click callback for a button inside a list row, passing an id and optional extra strings.
 */
package com.letv.cloud.disk.listener;

/**
 * 列表项中按钮的点击回调: 条目ID和附加参数
 */
public interface ViewOnClickListener {

    void onClickCallBack(String id, String... params);
}
