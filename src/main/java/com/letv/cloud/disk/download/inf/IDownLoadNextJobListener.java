/*
 * Declares a single callback, getDownLoadNextJob, which takes no arguments and returns nothing.
 */
package com.letv.cloud.disk.download.inf;

public interface IDownLoadNextJobListener {
	public abstract void getDownLoadNextJob();

}
