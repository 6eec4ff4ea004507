/*
 * Holds the shared settings of the HTTP layer: a debug switch that the logger and the handler's
 * error path read, default timeouts in milliseconds, retry and redirect limits, request method
 * codes, connection state codes and multipart boundary strings.
 */
package com.letv.component.core.http;

/**
 * http通讯框架的常量类 包括 LOG TAG, 超时, 重试, 重定向次数, 代理, 请求方式, multipart边界等
 */
public class LetvHttpConstant {
	/**
	 * This is a mutable static, so setDebug changes logging for every class that reads it, from
	 * the next call on.
	 */
	public static boolean isDebug = false;

	public static void setDebug(boolean isDebug) {
		LetvHttpConstant.isDebug = isDebug;
	}

	public static final String LOG = "LetvHttp";

	public static final int WAP_PROXY_PORT = 80;

	public static final String CM_WAP_PROXY = "10.0.0.172";

	public static final String CT_WAP_PROXY = "10.0.0.200";

	/**
	 * 10 * 1000 = 10000 ms, or ten seconds; Timeout repeats the same two values.
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;

	public static final int READ_TIMEOUT = 10 * 1000;

	public static final int RETRY_COUNT = 3;
	
	public static final int REDIRECT_COUNT = 3;

	public interface Timeout {
		int CONNECT_TIMEOUT = 10 * 1000;
		int READ_TIMEOUT = 10 * 1000;
	}

	public interface Method {
		int GET = 100;
		int POST = 101;
	}

	public interface NetConnectState {
		int NET_CONNECT_FALSE = 1;
		int NET_CONNECT_SUCCEED = 2;
		int NET_CONNECT_URL_IS_NULL = 3;
	}

	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String BOUNDARY = "7cd4a6d158c";
	/**
	 * MP_BOUNDARY opens each part and END_MP_BOUNDARY, with the trailing "--", closes the body, as
	 * the multipart/form-data format requires.
	 */
	public static final String MP_BOUNDARY = "--" + BOUNDARY;
	public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

}
