/*
 * Broadcast receiver with an empty onReceive, so any intent delivered to it causes no action.
 */
package com.letv.android.client.upgrade.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetChangeReceiver extends BroadcastReceiver{

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
