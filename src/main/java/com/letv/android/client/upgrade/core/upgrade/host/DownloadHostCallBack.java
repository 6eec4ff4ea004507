/*
 * Single-method callback whose implementer starts the related-app download.
 */
package com.letv.android.client.upgrade.core.upgrade.host;

public interface DownloadHostCallBack {
	void startRelatedAppDownload();
}
