package com.letv.cloud.commonlibs.updownload;

import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests queue behind the running one, so a slow transfer delays every later request.
 */
public class BackupAsyncHttpClient extends AsyncHttpClient {
	
	// Single worker thread so requests run one after another
	@Override
	protected ExecutorService getDefaultThreadPool() {
		return Executors.newFixedThreadPool(1);
	}
	
	
}
