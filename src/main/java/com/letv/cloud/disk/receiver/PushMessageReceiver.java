package com.letv.cloud.disk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
