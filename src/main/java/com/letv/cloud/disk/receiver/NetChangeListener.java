/*
 * Reacts to the system's connectivity broadcast. It looks up the currently active network, logs
 * its type, and posts a new NetworkInfoStatus carrying it on the application's event bus, so
 * subscribers receive the current state after each such broadcast.
 */
package com.letv.cloud.disk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.uitls.MLog;

/**
 * 网络变化监听: 收到 CONNECTIVITY_CHANGE 后在总线上发出当前网络状态
 */
public class NetChangeListener extends BroadcastReceiver {

    private static final String TAG = "NetChangeListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, and nothing is posted.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give a null info, which is logged as "none"
        // and posted as is.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        MLog.i(TAG, "network changed: " + (info == null ? "none" : info.getTypeName()));
        NetworkInfoStatus status = new NetworkInfoStatus();
        status.setNetInfo(info);
        DiskApplication.getInstance().getBus().post(status);
    }

    /**
     * 网络状态事件, 没有网络时 netInfo 为 null
     */
    public static class NetworkInfoStatus {

        private NetworkInfo netInfo;

        public NetworkInfo getNetInfo() {
            return netInfo;
        }

        public void setNetInfo(NetworkInfo netInfo) {
            this.netInfo = netInfo;
        }
    }
}
