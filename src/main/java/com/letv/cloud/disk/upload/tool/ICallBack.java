/*
 * Single-method callback that hands back a result string.
 */
package com.letv.cloud.disk.upload.tool;

public interface ICallBack 
{
	void callback(String result);
}
