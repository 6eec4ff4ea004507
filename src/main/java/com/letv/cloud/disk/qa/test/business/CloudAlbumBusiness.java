/*
 * Actions on the cloud album screen: clearing it through management mode, choosing which folders
 * feed it, pulling down to refresh and asserting how many photos the grid shows.
 */
package com.letv.cloud.disk.qa.test.business;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

import junit.framework.Assert;

public class CloudAlbumBusiness extends BaseBusiness {

	public CloudAlbumBusiness(Solo solo) {
		super(solo);
	}
	
	public void clearAlbum(){
		if (!waitForText("这里还没有照片", 1, SLEEP * 2)) {
			clickOnView(0, R.id.right_img, "管理按钮", SLEEP);
			clickOnText(0, "取消全选", SLEEP);
			clickOnText(0, "完成", SLEEP);
		}
	}
	
	/**
	 * Each given name is clicked as text once, in order, and with no arguments the management mode
	 * is only opened and closed.
	 */
	public void selectFolderToAlbum(String ... folder){
		clickOnText(0, "管理", SLEEP);
		for (String str : folder) {
			clickOnText(0, str, SLEEP/2);
		}
		clickOnText(0, "完成", SLEEP);
	}
	
	public void scrollDownToUpdate(){
		int[] xy=new int[2];
		View view = getViewById(R.id.fragment_container);
		view.getLocationOnScreen(xy);
		
		int y= xy[1];
		
		int fragmentContainerWith = view.getWidth();
		int fragmentContainerHeight = view.getHeight();
		
		int xFrom = (int)(fragmentContainerWith/2);
		int xTo = (int)(fragmentContainerWith/2);
		// The drag runs from 40% to 90% down the container, measured from its top on screen, so a
		// top of 200 and a height of 1000 give a downward pull from y 600 to y 1100.
		int yFrom = y + (int)(fragmentContainerHeight*0.4);
		int yTo = y + (int)(fragmentContainerHeight*0.9);
		
		drag(0, xFrom, xTo, yFrom, yTo, 80, SLEEP*3);
	}
	
    public void checkPicCount(int expectCount){
    	GridView gridView = (GridView)getViewById(R.id.gv_fragmet_album);
    	int picCount = 0;
		for(int i = 0; i < gridView.getChildCount(); i++){
			// Only RelativeLayout children count, and getChildCount covers just the rows currently
			// laid out, not the whole adapter.
			if(gridView.getChildAt(i) instanceof RelativeLayout) {
				picCount++;
			}
		}
    	Assert.assertTrue("实际照片数量：" + picCount, expectCount == picCount);
	}

}
