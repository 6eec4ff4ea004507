/*
 * Mutable settings holder with public fields, passed by LetvThreadPoolFactory to each new pool.
 */
package com.letv.component.core.async;

public class ThreadPoolOptions {
	public int priority;
	public int size;
	public int waitPeriod;
	public String threadPoolName = "threadPool";
	public boolean isReplayFailTask;
}
