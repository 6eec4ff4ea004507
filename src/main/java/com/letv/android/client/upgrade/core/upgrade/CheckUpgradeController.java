/*
 * Runs the app-upgrade flow. It requests upgrade data for the product code and app key and tells
 * the callback whether a new version exists; when checking by itself it shows a dialog, and on
 * confirmation queues the new package plus each selected related app for download. Download state
 * comes in through a receiver that is given a main-thread handler, whose messages carry a
 * DownloadInfo and a state code that drive progress UI, installation and error dialogs. The
 * receiver is registered when downloads start and unregistered once every queued download has
 * ended, or on release. upgradeInfo and pendingDownloads are shared between the dialog path and
 * the broadcast path.
 */
package com.letv.android.client.upgrade.core.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.letv.android.client.upgrade.bean.DownloadInfo;
import com.letv.android.client.upgrade.bean.RelatedAppUpgradeInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.core.service.DownLoadFunction;
import com.letv.android.client.upgrade.utils.ResourceUtil;
import com.letv.android.client.upgrade.utils.UpgradeUIs;
import com.letv.component.core.async.TaskCallBack;
import com.letv.component.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 检查升级: 请求升级接口, 提示用户, 下载并安装新版本
 */
public class CheckUpgradeController {

    private static final String TAG = "CheckUpgradeController";

    /** 由组件自己提示升级并下载安装 **/
    public static final int CHECK_BY_SELF = 1;

    /** checkWay: 用户在设置中主动检查 **/
    private static final int CHECK_WAY_MANUAL = 2;

    /** 用户选择立即升级 / 下载完成 **/
    private static final int STATE_YES = 200;
    /** 用户取消升级 / 没有新版本 **/
    private static final int STATE_NO = 201;

    /** 升级方式: 强制升级 **/
    private static final int UPTYPE_FORCE = 1;

    /**
     * Fallback action for the receiver when the download configuration has none.
     */
    private static final String DOWNLOAD_ACTION = "com.letv.android.client.appupgrade.download.list";

    private final Activity activity;
    private final String pcode;
    private final String appkey;
    private final int viewId;
    private final int viewStyle;

    private UpgradeCallBack callBack;
    private UpgradeInfo upgradeInfo;
    private UpgradeDownloadReceiver receiver;

    /** 还没有结束的下载个数, 全部结束后注销广播 **/
    private int pendingDownloads;

