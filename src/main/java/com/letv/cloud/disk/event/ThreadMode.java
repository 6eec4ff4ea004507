/*
 * Four thread choices, per their own comments, for where event handlers run.
 */
package com.letv.cloud.disk.event;

public enum ThreadMode {

    /**
     * 在事件被post的线程中被调用
     */
    PostThread,

    /**
     * 主线程
     */
    MainThread,

    /**
     * 后台线程
     */
    BackgroundThread,

    /**
     * 异步线程
     */
    Async,
}
