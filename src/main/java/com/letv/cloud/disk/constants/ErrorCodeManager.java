/*
 * Turns error codes returned by the cloud disk's HTTP requests into what the user sees. A caller
 * passes the current activity, the server's code and a request id. httpResponseManage sends these
 * to the handler for that request, and every handler calls systemErrorCode, which logs the user
 * out when the code is TOKEN_INVALID. Logging out clears the stored session and preferences, stops
 * transfers and backups, opens a login or guide screen and finishes the main activities. Only the
 * multi-upload handler reacts to particular codes; five other handlers show one fixed toast
 * whatever the code.
 */
package com.letv.cloud.disk.constants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.LoginActivity;
import com.letv.cloud.disk.activity.NewGuideActivity;
import com.letv.cloud.disk.activity.OrangeMainActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.backup.activity.BackupMainActivity;
import com.letv.cloud.disk.backup.controller.BackupCalendarService;
import com.letv.cloud.disk.backup.controller.BackupContactsService;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.uitls.LoginTypeFitterUtil;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.tencent.tauth.Tencent;

public class ErrorCodeManager {

	/**
	 * Codes fall into three ranges: 1000xx are general server failures, 2000xx are parameter and
	 * token problems, and 3000xx (declared further down) are file-operation failures.
	 */
	public static final int UNKNOW_ERROR = 100001;
	public static final int SYSTEM_BUSY = 100002;
	public static final int INSERT_ERROR = 100004;
	public static final int UPDATE_ERROR = 100005;
	public static final int DELETE_ERROR = 100006;
	public static final int NOPERMISSION_ERROR = 100007;
	public static final int NOPARAM_ERROR = 200001;// 缺少参数
	public static final int PARAMFORMAT_ERROR = 200002;
	public static final int PARAM_NOT_ALLOW_ERROR = 200003;// 参数不允许为空
	public static final int PLATFORM_ID_ERROR = 200004;
	public static final int TOKEN_ERROR = 200005;
	/**
	 * This is the only code that systemErrorCode acts on; it leads to a full logout.
	 */
	public static final int TOKEN_INVALID = 200006;

	/**
	 * urlId names the request that failed, from 0 (upgrade) to 23 (discover save). Any other value
	 * matches no case and is ignored, with no toast and no logout check.
	 */
	public static void httpResponseManage(Activity mContext, int errorCode,
			int urlId) {
		// For example, urlId 11 with code 300010 goes to uploadMultiUrl, which shows the
		// upload-init toast.
		switch (urlId) {
		case 0:
			upgradeUrl(mContext, errorCode);
			break;
		case 1:
			deleteIndexUrl(mContext, errorCode);
			break;
		case 2:
			deleteMultiUrl(mContext, errorCode);
			break;
		case 3:
			moveIndexUrl(mContext, errorCode);
			break;
		case 4:
			moveMultiUrl(mContext, errorCode);
			break;
		case 5:
			renameUrl(mContext, errorCode);
			break;
		case 6:
			addUrl(mContext, errorCode);
			break;
		case 7:
			listUrl(mContext, errorCode);
			break;
		case 8:
			favListUrl(mContext, errorCode);
			break;
		case 9:
			fovMarkUrl(mContext, errorCode);
			break;
		case 10:
			fovMarkMultiUrl(mContext, errorCode);
			break;
		case 11:
			uploadMultiUrl(mContext, errorCode);
			break;
		case 12:
			searchIndexUrl(mContext, errorCode);
			break;
		case 13:
			shareAddUrl(mContext, errorCode);
			break;
		case 14:
			shareListUrl(mContext, errorCode);
			break;
		case 15:
			shareDeltUrl(mContext, errorCode);
			break;
		case 16:
			shareDelMultiUrl(mContext, errorCode);
			break;
		case 17:
			shareIndexUrl(mContext, errorCode);
			break;
		case 18:
			shareSaveUrl(mContext, errorCode);
			break;
		case 19:
			downFolder(mContext, errorCode);
			break;
		case 20:
			usedSpace(mContext, errorCode);
			break;
		case 21:
			playUrl(mContext, errorCode);
			break;
		case 22:
			discover(mContext, errorCode);
			break;
		case 23:
			discoverSaveUrl(mContext, errorCode);
			break;
		}
	}

