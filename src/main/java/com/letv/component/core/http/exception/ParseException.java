/*
 * Signals a parse failure; printStackTrace writes only the message through LetvHttpLog.Err instead
 * of a stack trace.
 */
package com.letv.component.core.http.exception;

import com.letv.component.core.http.LetvHttpLog;

/**
 * <p>
 * Description: 数据解析异常
 * </p>
 */

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	@Override
	public void printStackTrace() {
		LetvHttpLog.Err(getMessage());
	}

}
