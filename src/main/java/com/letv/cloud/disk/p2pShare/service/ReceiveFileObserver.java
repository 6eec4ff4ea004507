package com.letv.cloud.disk.p2pShare.service;

import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;

/**
 * P2P接收文件的观察者
 * 
 * 
 */
public interface ReceiveFileObserver {
	/**
	 * 接收文件
	 */
	public void receiveFile(ShareFileItem mReceiveFileController);
}
