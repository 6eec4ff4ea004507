/*
 * Hands out one BackupAsyncHttpClient, built when the class loads, so every caller shares the same
 * client and its settings.
 */
package com.letv.cloud.commonlibs.updownload;

import com.loopj.android.http.AsyncHttpClient;

public class AsyncHttpClientProvider {
	private static final AsyncHttpClient CLIENT = new BackupAsyncHttpClient();

	public static AsyncHttpClient getInstance() {
		return CLIENT;
	}

	private AsyncHttpClientProvider() {

	}
}
