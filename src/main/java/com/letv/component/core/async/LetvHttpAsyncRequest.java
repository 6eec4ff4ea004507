/*
 * Performs one HTTP request per execute call. The calling thread checks connectivity, then a pool
 * worker builds the parameters, fetches the answer and parses it. The outcome is posted back to
 * the main thread and turned into a TaskCallBack code. Subclasses supply only getRequestParams and
 * parseData. The params and method fields are written by one step and read by later ones, so
 * execute must run before the task reaches the pool.
 */
package com.letv.component.core.async;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.letv.component.core.http.LetvHttpConstant;
import com.letv.component.core.http.LetvHttpLog;
import com.letv.component.core.http.bean.LetvBaseBean;
import com.letv.component.core.http.bean.LetvDataHull;
import com.letv.component.core.http.impl.LetvHttpBaseParameter;
import com.letv.component.core.http.impl.LetvHttpClient;

/**
 * 异步 http 请求: 在线程池中请求并解析数据, 在主线程通过 {@link TaskCallBack} 返回结果
 */
public abstract class LetvHttpAsyncRequest extends LetvBaseTaskImpl implements LetvHttpAsyncTaskInterface {

	protected Context context;

	private TaskCallBack callback;

	private Object[] params;

	private String method;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public LetvHttpAsyncRequest(Context context, TaskCallBack callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 组装请求参数
	 */
	public abstract LetvHttpBaseParameter getRequestParams(Object... params);

	/**
	 * 解析返回数据
	 */
	public abstract LetvBaseBean parseData(String sourceData) throws Exception;

	/**
	 * 主线程调用, 发起请求
	 */
	public void execute(Object... params) {
		this.params = params;
		// With no network, the callback fires with CODE_ERROR_NETWORK_NO on the calling thread and
		// the task is never queued; before any request has run, method is still null there.
		if (onPreExecute()) {
			mThreadPool.addNewTask(this);
		}
	}

	@Override
	public boolean run() {
		if (isCancelled()) {
			// A cancelled task returns true, reporting success so that it is not replayed.
			return true;
		}
		final LetvDataHull dataHull = doInBackground();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					onPostExecute(dataHull);
				}
			}
		});
		return true;
	}

	@Override
	public boolean onPreExecute() {
		if (!isNetworkAvailable()) {
			if (callback != null) {
				callback.callback(TaskCallBack.CODE_ERROR_NETWORK_NO, method, null);
			}
			return false;
		}
		return true;
	}

	@Override
	public LetvDataHull doInBackground() {
		LetvHttpBaseParameter parameter = getRequestParams(params);
		if (parameter != null) {
			// method, which is domain plus baseUrl, is passed back as the second argument of every
			// later callback.
			method = parameter.domain + parameter.baseUrl;
		}
		LetvDataHull dataHull = new LetvHttpClient().requestData(parameter, null,
				LetvHttpConstant.READ_TIMEOUT, LetvHttpConstant.CONNECT_TIMEOUT, false, null, null);
		// Only a dataType of 0, a finished request not yet parsed, is parsed here; any other type
		// set by the client passes through unchanged.
		if (dataHull.dataType == 0) {
			try {
				dataHull.dataEntity = parseData(dataHull.sourceData);
			} catch (Exception e) {
				// A parse failure is only logged. If dataEntity is then null, the result becomes
				// DATA_CAN_NOT_PARSE and is reported as CODE_ERROR_DATA.
				LetvHttpLog.Err("parse error: " + e);
			}
			dataHull.dataType = dataHull.dataEntity != null ? LetvDataHull.DataType.DATA_IS_INTEGRITY
					: LetvDataHull.DataType.DATA_CAN_NOT_PARSE;
		}
		return dataHull;
	}

	@Override
	public void onPostExecute(Object data) {
		if (callback == null) {
			return;
		}
		LetvDataHull dataHull = (LetvDataHull) data;
		switch (dataHull.dataType) {
		case LetvDataHull.DataType.DATA_IS_INTEGRITY:
			callback.callback(TaskCallBack.CODE_OK, method, dataHull.dataEntity);
			break;
		case LetvDataHull.DataType.CONNECTION_FAIL:
			callback.callback(TaskCallBack.CODE_ERROR_NETWORK_CONNECT, method, null);
			break;
		// Every other type, such as DATA_CAN_NOT_PARSE or DATA_PARAMS_IS_NULL, hands the raw
		// sourceData to the callback.
		default:
			callback.callback(TaskCallBack.CODE_ERROR_DATA, method, dataHull.sourceData);
			break;
		}
	}

	private boolean isNetworkAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