    /**
     * Handles messages on the main looper so UI updates and installation start on the main thread;
     * messages without a DownloadInfo are dropped.
     */
    private final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof DownloadInfo) {
                onDownloadState((DownloadInfo) msg.obj, msg.what);
            }
        }
    };

    public CheckUpgradeController(Activity activity, String pcode, String appkey, int viewId, int viewStyle) {
        this.activity = activity;
        this.pcode = pcode;
        this.appkey = appkey;
        this.viewId = viewId;
        this.viewStyle = viewStyle;
    }

    /**
     * 请求升级接口
     *
     * @param callBack 升级回调
     * @param checkType {@link #CHECK_BY_SELF}
     * @param checkWay 1 启动时自动检查, 2 用户主动检查(没有新版本时提示)
     */
    public void checkUpgrade(UpgradeCallBack callBack, final int checkType, final int checkWay) {
        // The callback is replaced on each check, so only the latest caller hears about later
        // download results.
        this.callBack = callBack;
        new HttpUpgradeRequest(activity, new TaskCallBack() {
            @Override
            public void callback(int code, String method, Object data) {
                DebugLog.log(TAG, "upgrade request " + method + " code=" + code);
                // Only a successful response carrying UpgradeInfo goes on. A failure shows a toast
                // only for a manual check, with one message for bad data and another for any other
                // error.
                if (code == TaskCallBack.CODE_OK && data instanceof UpgradeInfo) {
                    onUpgradeInfo((UpgradeInfo) data, checkType, checkWay);
                } else if (checkWay == CHECK_WAY_MANUAL) {
                    int msgId = code == TaskCallBack.CODE_ERROR_DATA ? ResourceUtil.getStringId(activity,
                            "upgrade_check_fail") : ResourceUtil.getStringId(activity, "upgrade_network_error");
                    UpgradeUIs.showToast(activity, msgId);
                }
            }
        }).execute(pcode, appkey);
    }

    private void onUpgradeInfo(final UpgradeInfo info, int checkType, int checkWay) {
        upgradeInfo = info;
        if (callBack != null) {
            callBack.setUpgradeData(info);
        }
        // A new version needs both the upgrade flag 1 and a non-empty url; flag 1 with an empty
        // url counts as no new version.
        boolean hasNewVersion = info.getUpgrade() == 1 && !TextUtils.isEmpty(info.getUpurl());
        if (callBack != null) {
            callBack.setUpgradeState(hasNewVersion ? STATE_YES : STATE_NO);
        }
        if (!hasNewVersion) {
            if (checkWay == CHECK_WAY_MANUAL) {
                UpgradeUIs.showToast(activity, ResourceUtil.getStringId(activity, "upgrade_no_new_version"));
            }
            return;
        }
        // Other check types stop after informing the callback and show no dialog.
        if (checkType != CHECK_BY_SELF) {
            return;
        }
        // For a forced upgrade, declining asks the callback to exit the app, and download progress
        // goes to a dialog instead of a notification.
        final boolean force = info.getUptype() == UPTYPE_FORCE;
        UpgradeUIs.callDialogMsgPosNegCancel(activity, info, new UpgradeUIs.DialogClickListener() {
            @Override
            public void onClick(int which) {
                // The count given to the callback is the number of related apps queued, not
                // counting the main package.
                int count = startDownload(info, force);
                if (callBack != null) {
                    callBack.upgradeData(info, count, STATE_YES);
                }
            }
        }, new UpgradeUIs.DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (callBack != null) {
                    callBack.upgradeData(info, 0, STATE_NO);
                    if (force) {
                        callBack.exitApp();
                    }
                }
            }
        }, !force, viewId, viewStyle);
    }

    /**
     * 下载新版本和用户选中的关联应用
     *
     * @return 选中的关联应用个数
     */
    private int startDownload(UpgradeInfo info, boolean force) {
        // The receiver is registered before any download is added, so early state broadcasts are
        // not missed.
        registerReceiver();
        DownLoadFunction function = DownLoadFunction.getInstance(activity);
        String fileName = getFileName(info.getAppName(), info.getVersion());
        if (force) {
            UpgradeUIs.initDialog(activity, fileName);
        } else {
            UpgradeUIs.initNotification(activity, fileName);
        }
        function.addDownload(info.getUpurl(), fileName, info.getIsSilentInstall());

        int count = 0;
        // Starts at 1 for the main package and grows by one for each related app queued; two
        // selected apps with urls give 3, and the receiver is removed after the third end.
        pendingDownloads = 1;
        ArrayList<RelatedAppUpgradeInfo> related = info.getNeedUpgradeList();
        if (related != null) {
            for (RelatedAppUpgradeInfo app : related) {
                // A related app needs to be selected and have a url; null entries are skipped.
                if (app != null && app.isSelect() && !TextUtils.isEmpty(app.getDownloadUrl())) {
                    count++;
                    pendingDownloads++;
                    function.addDownload(app.getDownloadUrl(), getFileName(app.getAppName(), app.getVersion()),
                            app.getIsInstallSlient());
                }
            }
        }
        return count;
    }

    /**
     * Without a name, the package name and version are used. ".apk" is added only if missing, so
     * "app" becomes "app.apk" while "app.apk" stays as it is.
     */
    private String getFileName(String name, String version) {
        if (TextUtils.isEmpty(name)) {
            name = activity.getPackageName() + "_" + version;
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }

    private void onDownloadState(DownloadInfo info, int what) {
        // States that arrive before any upgrade data are ignored.
        if (upgradeInfo == null) {
            return;
        }
        // The main package is recognised by its url, which the download component uses as the task
        // id.
        boolean isHost = info.id != null && info.id.equals(upgradeInfo.getUpurl());
        boolean force = upgradeInfo.getUptype() == UPTYPE_FORCE;
        // Only the main package drives the progress dialog or notification.
        if (isHost && (what == 11 || what == 12 || what == 13)) {
            if (force) {
                UpgradeUIs.updateDialogProgress(activity, info, what);
            } else {
                UpgradeUIs.updateNotiProgress(activity, info, what);
            }
        }
        // Every finished download, main or related, is installed; only the main package reports
        // success to the callback.
        if (what == 13) {
            installApk(new File(DownLoadFunction.getInstance(activity).getDownloadFilePath(info)));
            if (isHost) {
                if (callBack != null) {
                    callBack.setUpgradeType(upgradeInfo.getUptype(), STATE_YES);
                }
            }
            onDownloadEnd();
        } else if (what == 12 && info.state == DownloadInfo.DownloadState.ERROR) {
            onDownloadEnd();
            if (!isHost) {
                return;
            }
            UpgradeUIs.callDialogMsgPositiveButton(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (upgradeInfo != null && upgradeInfo.getUptype() == UPTYPE_FORCE && callBack != null) {
                        callBack.exitApp();
                    }
                }
            });
        }
    }

    private void onDownloadEnd() {
        // Each end lowers the count; at zero or below the receiver is unregistered, and later
        // state broadcasts are no longer handled.
        pendingDownloads--;
        if (pendingDownloads <= 0) {
            unregisterReceiver();
        }
    }

    private void installApk(File file) {
        if (!file.exists()) {
            DebugLog.log(TAG, "apk not found: " + file.getPath());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file uri with the package-archive type opens the system installer for the downloaded
        // apk.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    private void registerReceiver() {
        // Only one receiver is registered at a time; a second startDownload reuses it.
        if (receiver != null) {
            return;
        }
        receiver = new UpgradeDownloadReceiver(downloadHandler);
        // Listens on the action the download configuration broadcasts on, falling back to the
        // constant when it has none. It registers on the application context, which is the one
        // used again to unregister.
        String action = DownLoadFunction.getInstance(activity).getDownLoadConfig().getNotifyIntentAction();
        Context context = activity.getApplicationContext();
        context.registerReceiver(receiver, new IntentFilter(action != null ? action : DOWNLOAD_ACTION));
    }

    /**
     * 退出时注销下载状态广播, 不再回调
     */
    public void release() {
        unregisterReceiver();
        callBack = null;
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is logged instead of thrown; the field is cleared either way.
                activity.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                DebugLog.log(TAG, e);
            }
            receiver = null;
        }
    }
}
