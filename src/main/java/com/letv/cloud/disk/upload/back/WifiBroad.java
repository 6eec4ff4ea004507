/*
 * Starts the automatic backup check when wifi goes from not connected to connected, and ignores
 * every other broadcast.
 */
package com.letv.cloud.disk.upload.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.letv.cloud.disk.uitls.MLog;

/**
 * wifi 状态监听: 连上 wifi 时按自动备份设置启动照片备份
 */
public class WifiBroad extends BroadcastReceiver {

    private static final String TAG = "WifiBroad";

    private boolean mConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        boolean connected = info != null && info.isConnected();
        // Only the false-to-true edge triggers, so repeated connected broadcasts do not start it
        // again; mConnected is kept per receiver instance.
        if (connected && !mConnected) {
            MLog.i(TAG, "wifi connected");
            PhotoContentObserver.startAutoBackup();
        }
        mConnected = connected;
    }
}
