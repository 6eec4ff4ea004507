/*
 * Three-step HTTP task contract: a pre-check, background work returning a LetvDataHull, then
 * delivery of the result.
 */
package com.letv.component.core.async;

import com.letv.component.core.http.bean.LetvDataHull;

public interface LetvHttpAsyncTaskInterface {

    public abstract boolean onPreExecute();

    public abstract LetvDataHull doInBackground();

    public abstract void onPostExecute(Object data);

}
