/*
 * Classifies the device's current connection using the application context's ConnectivityManager
 * and TelephonyManager. getAvailableNetWorkInfo is the shared base: it yields the active network
 * only when that network is available, and the availability, Wi-Fi and code methods build on it.
 * canUpAndDownload combines a connection check with the network_switch_key preference to decide
 * whether a transfer may start, showing a toast when it may not.
 */
package com.letv.cloud.disk.uitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;

public class NetWorkTypeUtils {

    /**
     * These are the codes getNetType returns. getNetWorkType uses 0 and 1 the same way, but its
     * mobile codes differ.
     */
    public static final int NETTYPE_NO = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;

    /**
     * 判断网络是否不可用
     * 
     * @return True if no network is available, False otherwise
     */
    public static boolean isNetUnavailable() {
        // True when getAvailableNetWorkInfo gives null. That covers no active network, an
        // unavailable one, and a lookup that threw.
        if (getAvailableNetWorkInfo() == null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断Sim卡是否是3G网络
     * 
     * @return 如果未联网,call判断此为3G网络 是,返回True ; 不是,返回False
     */
    public static boolean isThirdGeneration() {
        // Looks only at the radio's network type and does not check whether data is connected.
        // Every type other than EDGE, CDMA and GPRS, unknown included, gives true.
        TelephonyManager telephonyManager = (TelephonyManager) DiskApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        int netWorkType = telephonyManager.getNetworkType();
        boolean result = false;
        switch (netWorkType) {
            // 2G网络
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * 判断是否是wifi网络
     * 
     * @return True if yes, False otherwise
     */
    public static boolean isWifi() {
        NetworkInfo networkInfo = getAvailableNetWorkInfo();
        // Counts as Wi-Fi only when that network is also the active, available one.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 返回可用的网络状态信息
     * 
     * @return NetWorkInfo if yes, NULL otherwise
     */
    public static NetworkInfo getAvailableNetWorkInfo() {
        // Any exception during the service lookup is logged and treated as no network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) DiskApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // An active network that reports itself unavailable also gives null.
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo;
            }

        } catch (Exception e) {
            MLog.e("error", e.getMessage(), e);
            return null;
        }

        return null;

    }

    /**
     * 获取网络状态类型
     * 
     * @return 网络类型代码,无可用网络时为0
     */
    public static int getNetWorkType() {
        // Stays 0 when there is no usable network or the mobile type is not one of the cases
        // below.
        int result = 0;
        NetworkInfo networkInfo = getAvailableNetWorkInfo();
        if (networkInfo != null) {
            // Wi-Fi returns NETTYPE_WIFI. On mobile, each listed telephony type returns a fixed
            // number as is; for example, GPRS and EDGE both give 2.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETTYPE_WIFI;

            } else {
                int typeID = 0;
                TelephonyManager tm = (TelephonyManager) DiskApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                typeID = tm.getNetworkType();
                switch (typeID) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 2;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return 2;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return 4;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 8;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return 9;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 10;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 11;

                    default:
                        result = 0;
                        break;
                }

            }

        }
        return result;
    }

    /**
     * 获取网络状态类型
     * 
     * @return NETTYPE_XXX
     */
    public static int getNetType() {
        // The initial value is always overwritten. No usable network gives NETTYPE_NO, Wi-Fi gives
        // NETTYPE_WIFI, EDGE, CDMA or GPRS give NETTYPE_2G, and every other mobile type gives
        // NETTYPE_3G.
        int type = NETTYPE_WIFI;
        ConnectivityManager conn = (ConnectivityManager) DiskApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                type = NETTYPE_WIFI;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) DiskApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                switch (telephonyManager.getNetworkType()) {
                    // 2g网络
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = NETTYPE_2G;
                        break;
                    default:
                        type = NETTYPE_3G;
                        break;
                }
            }
        } else {
            type = NETTYPE_NO;
        }
        return type;
    }

    /**
     * Returns true only when there is an internet connection and, if the network switch preference
     * is on, the network is Wi-Fi. Each refusal shows a short toast.
     */
    public static boolean canUpAndDownload(Context context) {
        boolean result = false;
        if(!Tools.hasInternet(context)){
            ToastUtils.showShort("请连接网络后重试");
        }else{
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);

            // With the switch unset it defaults to on. Example: on mobile data the 3G toast is
            // shown and false is returned; once the switch is stored as false, mobile transfers
            // are allowed.
            if (!isWifi() && mNetsWitch) {
                ToastUtils.showShort(R.string.net_work_3g);
            } else {
                result = true;
            }
        }
        return result;
    }

}
