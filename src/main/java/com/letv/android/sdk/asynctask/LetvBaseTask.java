/*
 * Task contract: run returns a boolean, while cancel and isCancelled handle cancellation.
 */
package com.letv.android.sdk.asynctask;

public interface LetvBaseTask {
	
	public  boolean isCancelled();

	public void  cancel(); 

	public boolean run();

}
