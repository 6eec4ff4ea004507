/*
 * Same three-step contract as the HTTP variant, but the background work returns any Object.
 */
package com.letv.component.core.async;

public interface LetvSimpleAsyncTaskInterface {

    public abstract boolean onPreExecute();

    public abstract Object doInBackground();

    public abstract void onPostExecute(Object data);

}
