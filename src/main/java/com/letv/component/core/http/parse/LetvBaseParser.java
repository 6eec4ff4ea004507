package com.letv.component.core.http.parse;

/**
 * <p>
 * Description: 解析基类, 保存解析类型和解析失败时的信息
 * </p>
 */

public abstract class LetvBaseParser {

	/**
	 * 用于请求和解析模块配合定义
	 */
	private int type;

	/**
	 * 解析失败时的信息
	 */
	private String message;

	public LetvBaseParser(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

}