	/**
	 * Every per-request handler calls this, so an expired token is caught whatever request
	 * returned it. Any code other than TOKEN_INVALID falls through with no effect.
	 */
	public static void systemErrorCode(Activity mContext, int errorCode) {
		switch (errorCode) {
		case TOKEN_INVALID:
			doLogout(mContext);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private static void doLogout(final Activity context) {
		// The stored session value is removed and committed first, so it is gone before the slower
		// cleanup below runs.
		SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
		editor.remove("mLtevSsotk");
		editor.commit();
		ToastUtils.showShort("验证已过期，请重新登陆！");

		// Queued uploads are deleted and running transfers and backup services are stopped before
		// preferences are wiped, so none of them keeps working under the logged-out account.
		DiskApplication.getInstance().getUploadManager().getProvider()
				.deleteALLJob();
		DiskApplication.getInstance().getUpdownloadFileManager()
				.pauseAllDownloadJob();
		DiskApplication.getInstance().getUpdownloadFileManager()
				.pauseAllUploadJob();
		BackupPhotoService.getInstance().closeBackupProc();
		BackupCalendarService.getInstance().closeBackupProc();
		BackupContactsService.getInstance().closeBackupProc();
		SharedPreferencesHelper.getEditor().clear();
		SharedPreferencesHelper.getEditor().commit();
		// isShow is written back as false after the clear and committed on its own, so it survives
		// the wipe as an explicit value.
		SharedPreferencesHelper.getEditor().putBoolean("isShow", false);
		SharedPreferencesHelper.getEditor().commit();
		// 清除部分缓存数据
		ACache.get(context).clear();

		// Coolpad login builds go to the guide screen and all others to the login screen.
		// CLEAR_TOP with NEW_TASK lets the start work from any activity and drops matching
		// activities above it.
		if (LoginTypeFitterUtil.isFitterCoolpad()) {

			context.startActivity(new Intent(context, NewGuideActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK));

		} else {

			context.startActivity(new Intent(context, LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		// The main screens are held in static instance fields. Each is finished only if it exists,
		// so a logout from any screen leaves none of them open.
		if (OrangeMainActivity.instance != null) {
			OrangeMainActivity.instance.finish();
		}
		if (TabHostMainActivity.instance != null) {
			TabHostMainActivity.instance.finish();
		}
		if (BackupMainActivity.instance != null) {
			BackupMainActivity.instance.finish();
		}
		context.finish();

		// QQ login state is cleared after the screens close, so a later QQ login asks again.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mTencent.logout(context);

	}

	/** 升级接口日志错误码 */
	public static void upgradeUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件删除日志错误码 */
	public static void deleteIndexUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件批量删除日志错误码 */
	public static void deleteMultiUrl(Activity mContext, int errorCode) {
		// The toast appears for every code, TOKEN_INVALID included, so on an expired token the
		// user sees it followed by the logout toast.
		ToastUtils.showShort(R.string.delete_error1);
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件移动日志错误码 */
	public static void moveIndexUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件批量移动日志错误码 */
	public static void moveMultiUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件重名名日志错误码 */
	public static void renameUrl(Activity mContext, int errorCode) {
		ToastUtils.showShort(R.string.rename_error1);
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 新建文件夹日志错误码 */
	public static void addUrl(Activity mContext, int errorCode) {
		ToastUtils.showShort(R.string.do_new_folder_error1);
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件浏览日志错误码 */
	public static void listUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件收藏浏览日志错误码 */
	public static void favListUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件收藏操作日志错误码 */
	public static void fovMarkUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件批量收藏操作日志错误码 */
	public static void fovMarkMultiUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/**
	 * The file-operation codes, together with OPERATE_TIMEOUT from the general range, are used
	 * only by uploadMultiUrl's switch.
	 */
	public static final int OPERATE_TIMEOUT = 100003;// 操作超时
	public static final int OPERATE_NOT_PERMIT = 300005;// 路径暂不能操作，根目录、图片格式文件夹等
	public static final int OPERATE_ITEM_ERROR = 300004; // 操作目录/文件错误
	public static final int OPERATE_ERROR = 300003;// 更新目录或文件错误
	public static final int GETDATA_ERROR = 300002;// 获得数据错误
	public static final int FILE_INEXIST_ERROR = 300001;// 文件不存在，创建根目录读根目录时
	public static final int CREATE_ORIGINAL_PATH_ERROR = 300006;// 无法创建原始文件目录
	public static final int PATH_EXIST_ERROR = 300007;// 存在重名路径
	public static final int PATH_INEXIST_ERROR = 300008;// 路径不存在

	public static final int SHARE_FILE_DELETE_ERROR = 300009;// 文件被分享，无法删除
	public static final int UPLOAD_INIT_ERROR = 300010;// 文件上传初始化异常

	/** 多文件上传初始化日志错误码 */
	public static void uploadMultiUrl(Activity mContext, int errorCode) {
		// The token check runs before the branch below. A TOKEN_INVALID code is not among the
		// listed cases, so it still reaches default and shows the generic upload toast after the
		// logout.
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		case UPLOAD_INIT_ERROR:

			ToastUtils.showShort(R.string.upload_init_error1);

			break;
		// These parameter and file errors stay silent: 300007 shows nothing, while 300010 shows
		// the init toast and 100002 the generic one.
		case NOPARAM_ERROR:
		case PARAMFORMAT_ERROR:
		case PARAM_NOT_ALLOW_ERROR:

		case FILE_INEXIST_ERROR:
		case GETDATA_ERROR:
		case OPERATE_ERROR:
		case OPERATE_ITEM_ERROR:
		case OPERATE_NOT_PERMIT:
		case CREATE_ORIGINAL_PATH_ERROR:
		case PATH_EXIST_ERROR:
		case PATH_INEXIST_ERROR:
		case SHARE_FILE_DELETE_ERROR:

			break;
		default:
			ToastUtils.showShort(R.string.upload_init_error2);
		}
	}

	/** 文件搜索日志错误码 */
	public static void searchIndexUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件分享日志错误码 */
	public static void shareAddUrl(Activity mContext, int errorCode) {
		ToastUtils.showShort(R.string.share_error1);
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 获取用户的文件分享记录和文件分享记录日志错误码 */
	public static void shareListUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 删除用户的一条文件分享记录日志错误码 */
	public static void shareDeltUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 批量删除用户的文件分享记录日志错误码 */
	public static void shareDelMultiUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件外链浏览日志错误码 */
	public static void shareIndexUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件外链保存日志错误码 */
	public static void shareSaveUrl(Activity mContext, int errorCode) {
		ToastUtils.showShort(R.string.save_share_list_error);
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 文件夹打包下载日志错误码 */
	public static void downFolder(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 查询帐户使用容量日志错误码 */
	public static void usedSpace(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 获取媒体文件播放路径日志错误码 */
	public static void playUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 发现页日志错误码 */
	public static void discover(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

	/** 发现页保存日志错误码 */
	public static void discoverSaveUrl(Activity mContext, int errorCode) {
		systemErrorCode(mContext, errorCode);
		switch (errorCode) {

		}
	}

}
