/*
 * Handles JPush custom-message broadcasts whose JSON extras carry a gid. It copies title, content,
 * gid and msgid into a start intent for MessageNotificationService. Other actions and messages
 * without a gid are ignored. Extras that are not valid JSON are only logged.
 */
package com.letv.cloud.disk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.letv.cloud.disk.uitls.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			try {
				JSONObject extras = new JSONObject(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
				if (extras.has("gid")) {// 资源群的消息
					Intent service = new Intent(context, MessageNotificationService.class);
					for (String key : new String[] { "title", "content", "gid", "msgid" }) {
						// optString gives an empty string for a missing key, so the service never
						// receives a null extra from here.
						service.putExtra(key, extras.optString(key));
					}
					context.startService(service);
				}
			} catch (JSONException e) {
				MLog.e(TAG, e.getMessage(), e);
			}
		}
	}
}
