/*
 * Empties the cloud disk file list before a test by opening it, loading every page, selecting all
 * and confirming deletion, then going back.
 */
package com.letv.cloud.disk.qa.test.business;

import android.widget.ListView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class InitializeBusiness extends BaseBusiness {

	public InitializeBusiness(Solo solo) {
		super(solo);
		
	}
	
	public void clearMyCloudDisk(){
		clickOnView(0, R.id.file_item, "文件", SLEEP);
		waitViewUntilGone(R.id.progressbar, 1, SLEEP*5);
		
		ListView listView = (ListView)getViewById(R.id.file_disk_list);
		boolean FLAG = true;
		// Deletion runs only when there are more than three laid-out rows, and the loop keeps
		// scrolling to the bottom and tapping the load-more text until waitForText no longer finds
		// it, so select-all covers every loaded item.
		if (listView.getChildCount() > 3) {
			clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
			while (listView.getChildCount() > 3 && FLAG) {
				scrollToBottom(0, SLEEP/2);
				boolean moreBtn = waitForText("查看更多", 1);
				if (moreBtn) {
					clickOnText(0, "查看更多", 0);
				}else {
					FLAG = false;
				}
			}
			clickOnView(0, R.id.left_txt, "全选", SLEEP);
			clickOnView(0, R.id.moreDeleteButton, "删除", SLEEP);
			clickOnButton(0, 1, SLEEP*3);
			waitViewUntilGone(R.id.progressbar, 1, SLEEP*5);
		}
		goBack(0, SLEEP);
		
	}

}
