/*
 * Links this app to the separate Letv client for login. It copies the client's logged-in user from
 * that client's content provider into shared preferences, opens the client's login screen, and
 * checks that the client is installed. On logout it wipes stored state and closes the main
 * screens. getMoreUserInfo sends a signed GET whose JSON reply a shared static listener hands to
 * LoginUtils.
 */
package com.letv.cloud.disk.uitls;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.OrangeMainActivity;
import com.letv.cloud.disk.activity.TabHostMainActivity;
import com.letv.cloud.disk.cache.ACache;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Response;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginTypeFitterUtil {
	/**
	 * With these values, isFitterCoolpad compares "test" with "letv" and returns false.
	 */
	public static final String LOGIN_TYPE = "test";
	public static final String TYPE = "letv";
	public static final String COOLPAD_FITTER_TAG = "CoolpadFitter";

	/**
	 * Reads only the first row, stores its token and uid under the preference keys that doLogout
	 * later removes, and returns the same pair as a map.
	 */
	public static Map<String, String> getUserInfo(Context context) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse("content://com.letv.android.client.provider.userinfoprovider/userinfo");
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// A missing column gives index -1, and the failing read drops into the catch, so
				// the empty map is returned.
				String userId = cursor.getString(cursor.getColumnIndex("userId"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
                Map<String, String> user  = new HashMap<String, String>();
				user.put("userId", userId);
				user.put("token", token);
				//添加保存登录信息
				SharedPreferencesHelper.getEditor().putString("mLtevSsotk",token);
				SharedPreferencesHelper.getEditor().putString("mLtevUid",userId);
				SharedPreferencesHelper.getEditor().commit();
				return user;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The empty map is immutable, so callers must not put into it. A null or empty cursor also
		// ends here.
		return Collections.emptyMap();
	}
	
	//跳转到乐视客户端登录的方法
	public static void jumpForLetvLogin(BaseActivity mAct){
		// The explicit component throws if the client is absent, so check isAppInstalled first.
		// The result returns to mAct with request code 0.
		ComponentName comp=new ComponentName("com.letv.android.client","com.letv.android.client.activity.LetvLoginActivity");
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setComponent(comp);
		intent.putExtra("back",true);
		mAct.startActivityForResult(intent, 0);
	}
	
	//判断是否安装乐视客户端的方法
	public static boolean isAppInstalled(Context context) {
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		if (pName.contains("com.letv.android.client")) {
			return true;
		}
		return false;
	}
	
	public static void doLogout(Context context) {
		SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
		// The token is removed before jobs are deleted and transfers paused; the whole preference
		// store and ACache are wiped only afterwards.
		editor.remove("mLtevSsotk");
		editor.commit();
		//退出的时候清除上传缓存的表单
		DiskApplication.getInstance().getUploadManager().getProvider().deleteALLJob();
		//暂停所有上传下载任务
		DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
		DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
		SharedPreferencesHelper.getEditor().clear();
		SharedPreferencesHelper.getEditor().commit();
		ACache.get(context).clear();
		// Each static instance may be null if that screen was never created, hence the checks.
		if (null != OrangeMainActivity.instance) {
			OrangeMainActivity.instance.finish();
		}
		if (null != TabHostMainActivity.instance) {
			TabHostMainActivity.instance.finish();
		}
		DiskApplication.getInstance().notifyCloseMe();
		if (null != BaseActivity.instance) {
			BaseActivity.instance.finish();
		}
	}
	public static boolean isFitterCoolpad(){
		return TextUtils.equals(LOGIN_TYPE, TYPE);
	}

	public static void getMoreUserInfo(final Context  context){
		// Fetches profile data only while no user name is known, adding the uid to the common
		// parameters before they are signed into the query.
		if (TextUtils.isEmpty(LoginUtils.getInstance().getUserName())){
			Map<String, String > t = LetvSign.commonParams(context);
			t.put("uid",LoginUtils.getInstance().getUID());
			String url = AppConstants.DISK_USER_INFO+"?"+LetvSign.signForParams(t,context);
			// 0 为 GET 请求
			JsonObjectRequest request = new JsonObjectRequest(0,url,null,mUserInfoListener,null);
			DiskApplication.getInstance().addToRequestQueue(request);
		}
	}
	private static Response.Listener<JSONObject> mUserInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LoginUtils.getInstance().getUserInfo(response);
		}
	};
}
