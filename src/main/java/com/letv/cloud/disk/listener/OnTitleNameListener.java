/*
 * Callbacks between the home title bar and its child pages, left entirely to implementers.
 */
package com.letv.cloud.disk.listener;

/**
 * 主页标题栏与子页面之间的回调
 */
public interface OnTitleNameListener {

    void onArticleSelected(String flag);

    void titleSave(String titleName, boolean flag);

    void upOrDownMyHintRed();
}
