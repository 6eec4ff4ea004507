/*
 * Shared navigation and assertion helpers: back presses, keyword and toast checks, scrolling, and
 * a bounded return to the main view.
 */
package com.letv.cloud.disk.qa.test.business;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

import junit.framework.Assert;

public class CommonBusiness extends BaseBusiness {

	public CommonBusiness(Solo solo) {
		super(solo);
	}
	
	public void pressBackButton(){
		goBack(0, SLEEP);
	}
	
	public void checkExistOfKeyword(String content){
		checkExistOfKeyword(0, content, 0);
	}
	
	public void checkNotExistOfKeyword(String content){
		checkNotExistOfKeyword(0, content, 0);
	}
	
	public void checkExistOfToast(String toast){
		Assert.assertTrue("未找到Toast：" + toast, waitForToast(toast, SLEEP*5));
	}
	
	public void goBackToMainView(){
		int backCount = 0;
		int backMaxCount = 10;
		// Presses back at most 10 times and stops as soon as the user photo view is found within
		// SLEEP; if it never appears, the loop ends without failing.
		while (backCount < backMaxCount && !waitForView(R.id.uer_photo, 1, SLEEP)) {
			goBack(0, SLEEP/2);
			backCount ++;
		}
	}
	
	public void scrollToBottom(){
		scrollToBottom(0, SLEEP);
	}
	
	public void scrollToTop(){
		scrollToTop(0, SLEEP);
	}
	
	public void clickTopLeftBtn(){
		clickOnView(0, R.id.left_img, "左上返回按钮", 0);
	}
}
