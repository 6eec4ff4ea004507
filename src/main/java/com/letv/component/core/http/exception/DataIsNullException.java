/*
 * Checked exception that carries a log message; printing it writes only that message through
 * LetvHttpLog.Err, with no stack trace.
 */
package com.letv.component.core.http.exception;

import com.letv.component.core.http.LetvHttpLog;

/**
 * <p>
 * Description: 数据为空指针
 * </p>
 */

public class DataIsNullException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is kept here rather than passed to the superclass, so getMessage() returns null and
	 * only printStackTrace uses it.
	 */
	private String logmsg;

	public DataIsNullException(String logmsg) {
		this.logmsg = logmsg;

	}

	/**
	 * 打印错误信息
	 */

	@Override
	public void printStackTrace() {
		LetvHttpLog.Err(logmsg);
	}

}
