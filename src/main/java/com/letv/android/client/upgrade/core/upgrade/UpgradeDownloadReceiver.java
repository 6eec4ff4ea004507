/*
 * Bridges download broadcasts to a Handler. onReceive checks for the download-list action, reads
 * the integer type and the DownloadInfo extra, and posts a Message with the info as obj and a what
 * code chosen by type. Types missing from the switch, including the default -1, post nothing. On
 * type 1 with under 50 MB free on the sdcard, it also shows a toast and pauses all downloads
 * through DownLoadFunction.
 */
package com.letv.android.client.upgrade.core.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.core.service.DownLoadFunction;
import com.letv.android.client.upgrade.utils.LetvUtil;
import com.letv.android.client.upgrade.utils.ResourceUtil;

public class UpgradeDownloadReceiver extends BroadcastReceiver {
	private Handler handler;

	public UpgradeDownloadReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context, intent);
	}

	// Maps the broadcast download state to the handler message code
	private void handleIntent(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction().equals("com.letv.android.client.appupgrade.download.list")) {
			int type = intent.getIntExtra("type", -1);
			DownloadInfo item = intent.getParcelableExtra("info");
			switch (type) {
				case 0:
					sendMsg(item, 11);
					break;
				case 1:
					sendMsg(item, 13);
					// pause all downloads when less than 50 MB is left on the sdcard
					if (LetvUtil.isSdcardAvailable() && LetvUtil.getSdcardAvailableSpace(context.getApplicationContext()) < 52428800L) {
						Toast.makeText(context, ResourceUtil.getStringId(context, "upgrade_toast_sdcard_lower"), Toast.LENGTH_LONG).show();
						DownLoadFunction.getInstance(context).pauseAll(false, true);
					}
					break;
				case 2:
					sendMsg(item, 15);
					break;
				case 3:
					sendMsg(item, 12);
					break;
				// Types 6 and 8 both map to message code 14.
				case 6:
					sendMsg(item, 14);
					break;	
				case 8:
					sendMsg(item, 14);
					break;
			}

		}
	}

	public void sendMsg(DownloadInfo item, int msgwhat) {
		Message msg = Message.obtain();
		msg.obj = item;
		msg.what = msgwhat;
		// With a null handler the message is dropped without any error.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

}
