/*
 * Home screen of the disk app; it takes the title, article-selection, hint and Weibo response
 * callbacks, and each of these callbacks has an empty body, so none does anything here.
 */
package com.letv.cloud.disk.activity;

import com.letv.cloud.disk.listener.OnTitleNameListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 乐视网盘主页
 */

public class LetvCloudDiskIndexActivity extends BaseActivity implements
OnTitleNameListener, IWeiboHandler.Response{
	@Override
	public void onArticleSelected(String flag) {

	}

	@Override
	public void titleSave(String titleName, boolean flag) {

	}

	@Override
	public void onResponse(BaseResponse response) {

	}

	@Override
	public void upOrDownMyHintRed() {

	}
}
