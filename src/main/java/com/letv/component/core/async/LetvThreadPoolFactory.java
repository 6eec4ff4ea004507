/*
 * Builds LetvBaseThreadPool instances from ThreadPoolOptions, falling back to a single-thread,
 * normal-priority default when no options are given.
 */
package com.letv.component.core.async;

public class LetvThreadPoolFactory {

	private static final ThreadPoolOptions defaultOptions = new ThreadPoolOptions();

	/**
	 * 初始化默认选项
	 */
	static {
		// 为该线程池中的线程设置默认优先级
		defaultOptions.priority = Thread.NORM_PRIORITY;
		// 线程池大小（最多同时开启的线程数）
		defaultOptions.size = 1;
		defaultOptions.waitPeriod = 100;
		defaultOptions.isReplayFailTask = false;
	}

	/**
	 * 创建线程池
	 */
	public static LetvBaseThreadPool create(ThreadPoolOptions options) {
		return initialize(options);
	}

	/**
	 * 线程池初始化
	 */
	private static LetvBaseThreadPool initialize(ThreadPoolOptions options) {
		// Every call made with null passes the same static defaultOptions object to its new pool.
		options = (options == null) ? defaultOptions : options;
		LetvBaseThreadPool threadPool = new LetvBaseThreadPool(options);
		return threadPool;
	}


}
