/*
 * Runs doInBackground on a pool worker and delivers the result and any progress on the main
 * thread, through a handler bound to the main looper.
 */
package com.letv.component.core.async;

import android.os.Handler;
import android.os.Looper;

/**
 * 在线程池中执行的异步任务, onPreExecute/onProgressUpdate/onPostExecute 在主线程回调
 *
 * @param <Progress> 进度类型
 * @param <Result> 结果类型
 */
public abstract class LetvAsyncTask<Progress, Result> extends LetvBaseTaskImpl {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public LetvAsyncTask() {
		super();
	}

	@Override
	public boolean run() {
		if (isCancelled()) {
			return true;
		}
		final Result result = doInBackground();
		// Cancellation is checked again on the main thread, so a task cancelled while its
		// background work ran never reaches onPostExecute.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					onPostExecute(result);
				}
			}
		});
		// Returning true reports success even for a cancelled task, so the pool's replay of failed
		// tasks never applies.
		return true;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground();

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	/**
	 * 后台线程调用, 在主线程回调 onProgressUpdate
	 */
	protected final void publishProgress(final Progress... values) {
		if (isCancelled()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}
}
