/*
 * Callbacks a BackUPJob fires when its upload task begins and when it finishes.
 */
package com.letv.cloud.disk.upload.back;

public interface BackUpJobListener {
	public void backUpStarted(BackUPJob uploadTask);

	public void backUpEnded(BackUPJob uploadTask);
}
