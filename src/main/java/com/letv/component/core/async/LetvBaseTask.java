/*
 * Contract for a cancellable unit of work whose run reports success as a boolean.
 */
package com.letv.component.core.async;

/**
 * 异步任务接口
 */
public interface LetvBaseTask {
    public boolean run();

    public void cancel();

    public boolean isCancelled();
}
