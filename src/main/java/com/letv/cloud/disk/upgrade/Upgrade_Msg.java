/*
 * Shared constants for the upgrade flow: handler message codes posted by the check and download
 * threads, the notification ID used for download progress, and Bundle keys for progress messages.
 */
package com.letv.cloud.disk.upgrade;

/**
 * 提供更新相关的常量
 * 
 */
public interface Upgrade_Msg {

	String TAG_URL = "download_url_android";
	String TAG_VERSION = "version";
	String TAG_LIB_VERSION_V5A = "LibSoVersion_v5a";
	String TAG_LIB_URL_V5A = "LibSoUrl_v5a";
	String TAG_LIB_VERSION_V6A = "LibSoVersion_v6a";
	String TAG_LIB_URL_V6A = "LibSoUrl_v6a";
	String TAG_LIB_VERSION_V7A = "LibSoVersion_v7a";
	String TAG_LIB_URL_V7A = "LibSoUrl_v7a";


	/** apk下载失败*/
	String EXTRA_UPDATE_FAIL = "apkUpdateFail";
	
	String EXTRA_INIT_APP = "dowload_initapp";

	int LIB_CHECK_FAIL = 0x1003;

	/** 需要升级客户端*/
	int UPDATA_CLIENT = 0x7DA;
	
	/**
	 * Posted instead of UPDATA_CLIENT when force_update is 1; the facade then shows a dialog that
	 * cannot be cancelled.
	 */
	int UPDATA_CLIENT_FORCE = 0x7DF;

	/** 当前客户端是最新版*/
	int UPDATA_IS_NEWEST = 0x7DB;

	/** 获取更新信息失败*/
	int UPDATA_GET_UNDATAINFO_ERROR = 0x7DC;

	/** apk 下载安装失败*/
	int UPDATA_DL_ERROR = 0x7DD;
	
	/** 通知栏刷新显示提示相关问题*/
	int UPDATA_DL_UPDATE = 0x7DE;

	/** 版本更新提示通知栏显示的ID*/
	int NOTIFICATION_UPGRADE = 30585;
	int NOTIFICATION_OFFLINE = 26214;
	
	/**更新文件下载url */
	String KEY_APK_URL = "apkUrl";
	/**
	 * The total and current keys are written by DownloadThread and read back by the facade's
	 * UPDATA_DL_UPDATE case.
	 */
	String KEY_APK_TOTAL = "totlength";
	String KEY_APK_CURRENT = "curlength";
	String KEY_APK_VERSION = "apkVersion";
}
