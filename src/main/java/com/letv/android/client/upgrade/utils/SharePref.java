/*
 * Stores the silent-install flag in a private preferences file named "upgrade_setting", reached
 * through a lazily created singleton. The first call to getSharedPref caches the preferences
 * object, and both the setter and the getter go through that cached object.
 */
package com.letv.android.client.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences设置
 */
public class SharePref {

    private static final String UPGRADE = "upgrade_setting";
    private SharedPreferences sharedPref;
    private static SharePref sp;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharePref getInstance() {
        if (sp == null) {
            sp = new SharePref();
        }
        return sp;
    }

    public SharedPreferences getSharedPref(Context context) {
        // Only the first call uses its context; later calls return the cached object and ignore
        // the argument, so a null context fails only on that first call.
        if (sharedPref == null) {
            if (context == null)
                throw new RuntimeException("sharePref初始化异常，context为null");
            sharedPref = context.getSharedPreferences(UPGRADE, Context.MODE_PRIVATE);
        }
        return sharedPref;
    }

    /**
     * 设置是否静默安装
     * @param context 用来获取Preference
     * @param pref pref的Key
     * @param isSilentInstall 是否静默安装
     */
    public void setSlientInstall(Context context, String pref, boolean isSilentInstall) {
        SharedPreferences sharePref = this.getSharedPref(context);
        SharedPreferences.Editor edit = sharePref.edit();
        edit.putBoolean(pref, isSilentInstall);
        // commit writes the value synchronously before returning.
        edit.commit();

    }

    /**
     * 是否是静默安装
     * @param context context
     * @param key key
     * @return 是否静默安装
     */
	public boolean getIsSilentInstall(Context context, String key) {
		SharedPreferences sharePref = this.getSharedPref(context);
		// A key that was never set reads as false.
		boolean is = sharePref.getBoolean(key, false);
		return is;
	}
}
