/*
 * Callbacks for the save, report, play and like buttons on a detail page.
 */
package com.letv.cloud.disk.listener;

/**
 * 影片详情页按钮的回调
 */
public interface ViewSaveOnClickListener {

    void onClickSaveCallBack(String playFlag);

    void onClickReportCallBack();

    void onClickPlayCallBack();

    void onClickLike();
}
