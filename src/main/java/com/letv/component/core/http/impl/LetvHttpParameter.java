package com.letv.component.core.http.impl;

import android.os.Bundle;

import java.net.URLEncoder;

/**
 * <p>
 * Description: 请求参数单独处理
 * </p>
 */

public class LetvHttpParameter extends LetvHttpBaseParameter {

	/**
	 * 请求参数
	 */
	public Bundle params;

	/**
	 * 参数初始化
	 * 
	 * @param domain
	 *            请求地址
	 * @param baseUrl
	 *            基地址
	 * @param type
	 *            请求类型 POST GET
	 * @param params
	 *            参数
	 */
	public LetvHttpParameter(String domain, String baseUrl, Bundle params,
			int type) {
		super(domain, baseUrl, type);
		this.params = params;
	}

	/**
	 * 把bundle中封装的参数进行URL编码,拼接为 key=value 形式,GET 请求以 ? 开头
	 * 
	 * @return 编码后的参数串
	 */
	@Override
	public StringBuilder encodeUrl() {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			boolean first = true;
			String value = null;
			for (String key : params.keySet()) {
				if (first) {
					// Only GET gets a leading "?"; POST gets bare key=value pairs joined by "&".
					if (type == Type.GET) {
						sb.append("?");
					}
					first = false;
				} else {
					sb.append("&");
				}
				value = params.getString(key);
				// Only values are URL-encoded, not keys; a null value is sent as "key=" with
				// nothing after it.
				if (value != null) {
					sb.append(key + "=" + URLEncoder.encode(value));
				} else {
					sb.append(key + "=");
				}
			}

		}
		return sb;
	}
}
