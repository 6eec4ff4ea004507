/*
 * Clears the share history when its list view appears within SLEEP*3 and has rows, by entering
 * management, selecting all, cancelling sharing and confirming.
 */
package com.letv.cloud.disk.qa.test.business;

import android.widget.ListView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class ShareBusiness extends BaseBusiness {

	public ShareBusiness(Solo solo) {
		super(solo);
	}
	
	public void clearShareHistory(){
		if (waitForView(R.id.share_browse_list, 1, SLEEP*3)) {
			ListView listView = (ListView)getViewById(R.id.share_browse_list);
			int childCount = listView.getChildCount();
			if (childCount != 0) {
				clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
				clickOnView(0, R.id.left_txt, "全选按钮", SLEEP);
				clickOnText(0, "取消分享", SLEEP);
				// Confirms with button index 1, then waits up to SLEEP*5 for the progress bar to
				// go.
				clickOnButton(0, 1, SLEEP);
				waitViewUntilGone(R.id.progressbar, 1, SLEEP*5);
			}
		}
		
	}

}
