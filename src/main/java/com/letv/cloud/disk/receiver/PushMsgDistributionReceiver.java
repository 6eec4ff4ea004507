/*
 * Runs when a push notification is tapped. A logged-in user is sent to HotRerGroupActivity with
 * the group's name and gid. Anyone else goes to LogoActivity in a cleared task, and the message
 * data is dropped.
 */
package com.letv.cloud.disk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.letv.cloud.disk.activity.HotRerGroupActivity;
import com.letv.cloud.disk.activity.LogoActivity;
import com.letv.cloud.disk.uitls.LoginUtils;

public class PushMsgDistributionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (LoginUtils.getInstance().isLogined()) {
			Intent msgIntent = new Intent(context, HotRerGroupActivity.class);
			msgIntent.putExtra("name", intent.getStringExtra("name"));
			msgIntent.putExtra("gid", intent.getStringExtra("gid"));
			// NEW_TASK is needed because a receiver context is not an activity; CLEAR_TOP reuses
			// an open HotRerGroupActivity by clearing the activities above it.
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(msgIntent);
		} else {
			Intent msgIntent = new Intent(context, LogoActivity.class);
			// CLEAR_TASK with NEW_TASK empties the whole task, so only LogoActivity remains.
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(msgIntent);
		}
	}
}
