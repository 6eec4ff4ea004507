/*
 * Runs a fixed pipeline in initialParse: canParse filters the raw text, getData extracts the part
 * to parse, and parse turns that part into an object. Either of the first two steps can end the
 * run with null. A null input throws DataIsNullException.
 */
package com.letv.component.core.http.parse;

import com.letv.component.core.http.exception.DataIsNullException;

import org.json.JSONObject;

/**
 * <p>
 * Description: JSON 解析流程: 判断能否解析 -> 取出数据 -> 解析为对象
 * </p>
 */

public abstract class LetvMainParser extends LetvBaseParser {

	public LetvMainParser() {
		super(0);
	}

	public LetvMainParser(int type) {
		super(type);
	}

	/**
	 * 解析入口
	 * 
	 * @param data
	 *            服务器返回的数据
	 * @return 解析结果, 数据不能解析时为 null
	 */
	public Object initialParse(String data) throws Exception {
		if (data == null) {
			throw new DataIsNullException("parse data is null");
		}
		if (!canParse(data)) {
			return null;
		}
		Object d = getData(data);
		if (d == null) {
			return null;
		}
		return parse(d);
	}

	/**
	 * 判断数据是否可以解析
	 */
	protected abstract boolean canParse(String data);

	/**
	 * 取出需要解析的数据
	 */
	protected abstract Object getData(String data) throws Exception;

	/**
	 * 解析数据
	 */
	public abstract Object parse(Object data) throws Exception;

	/**
	 * optString and optLong never throw: a missing name yields an empty string or 0.
	 */
	protected String getString(JSONObject json, String name) {
		return json.optString(name);
	}

	protected long getLong(JSONObject json, String name) {
		return json.optLong(name);
	}

}
