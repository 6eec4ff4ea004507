/*
 * Helpers for the login screen and the swipeable guide pages, driven through BaseBusiness calls on
 * the shared Solo.
 */
package com.letv.cloud.disk.qa.test.business;

import android.support.v4.view.ViewPager;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

import junit.framework.Assert;

public class AccountBusiness extends BaseBusiness {

	public AccountBusiness(Solo solo) {
		super(solo);
		
	}
	
	public void loginWithLeTvAccount(){
		// The method acts only when waitForText returns true for the login label, so a screen
		// without that text is left unchanged and nothing is asserted.
		if (waitForText("登录", 1, SLEEP * 2)) {
			hideSoftImputFromWindow(0, 0);
			enterText(0, "13900000000");
			enterText(1, "YOUR_PASSWORD");
			clickOnView(0, R.id.btn_login, "登陆", SLEEP * 3);
			Assert.assertTrue("登录失败", waitTextUntilGone("登录", 1, SLEEP * 5));
		}
	}

	public void closeGuidePage(int slideTimes){
		if (waitForView(R.id.guidePages, 1, SLEEP * 2)) {
			ViewPager viewPager = (ViewPager)getViewById(R.id.guidePages);
			int height = viewPager.getHeight();
			int width = viewPager.getWidth();
			for (int i = 0; i < slideTimes; i++) {
				// Each pass drags across the middle row from 80% to 10% of the pager width, so a
				// width of 1000 drags from x 800 to x 100.
				drag(0, width*0.8f, width*0.1f, height/2, height/2, 5, SLEEP);
			}
			clickOnView(0, R.id.btn_close_top, "引导页关闭按钮", SLEEP*2);
		}
	}
}
