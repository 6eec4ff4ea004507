/*
 * Settings helpers: dismissing the welcome auto-backup dialog, tapping a slide switch on one side,
 * and recursively deleting files under a device path.
 */
package com.letv.cloud.disk.qa.test.business;

import android.view.View;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

import java.io.File;

public class SettingsBusiness extends BaseBusiness {

	public SettingsBusiness(Solo solo) {
		super(solo);
	}

	public void closeAutoBackupInWelcom(){
		if (waitForView(R.id.common_dialog_cancel_tv, 1, SLEEP*2)) {
			clickOnView(0, R.id.common_dialog_cancel_tv, "取消按钮", SLEEP);
		}
	}
	
	/**
	 * 开关的打开/关闭
	 * @param isOpen，布尔值，开/关
	 * @param id，开关按钮的id
	 */
	private void openCloseSlideBtn(boolean isOpen, int id){
		int clickX = 0;
		int clickY = 0;
		int[] xy=new int[2];
		View btn =getViewById(id);
		btn.getLocationOnScreen(xy);
		int wth = btn.getWidth();
		int hgt = btn.getHeight();
		// The switch is tapped at its vertical middle, a quarter across for off and three quarters
		// across for on, so a switch at x 100 with width 80 is tapped at x 120 or x 160.
		if (!isOpen) {
			clickX = xy[0] + (int)(wth/4);
			clickY = xy[1] + (int)(hgt/2);
		}else {
			clickX = xy[0] + (int)(wth*3/4);
			clickY = xy[1] + (int)(hgt/2);
		}
		clickOnScreen(0, clickX, clickY, SLEEP);
	}
	
	/**
	 * 删除指定目录下的所有文件和目录
	 */
	public void deleteAllFileAndDir(String dirPath){
		File dirFile = new File(dirPath);
		// A directory is deleted only when empty, otherwise each child is visited; a deleted file
		// then recurses on its parent path, so an emptied parent is revisited.
		if (dirFile.isDirectory()) {
			String[] dirList = dirFile.list();
			if (dirList.length == 0) {
				dirFile.delete();
			}else {
				File[] subFiles = dirFile.listFiles();
				for (File f : subFiles) {
					deleteAllFileAndDir(f.getAbsolutePath());
				}
			}
		}else if (dirFile.isFile()) {
			dirFile.delete();
			File farther = new File(dirFile.getParent());
			deleteAllFileAndDir(dirFile.getParent());
		}
		
	}
	
}
