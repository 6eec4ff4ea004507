/*
 * Base class for tasks that all share one static thread pool, built once when the class loads;
 * cancelling marks the task and then asks that pool to remove it.
 */
package com.letv.component.core.async;

public abstract class LetvBaseTaskImpl implements LetvBaseTask {

    protected boolean isCancel = false;

    /**
     * 此处配置线程池参数
     */
    protected static LetvBaseThreadPool mThreadPool;

    public LetvBaseTaskImpl() {
    }

    static {
        // Every subclass uses these settings: three threads, one step above normal priority, a
        // 1000 wait period, and failed tasks not replayed.
        ThreadPoolOptions options = new ThreadPoolOptions();
        options.priority = Thread.NORM_PRIORITY + 1;
        options.size = 3;
        options.waitPeriod = 1000;
        options.isReplayFailTask = false;
        mThreadPool = LetvThreadPoolFactory.create(options);
    }

    @Override
    public void cancel() {
        this.isCancel = true;
        if (mThreadPool != null) {
            mThreadPool.removeTask(this);
        }
    }

    @Override
    public boolean isCancelled() {
        return this.isCancel;
    }

}
