/*
 * Navigation helpers for the bottom tabs and the cloud disk home entries, where each entry click
 * is followed by waitViewUntilGone on the progress bar for up to SLEEP*2.
 */
package com.letv.cloud.disk.qa.test.business;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class MyCloudDiskBusiness extends BaseBusiness {

	public MyCloudDiskBusiness(Solo solo) {
		super(solo);
	}
	
	//底部导航栏
    public void clickMyCloudTab(){
		// The three tabs share one view id and are told apart by the index argument: 0, 1 or 2.
		clickOnView(0, R.id.imageView_tabspec, 0, "个人云按钮", SLEEP);
	}
    
    public void clickP2PShareTab(){
		clickOnView(0, R.id.imageView_tabspec, 1, "点对点分享按钮", SLEEP);
	}
    
    public void clickMyTab(){
		clickOnView(0, R.id.imageView_tabspec, 2, "我的按钮", SLEEP);
	}
	
	//个人云盘首页
	public void clickFile(){
		clickOnView(0, R.id.file_item, "文件", SLEEP);
		waitViewUntilGone(R.id.progressbar, 1, SLEEP*2);
	}

    public void clickCloudAlbum(){
    	clickOnView(0, R.id.ablum_item, "云相册", 0);
		waitViewUntilGone(R.id.progressbar, 1, SLEEP*2);
	}
	
	public void clickReceiveHistory(){
		clickOnView(0, R.id.receive_item, "接收记录", SLEEP);
		waitViewUntilGone(R.id.progressbar, 1, SLEEP*2);
	}
	
	public void clickBackUp(){
		clickOnView(0, R.id.backup_item, "备份", SLEEP);
		waitViewUntilGone(R.id.progressbar, 1, SLEEP*2);
	}
}
