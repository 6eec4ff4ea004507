/*
 * Checked exception carrying a server error code and message.
 */
package com.letv.cloud.disk.upload.tool;

public class UploadServerException extends Exception {
	private static final long serialVersionUID = 5830318900249412650L;

	public UploadServerException(){}
	
	public UploadServerException(String s){
		super(s);
	}
}
