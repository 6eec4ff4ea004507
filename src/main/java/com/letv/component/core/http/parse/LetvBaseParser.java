/*
 * Base for parsers that keeps one failure message, set by subclasses and read by callers; the
 * constructor does not keep its type argument.
 */
package com.letv.component.core.http.parse;

/**
 * <p>
 * Description: 解析基类, 保存解析失败时的信息
 * </p>
 */

public abstract class LetvBaseParser {

	/**
	 * 解析失败时的信息
	 */
	private String message;

	public LetvBaseParser(int type) {
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

}
