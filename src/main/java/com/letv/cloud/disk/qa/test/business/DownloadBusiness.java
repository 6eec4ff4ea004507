/*
 * Helpers for the download manager list: clearing it, opening an item, and asserting the heading
 * that counts completed downloads.
 */
package com.letv.cloud.disk.qa.test.business;

import android.widget.ListView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class DownloadBusiness extends BaseBusiness {

	public DownloadBusiness(Solo solo) {
		super(solo);
	}
	
	public void clearDownloadManagement(){
		ListView listView = (ListView)getViewById(R.id.id_down_load_listview_ok);
		int childCount = listView.getChildCount();
		// getChildCount counts only laid-out rows, so zero skips management mode entirely.
		if (childCount != 0) {
			clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
			clickOnText(0, "全选", SLEEP);
			clickOnText(0, "删除", SLEEP);
		}
	}
	
	public void clickSpecificItemInMyCloud(String content){
		clickOnText(0, content, 1, SLEEP*2);
	}
	
	public void checkExistOfDownloaded(int counts){
		// For counts of 3, the expected text is 下载完成(3).
		checkExistOfKeyword(0, "下载完成(" + counts + ")", 0);
	}
}
