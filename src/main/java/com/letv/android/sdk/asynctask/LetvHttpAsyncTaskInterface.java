/*
 * Typed HTTP task callbacks: doInBackground wraps a T in a LetvDataHull, and onPostExecute gets a
 * status code and a T.
 */
package com.letv.android.sdk.asynctask;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;

public interface LetvHttpAsyncTaskInterface<T extends LetvBaseBean> {
	
	public boolean onPreExecute();
	
	public LetvDataHull<T> doInBackground();
	
	public void onPostExecute(int statusCode, T result);

}
