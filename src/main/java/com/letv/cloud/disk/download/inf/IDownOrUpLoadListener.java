/*
 * Declares a single callback, getDownOrUpStatus, which takes no arguments and returns nothing.
 */
package com.letv.cloud.disk.download.inf;

public interface IDownOrUpLoadListener {
	public abstract void getDownOrUpStatus();

}
