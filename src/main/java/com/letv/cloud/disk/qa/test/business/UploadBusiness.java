/*
 * Clears the upload manager list when its view appears within SLEEP*5 and has at least one
 * laid-out row, by selecting all in management mode and deleting.
 */
package com.letv.cloud.disk.qa.test.business;

import android.widget.ListView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class UploadBusiness extends BaseBusiness {

	public UploadBusiness(Solo solo) {
		super(solo);
	}
	
	public void clearUploadManagement(){
		if (waitForView(R.id.lv_up_load_fragment, 1, SLEEP*5)) {
			ListView listView = (ListView)getViewById(R.id.lv_up_load_fragment);
			int childCount = listView.getChildCount();
			if (childCount > 0) {
				clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
				clickOnText(0, "全选", SLEEP);
				clickOnText(0, "删除", SLEEP);
			}
		}
	}

}
