/*
 * Runs a task on a view's queue with no delay.
 */
package com.letv.cloud.disk.view;

import android.view.View;

public class SDK16
{
	
	public static void postOnAnimation(View view, Runnable action)
	{
		view.postDelayed(action, 0);
	}
}
