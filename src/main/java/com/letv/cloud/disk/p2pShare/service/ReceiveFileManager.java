/*
 * Keeps one shared instance holding a list of ReceiveFileObserver callbacks and forwards each
 * received share item to all of them in registration order. Callers register and remove observers,
 * and the push receiver calls notifyAllObservers after saving a new item. The observer list is
 * created together with the instance inside getInstance, so it exists only once getInstance has
 * run, and every method that touches it is an instance method. initData wipes both share tables
 * and refills them with fixed rows built partly from the logged-in user's details.
 */
package com.letv.cloud.disk.p2pShare.service;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.letv.cloud.disk.uitls.LoginUtils;

import java.util.ArrayList;

/**
 * 手机与手机之间接收P2P文件管理
 * 
 * 
 */
public class ReceiveFileManager {

	/**
	 * 管理文件的变动
	 */
	private static ArrayList<ReceiveFileObserver> mReceiveFileList;

	/**
	 * 单例实例
	 */
	private static ReceiveFileManager mReceiveFileManager = null;

	private ReceiveFileManager() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance and a separate list;
	 * registering, removing and notifying are not synchronized.
	 */
	public static synchronized ReceiveFileManager getInstance() {
		if (mReceiveFileManager == null) {
			mReceiveFileManager = new ReceiveFileManager();
			mReceiveFileList = new ArrayList<ReceiveFileObserver>();
		}
		return mReceiveFileManager;
	}

	/**
	 * 通知文件的变动
	 */

	public void notifyAllObservers(ShareFileItem mShareFileItem) {
		// Observers run on the caller's thread in the order they were added; an observer that
		// registers or removes one from inside receiveFile changes the ArrayList mid-iteration and
		// triggers a ConcurrentModificationException.
		for (ReceiveFileObserver mReceiveFileObserver : mReceiveFileList) {
			mReceiveFileObserver.receiveFile(mShareFileItem);
		}
	}

