/*
 * Returns a thumbnail bitmap for a video file path: the native thumbnail library builds it when
 * both native checks pass, and the system-based utility builds it otherwise.
 */
package com.letv.android.sdk.bean;

import android.graphics.Bitmap;

import com.letv.android.sdk.play.utils.LetvThumbnailUtils;
import com.media.NativeInfos;
import com.media.NativeThumbnail;

public class LetvThumbnailImpl {
	
	public Bitmap getThumbnailBitmap(String filePath){
		Bitmap lBitmap = null;
		if(NativeInfos.getSupportLevel() != 0 && NativeInfos.ifSupportVfpOrNeon()){
			// 调用本地库取截图，截取平台取出第10秒的截图，参数分别为缩微图的宽，高以及时间
			NativeThumbnail nativeThumbnail = new NativeThumbnail(filePath);
			
			lBitmap = nativeThumbnail.getVideoThumbnail(96, 96, 10);
		}else{
			// 调用系统接口进行截图
			lBitmap = LetvThumbnailUtils.getThumbnailBitmap(filePath);
		}
		// Whichever branch ran, its result is returned as is, with no null check.
		return lBitmap;
	}
	
	
	
}
