/*
 * One shared observer waits until photo changes stop arriving, then checks whether an automatic
 * photo backup may start; that check, startAutoBackup, is also run on a wifi connect.
 */
package com.letv.cloud.disk.upload.back;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

/**
 * 相册变化监听: 有新照片时, 若开启了自动备份且在 wifi 下, 启动照片备份
 */
public class PhotoContentObserver extends ContentObserver {

    private static final String TAG = "PhotoContentObserver";
    /** 相册的一次变化会连续通知多次, 合并到最后一次之后再备份 */
    private static final long DELAY = 3000;

    private static PhotoContentObserver mInstance;

    private Handler mHandler;

    private final Runnable mBackupRunnable = new Runnable() {
        @Override
        public void run() {
            startAutoBackup();
        }
    };

    private PhotoContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their handler,
     * and the context is never used. The handler must not be null, since onChange posts to it.
     */
    public static synchronized PhotoContentObserver getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            mInstance = new PhotoContentObserver(handler);
        }
        return mInstance;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        MLog.i(TAG, "photo content changed");
        // Removing before posting restarts the 3 second wait on each change, so changes at 0, 1
        // and 2 s lead to a single backup check at 5 s.
        mHandler.removeCallbacks(mBackupRunnable);
        mHandler.postDelayed(mBackupRunnable, DELAY);
    }

    /**
     * 与启动页相同的条件: 不是首次启动, 已登录, 开启了自动备份, wifi 网络
     */
    static void startAutoBackup() {
        // An unset "launchappfirst" counts as a first launch, so no backup starts until it is
        // stored false; a token of "-1" counts as logged out.
        boolean first = SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst", true);
        boolean auto = SharedPreferencesHelper.getIsAutoBackupPhoto(true);
        boolean login = !"-1".equals(LoginUtils.getInstance().getSSoTk());
        if (!first && login && auto && NetWorkTypeUtils.isWifi()) {
            BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
        }
    }
}