	public void initData() {
		// Both tables are emptied first, so a repeated call yields the same set of rows instead of
		// adding to it: 90 item rows from six loops of 15, plus 3 user rows.
		DiskApplication.getInstance().getShareDao().deleteAll();
		DiskApplication.getInstance().getShareUserDao().deleteAll();
		// In this batch the logged-in user is the receiver (the t_ fields) and a fixed counterpart
		// is the sender.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp = new ShareFileItem();
			temp.setF_uid("24534917");
			temp.setF_head("http://img.example/avatar/user1.jpg");
			temp.setF_name("李四");
			temp.setT_uid(LoginUtils.getInstance().getUID());
			temp.setT_name(LoginUtils.getInstance().getUserName());
			temp.setT_head(LoginUtils.getInstance().getHeadUrl());
			// s_code runs "s00" to "s014", and total holds the loop index as text.
			temp.setS_code("s0" + i);
			temp.setSummary("天龙八部第" + i + "集");
			temp.setSelect_num("1");
			temp.setTotal(i + "");
			// The first three rows get statuses 0, 1 and 2 from i, and every later row gets 1; for
			// example i = 0 gives 0 and "0", while i = 7 gives 1 and "1".
			if (i <= 2) {
				temp.setR_status(i);
			} else {
				temp.setR_status(1);
			}
			if (i <= 2) {
				temp.setI_status(i + "");
			} else {
				temp.setI_status("1");
			}
			temp.setType(1);
			temp.setCtime(System.currentTimeMillis());
			// The uid column receives the SSO token, not the user id, and it is the same in every
			// row.
			temp.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp);
		}
		// This batch mirrors the previous one: the logged-in user is the sender to the same
		// counterpart.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp = new ShareFileItem();
			temp.setF_uid(LoginUtils.getInstance().getUID());
			temp.setF_head(LoginUtils.getInstance().getHeadUrl());
			temp.setF_name(LoginUtils.getInstance().getUserName());
			temp.setT_uid("24534917");
			temp.setT_name("李四");
			temp.setT_head("http://img.example/avatar/user1.jpg");
			temp.setS_code("s0" + i);
			temp.setSummary("鹿鼎记第" + i + "集");
			temp.setSelect_num("1");
			temp.setTotal(i + "");
			if (i <= 2) {
				temp.setR_status(i);
			} else {
				temp.setR_status(1);
			}
			if (i <= 2) {
				temp.setI_status(i + "");
			} else {
				temp.setI_status("1");
			}
			temp.setType(1);
			temp.setCtime(System.currentTimeMillis());
			temp.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp);
		}
		// One conversation row per counterpart; its values match the last item of a batch (i = 14
		// gives s_code "s014" and total "14"), with new_count set to 9.
		ShareFileUser tempUser = new ShareFileUser();
		tempUser.setT_uid(LoginUtils.getInstance().getUID());
		tempUser.setT_head(LoginUtils.getInstance().getHeadUrl());
		tempUser.setT_name(LoginUtils.getInstance().getUserName());
		tempUser.setF_uid("24534917");
		tempUser.setF_name("李四");
		tempUser.setF_head("http://img.example/avatar/user1.jpg");
		tempUser.setS_code("s014");
		tempUser.setSummary("鹿鼎记第14集");
		tempUser.setSelect_num("1");
		tempUser.setTotal("14");
		tempUser.setR_status(1);
		tempUser.setI_status("1");
		tempUser.setNew_count(9);
		tempUser.setType(1);
		tempUser.setCtime(System.currentTimeMillis());
		tempUser.setUid(LoginUtils.getInstance().getSSoTk());
		DiskApplication.getInstance().getShareUserDao().insert(tempUser);
		// Items sent by the logged-in user to a second counterpart.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp1 = new ShareFileItem();
			temp1.setF_uid(LoginUtils.getInstance().getUID());
			temp1.setF_head(LoginUtils.getInstance().getHeadUrl());
			temp1.setF_name(LoginUtils.getInstance().getUserName());
			temp1.setT_uid("24535761");
			temp1.setT_name("王五");
			temp1.setT_head("http://img.example/avatar/user2.png");
			temp1.setS_code("s0" + i);
			temp1.setSummary("笑傲江湖第" + i + "集");
			temp1.setSelect_num("1");
			temp1.setTotal(i + "");
			if (i <= 2) {
				temp1.setR_status(i);
			} else {
				temp1.setR_status(1);
			}
			if (i <= 2) {
				temp1.setI_status(i + "");
			} else {
				temp1.setI_status("1");
			}
			temp1.setType(1);
			temp1.setCtime(System.currentTimeMillis());
			temp1.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp1);
		}
		// Items received from that second counterpart.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp = new ShareFileItem();
			temp.setT_uid(LoginUtils.getInstance().getUID());
			temp.setT_head(LoginUtils.getInstance().getHeadUrl());
			temp.setT_name(LoginUtils.getInstance().getUserName());
			temp.setF_uid("24535761");
			temp.setF_name("王五");
			temp.setF_head("http://img.example/avatar/user2.png");
			temp.setS_code("s0" + i);
			temp.setSummary("鹿鼎记第" + i + "集");
			temp.setSelect_num("1");
			temp.setTotal(i + "");
			if (i <= 2) {
				temp.setR_status(i);
			} else {
				temp.setR_status(1);
			}
			if (i <= 2) {
				temp.setI_status(i + "");
			} else {
				temp.setI_status("1");
			}
			temp.setType(1);
			temp.setCtime(System.currentTimeMillis());
			temp.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp);
		}
		// Conversation row for the second counterpart, with new_count 10.
		ShareFileUser temp2 = new ShareFileUser();
		temp2.setT_uid(LoginUtils.getInstance().getUID());
		temp2.setT_head(LoginUtils.getInstance().getHeadUrl());
		temp2.setT_name(LoginUtils.getInstance().getUserName());
		temp2.setF_uid("24535761");
		temp2.setF_name("王五");
		temp2.setF_head("http://img.example/avatar/user2.png");
		temp2.setS_code("s014");
		temp2.setSummary("鹿鼎记第14集");
		temp2.setSelect_num("1");
		temp2.setTotal("14");
		temp2.setR_status(1);
		temp2.setI_status("1");
		temp2.setNew_count(10);
		temp2.setType(1);
		temp2.setCtime(System.currentTimeMillis());
		temp2.setUid(LoginUtils.getInstance().getSSoTk());
		DiskApplication.getInstance().getShareUserDao().insert(temp2);
		// Items received from a third counterpart.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp3 = new ShareFileItem();
			temp3.setT_uid(LoginUtils.getInstance().getUID());
			temp3.setT_head(LoginUtils.getInstance().getHeadUrl());
			temp3.setT_name(LoginUtils.getInstance().getUserName());
			temp3.setF_uid("30537517");
			temp3.setF_name("赵六");
			temp3.setF_head("http://img.example/avatar/user3.jpg");
			temp3.setS_code("s0" + i);
			temp3.setSummary("雪山飞狐第" + i + "集");
			temp3.setSelect_num("1");
			temp3.setTotal(i + "");
			if (i <= 2) {
				temp3.setR_status(i);
			} else {
				temp3.setR_status(1);
			}
			if (i <= 2) {
				temp3.setI_status(i + "");
			} else {
				temp3.setI_status("1");
			}
			temp3.setType(1);
			temp3.setCtime(System.currentTimeMillis());
			temp3.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp3);
		}
		// Items sent by the logged-in user to the third counterpart.
		for (int i = 0; i < 15; i++) {
			ShareFileItem temp4 = new ShareFileItem();
			temp4.setF_uid(LoginUtils.getInstance().getUID());
			temp4.setF_head(LoginUtils.getInstance().getHeadUrl());
			temp4.setF_name(LoginUtils.getInstance().getUserName());
			temp4.setT_uid("30537517");
			temp4.setT_name("赵六");
			temp4.setT_head("http://img.example/avatar/user3.jpg");
			temp4.setS_code("s0" + i);
			temp4.setSummary("雪山飞狐第" + i + "集");
			temp4.setSelect_num("1");
			temp4.setTotal(i + "");
			if (i <= 2) {
				temp4.setR_status(i);
			} else {
				temp4.setR_status(1);
			}
			if (i <= 2) {
				temp4.setI_status(i + "");
			} else {
				temp4.setI_status("1");
			}
			temp4.setType(1);
			temp4.setCtime(System.currentTimeMillis());
			temp4.setUid(LoginUtils.getInstance().getSSoTk());
			DiskApplication.getInstance().getShareDao().insert(temp4);
		}
		// Conversation row for the third counterpart, also with new_count 10.
		ShareFileUser temp5 = new ShareFileUser();
		temp5.setT_uid(LoginUtils.getInstance().getUID());
		temp5.setT_head(LoginUtils.getInstance().getHeadUrl());
		temp5.setT_name(LoginUtils.getInstance().getUserName());
		temp5.setF_uid("30537517");
		temp5.setF_name("赵六");
		temp5.setF_head("http://img.example/avatar/user3.jpg");
		temp5.setS_code("s014");
		temp5.setSummary("雪山飞狐第14集");
		temp5.setSelect_num("1");
		temp5.setTotal("14");
		temp5.setNew_count(10);
		temp5.setType(1);
		temp5.setCtime(System.currentTimeMillis());
		temp5.setUid(LoginUtils.getInstance().getSSoTk());
		DiskApplication.getInstance().getShareUserDao().insert(temp5);
	}

	/**
	 * Duplicates are not filtered, so an observer registered twice is called twice for each item.
	 */
	public void registerFileObserver(ReceiveFileObserver mReceiveFileObserver) {
		mReceiveFileList.add(mReceiveFileObserver);
	}

	/**
	 * ArrayList.remove matches by equals and drops only the first occurrence; removing an observer
	 * that was never registered does nothing.
	 */
	public void removeFileObserver(ReceiveFileObserver mReceiveFileObserver) {
		mReceiveFileList.remove(mReceiveFileObserver);
	}
}
