/*
 * Turns a request parameter object into an HTTP call and wraps the outcome in a LetvDataHull.
 * requestData checks the argument and its request type, then hands off to the private doGet or
 * doPost. Each builds the URL from domain, baseUrl and the encoded parameters, then calls the
 * inherited transfer method of the same name. Failures are reported through the hull's dataType
 * code rather than thrown, so callers must check that code before using sourceData.
 */
package com.letv.component.core.http.impl;

import com.letv.component.core.http.LetvHttpHandler;
import com.letv.component.core.http.LetvHttpLog;
import com.letv.component.core.http.bean.LetvDataHull;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;

/**
 * <p>
 * Description: 乐视项目参数拼装实现
 * </p>
 */

public class LetvHttpClient extends LetvHttpHandler {

	/**
	 * 按请求类型分发到 GET 或 POST 请求
	 * 
	 * @param arg
	 * @return LetvDataHull
	 */
	public LetvDataHull requestData(LetvHttpBaseParameter arg,
			Proxy proxy, int readTimeOut, int connectTimeOut,
			boolean isGzip, HashMap<String, String> headerMap,
			String enCodeingKey) {
		LetvDataHull dataHull = null;
		// A null argument makes no request and returns a hull with code 260.
		if (arg == null) {
			dataHull = new LetvDataHull();
			dataHull.dataType = 260;
			LetvHttpLog.Err("Parameter is null");
			return dataHull;
		}
		// The Type constants are inherited from LetvHttpBaseParameter.Type, and any type that is
		// neither GET nor POST yields code 261.
		if (arg.type == LetvHttpParameter.Type.GET) {
			dataHull = doGet(arg, proxy, readTimeOut, connectTimeOut,
					isGzip, headerMap, enCodeingKey);
		} else if (arg.type == LetvHttpParameter.Type.POST) {
			dataHull = doPost(arg, proxy, readTimeOut, connectTimeOut,
					isGzip, headerMap, enCodeingKey);
		} else {
			dataHull = new LetvDataHull();
			dataHull.dataType = 261;
			LetvHttpLog.Err("RequestMethod is error");
			return dataHull;
		}
		return dataHull;
	}

	private LetvDataHull doGet(LetvHttpBaseParameter arg,
			Proxy proxy, int readTimeOut, int connectTimeOut,
			boolean isGzip, HashMap<String, String> params, String enCodeingKey) {
		LetvDataHull dataHull = new LetvDataHull();
		try {
			String response = doGet(arg.domain
					+ arg.baseUrl + arg.encodeUrl().toString(),
					proxy, readTimeOut, connectTimeOut, isGzip,
					params, enCodeingKey);
			dataHull.sourceData = response;
		} catch (IOException e) {
			e.printStackTrace();
			dataHull.dataType = 258;
			LetvHttpLog.Err("connected is fail");
		}
		return dataHull;
	}

	private LetvDataHull doPost(LetvHttpBaseParameter arg,
			Proxy proxy, int readTimeOut, int connectTimeOut,
			boolean isGzip, HashMap<String, String> params, String enCodeingKey) {
		LetvDataHull dataHull = new LetvDataHull();
		try {
			// For POST the encoded string is passed as a separate body argument, and the parameter
			// object itself is passed along as well.
			String response = doPost(arg.domain
					+ arg.baseUrl, arg.encodeUrl().toString(), proxy,
					readTimeOut, connectTimeOut, isGzip, params,
					enCodeingKey,arg);
			dataHull.sourceData = response;
		} catch (IOException e) {
			e.printStackTrace();
			dataHull.dataType = 258;
			LetvHttpLog.Err("connected is fail");
		}
		return dataHull;
	}
}
