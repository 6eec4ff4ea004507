/*
 * Callback contract reporting a result code (0 for success, 1 to 3 for data and network errors)
 * along with a method name and data.
 */
package com.letv.component.core.async;

/**
 * 异步回调接口
 */
public interface TaskCallBack {

    public static final int CODE_OK = 0;

    public static final int CODE_ERROR_DATA = 1;

    public static final int CODE_ERROR_NETWORK_CONNECT = 2;

    public static final int CODE_ERROR_NETWORK_NO = 3;

    public void callback(int code, String method, Object dataoObject);
}
