package com.letv.component.core.http.impl;

/**
 * <p>
 * Description: 请求参数,请求参数,请求方法,静态常量定义
 * </p>
 */

public abstract class LetvHttpBaseParameter {

	/**
	 * URL地址
	 */
	public String domain;

	/**
	 * 请求方式
	 */
	public int type;

	/**
	 * 基地址
	 */
	public String baseUrl;

	/**
	 * url
	 */
	public String url;

	/**
	 * 请求类型定义
	 */
	public interface Type {
		/**
		 * The client compares arg.type against these codes; any other value returns a hull with
		 * dataType 261 and sends nothing.
		 */
		int POST = 0X2001;
		int GET = 0X2002;
	}

	/**
	 * 参数初始化
	 * 
	 * @param domain
	 *            请求地址
	 * @param baseUrl
	 *            基地址
	 * @param type
	 *            请求类型 POST GET
	 */
	public LetvHttpBaseParameter(String domain, String baseUrl, int type) {
		this.domain = domain;
		this.baseUrl = baseUrl;
		this.type = type;
	}

	/**
	 * 方法功能说明：编码请求参数
	 * 
	 * @return StringBuilder
	 */
	public abstract StringBuilder encodeUrl();

	/**
	 * Null means there is no prebuilt body; subclasses that build one during encodeUrl override
	 * this.
	 */
	public byte[] getHttpBodyBytes() {
		return null;
	}

}
