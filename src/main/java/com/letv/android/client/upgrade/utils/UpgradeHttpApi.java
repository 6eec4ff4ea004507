/*
 * Holds the upgrade service's base URL in a mutable static field, which SET_TEST_API_DOMAIN
 * overwrites for every later read.
 */
package com.letv.android.client.upgrade.utils;

/**
 * Http升级的URL
 */
public class UpgradeHttpApi {
    public static String UPGRADE_BASE_URL = "http://api.vendor-platform.example/upgrade";
    
    public static void SET_TEST_API_DOMAIN() {
    	UPGRADE_BASE_URL = "http://test.push.vendor-platform.example/upgrade";
    }

}
