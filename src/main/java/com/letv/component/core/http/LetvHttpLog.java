/*
 * Writes debug and error lines under the shared LetvHttp tag only while LetvHttpConstant.isDebug
 * is true, and prints a null message as "null".
 */
package com.letv.component.core.http;

import android.util.Log;

/**
 * http通讯框架打印日志
 */
public final class LetvHttpLog {

	public static void Log(String msg) {
		if (LetvHttpConstant.isDebug) {
			Log.d(LetvHttpConstant.LOG, msg == null ? "null" : msg);
		}
	}

	public static void Err(String msg) {
		if (LetvHttpConstant.isDebug) {
			Log.e(LetvHttpConstant.LOG, msg == null ? "null" : msg);
		}
	}

}
