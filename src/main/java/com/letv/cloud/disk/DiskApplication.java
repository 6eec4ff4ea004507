/*
 * Application subclass that builds the app-wide services once at startup and hands them out
 * through getters, with getInstance() returning the running instance. onCreate sets up, in order:
 * UI and push helpers, analytics, the upload, download and backup managers, three separate SQLite
 * databases with DAO sessions, the file job manager, the image loader, the app-upgrade downloader,
 * and two single-consumer job queues. Shared mutable state also lives here: folder back stacks,
 * cached file and share lists, and a list of CloseMe callbacks. Getters for DAOs, job managers and
 * the instance return null until onCreate has run.
 */
package com.letv.cloud.disk;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.letv.android.client.upgrade.core.AppDownloadConfiguration;
import com.letv.android.client.upgrade.core.service.DownLoadFunction;
import com.letv.android.client.upgrade.utils.AppUpgradeConstants;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoFailureStatusDao;
import com.letv.cloud.commonlibs.backupUtils.dao.BackupPhotoStatusDao;
import com.letv.cloud.commonlibs.backupUtils.dao.DaoMaster;
import com.letv.cloud.commonlibs.backupUtils.dao.DaoSession;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.updownload.BusProvider;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.DBHelper;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.ShareItem;
import com.letv.cloud.disk.download.imp.DownLoadManager;
import com.letv.cloud.disk.download.inf.IDownLoadManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.letv.cloud.disk.p2pShare.controller.ShareDaoMaster;
import com.letv.cloud.disk.p2pShare.controller.ShareDaoSession;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItemDao;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUserDao;
import com.letv.cloud.disk.uitls.ChannelUtil;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.CrashHandler;
import com.letv.cloud.disk.uitls.LetvThumbnailDownloader;
import com.letv.cloud.disk.uitls.LetvThumbnailImpl;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.updownloadfile.UpdownloadFileManager;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadDaoMaster;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadDaoSession;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.upload.back.BackUpManager;
import com.letv.cloud.disk.upload.back.IBackUpManager;
import com.letv.cloud.disk.upload.impl.UploadManager;
import com.letv.cloud.disk.upload.inf.IUploadManager;
import com.letv.cloud.disk.view.scal.ScaleCalculator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Used as a process-wide holder, so every field here lives as long as the app process.
 */
public class DiskApplication extends Application {

    /**
     * Fallback Volley tag: addToRequestQueue uses it when no tag is given, so
     * cancelPendingRequests(REQUEST_TAG) cancels all such requests at once.
     */
    public static final String REQUEST_TAG = "AlbumStaticData";
    /**
     * Created on first use by getRequestQueue.
     */
    private RequestQueue mRequestQueue;
    /**
     * Created in onCreate; mBackStackPath, by contrast, is only assigned through setmBackStackPath
     * and stays null until that is called.
     */
    private Stack<HashMap<String, String>> mBackStack;
    private Stack<HashMap<String, String>> mBackStackPath;
    /**
     * Callbacks that notifyCloseMe invokes together; add and remove keep it current.
     */
    private ArrayList<CloseMe> mCloseMeHistory = new ArrayList<>();
    private CrashHandler mCrashHandler = null;

    public static boolean ISUPDATE = false;

    /**
     * Reassigned on every getBus call from the BusProvider singleton.
     */
    private Bus bus;
    private Cursor cursor;

    /**
     * Public and mutable; starts as "0" and getROOTPID returns whatever was last stored.
     */
    public String ROOTPID = "0";

    public String getROOTPID() {
        return ROOTPID;
    }

    /**
     * The shared lists below start empty; their setters swap the reference, so code holding an old
     * list no longer sees later changes.
     */
    private ArrayList<FileItem> imgList = new ArrayList<>();

    public ArrayList<FileItem> getUpLoadList() {
        return upLoadList;
    }

    public void setUpLoadList(ArrayList<FileItem> upLoadList) {
        this.upLoadList = upLoadList;
    }

    private ArrayList<FileItem> upLoadList = new ArrayList<>();

    public List<FileItem> getmHideAllList() {
        return mHideAllList;
    }

    public void setmHideAllList(List<FileItem> mHideAllList) {
        this.mHideAllList = mHideAllList;
    }

    private List<FileItem> mHideAllList=new ArrayList<>();


    public List<ShareItem> getDiscoverList() {
        return discoverList;
    }

    public void setDiscoverList(List<ShareItem> discoverList) {
        this.discoverList = discoverList;
    }

    private List<ShareItem> discoverList = new ArrayList<>();


    public ArrayList<FileItem> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<FileItem> imgList) {
        this.imgList = imgList;
    }

    public Stack<HashMap<String, String>> getmBackStack() {
        return mBackStack;
    }

    public void setmBackStackPath(Stack<HashMap<String, String>> mBackStackPath) {
        this.mBackStackPath = mBackStackPath;
    }



    public Stack<HashMap<String, String>> getmBackStackPath() {
        return mBackStackPath;
    }
    /**
     * Null until configDownloadJobManager runs at the end of onCreate.
     */
    private JobManager downloadJobManager;

    /**
     * With min and max consumers both 1 and load factor 1, at most one download job executes at a
     * time; an idle consumer waits 30 seconds for more work before it stops.
     */
    private void configDownloadJobManager() {
        // Create a new configuration object, and use it to create the JobManager
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    // Separate tag keeps download-queue log lines apart from the upload queue's.
                    private static final String TAG = "DOWNLOADJOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        // DEBUG is false in this build, so the queue's debug messages are
                        // suppressed.
                        return BuildConfig.DEBUG;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        // Formats the library's message template with its arguments before
                        // logging.
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(1)//one consumer at a time
                .loadFactor(1)//1 job per consumer
                .consumerKeepAlive(30)//wait 30 seconds
                .build();
        downloadJobManager = new JobManager(this, configuration);
    }

    public JobManager getDownloadJobManager() {
        return downloadJobManager;
    }
    private JobManager uploadJobManager;

    /**
     * Same one-at-a-time setup as the download queue, but as an independent JobManager, so one
     * upload and one download job can run concurrently.
     */
    private void configUploadJobManager() {
        // Create a new configuration object, and use it to create the JobManager
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "UPLOADJOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        return BuildConfig.DEBUG;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(1)//one consumer at a time
                .loadFactor(1)//1 job per consumer
                .consumerKeepAlive(30)//wait 30 seconds
                .build();
        // Null until onCreate reaches this step.
        uploadJobManager = new JobManager(this, configuration);
    }

    public JobManager getUploadJobManager() {
        return uploadJobManager;
    }

    @Override
    public void onCreate() {
        // Order below matters: later steps read state built by earlier ones.
        super.onCreate();
        ScaleCalculator.init(this);
        ToastUtils.register(this);
        JPushInterface.init(this);

        // From here getInstance stops returning null.
        sInstance = this;

        AnalyticsUtils.getInstance().setIsDebug(BuildConfig.DEBUG);
        AnalyticsUtils.getInstance().setChannel(ChannelUtil.getChannel(this));

        mBackStack = new Stack<>();// 保存上次走过的路径item

        // Managers receive this Application as their context.
        mIUploadManager = new UploadManager(this);
        mIDownLoadManager = new DownLoadManager(this);
        mIBackUpManager = new BackUpManager(this);
        DBHelper.getInstance(this);
        DBHelper.getWriteSQLiteDatabase(this);

        // Each setup opens its own file: lecloud.db for photo-backup status, cloud.disk.db for
        // up/download records, cloud.share.db for share items and users.
        setupDatabase();
        setupUpDownloadDatabase();

        setShareDatabase();

        updownloadFileManager = new UpdownloadFileManager();
        // Needs setupUpDownloadDatabase above; getUpDownloadFileDao dereferences its session.
        updownloadFileManager.initFileJobItemFromCrash(getUpDownloadFileDao());
        // Replaces the static download path with the value SharedPreferencesHelper returns,
        // passing the current path as its argument.
        AppConstants.DOWNLOAD_PATH = SharedPreferencesHelper.getDownloadPathTag(AppConstants.DOWNLOAD_PATH);
        // Resets the stored enter flag to false on each process start.
        SharedPreferencesHelper.commitIsEnter(false);
        // Thumbnails load through LetvThumbnailDownloader; ImageLoader must be initialised before
        // any image is displayed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this ).imageDownloader(new LetvThumbnailDownloader(this, new LetvThumbnailImpl())).build();
        ImageLoader.getInstance().init(config);

        initAppDownLoadParams();

        // Job queues are built last, so their getters return null to code that runs earlier in
        // onCreate.
        configDownloadJobManager();

        configUploadJobManager();

    }

    /**
     * Returns null if called before onCreate has assigned sInstance.
     */
    public static synchronized DiskApplication getInstance() {
        return sInstance;
    }

    /**
     * Built lazily with the application context, so no Activity is held by the queue.
     */
    public RequestQueue getRequestQueue()
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    private static DiskApplication sInstance;

    /**
     * Chooses the upgrade download folder: when external storage is not mounted it falls back to
     * the app's private "updata" directory, which getDir creates if absent.
     */
    private void initAppDownLoadParams() {

        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path= getDir("updata", MODE_WORLD_READABLE).getPath();
        }else {
            path= AppUpgradeConstants.DOWLOAD_LOCATION;
        }

        // One task on one thread; downloads stop when free card space is below 50*1024*1024 =
        // 52,428,800 bytes; progress is reported by broadcast and tasks are written to the
        // database when they start.
        config = new AppDownloadConfiguration.ConfigurationBuild(getApplicationContext())
                .downloadTaskNum(1)                                             //下载最大任务个数
                .downloadTaskThreadNum(1)
                .limitSdcardSize(50*1024*1024)                                  //小于50M停止
                .notifyIntentAction("com.letv.android.client.appupgrade.download.list") //通知栏默认点击Action
                .pathDownload(path)                               //下载存放路径
                .setCallbackCategoty(AppDownloadConfiguration.DataCallbackCategory.BROADCAST)
                .downloadServiceType(AppDownloadConfiguration.DownloadServiceManage.LOCALSERVICE)
                .isOnStartAddTaskToDB(AppDownloadConfiguration.DBSaveManage.START_ADD_TO_DB)
                .build();
        DownLoadFunction.getInstance(getApplicationContext()).initDownLoadConfig(config);
    }

    /**
     * Set by initAppDownLoadParams; holds the upgrade download folder chosen there.
     */
    public String path;
    private AppDownloadConfiguration config;


    private void initCrashHandler() {
        mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(this);
    }

    /**
     * A null or empty tag falls back to REQUEST_TAG, since TextUtils.isEmpty is true for both.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag)
    {
        req.setTag(TextUtils.isEmpty(tag) ? REQUEST_TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        req.setTag(REQUEST_TAG);
        getRequestQueue().add(req);
    }

    /**
     * If the queue was never created nothing can be pending, so it returns without creating one.
     */
    public void cancelPendingRequests(Object tag)
    {
        if (mRequestQueue != null)
        {
            mRequestQueue.cancelAll(tag);
        }
    }

    private IBackUpManager mIBackUpManager;
    private IUploadManager mIUploadManager;
    private IDownLoadManager mIDownLoadManager;
    private UpdownloadFileManager updownloadFileManager;

    /**
     * Each manager getter returns the instance built in onCreate, or null before that.
     */
    public IBackUpManager getBackUpManager() {
        return mIBackUpManager;
    }

    public IUploadManager getUploadManager() {
        return mIUploadManager;
    }

    public IDownLoadManager getDownLoaddManager() {
        return mIDownLoadManager;
    }

    public UpdownloadFileManager getUpdownloadFileManager() {
        return updownloadFileManager;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect notifyCloseMe.
     */
    public ArrayList<CloseMe> getCloseMe() {
        return mCloseMeHistory;
    }

    public void clearHistory() {
        this.mCloseMeHistory.clear();
    }

    public void setCloseMe(ArrayList<CloseMe> mCloseMeHistory) {
        this.mCloseMeHistory = mCloseMeHistory;
    }

    public void addCloseMeHistory(CloseMe mCloseMe) {
        this.mCloseMeHistory.add(mCloseMe);
    }

    public void removeCloseMeHistory(CloseMe mCloseMe) {
        this.mCloseMeHistory.remove(mCloseMe);
    }

    /**
     * Callbacks must not add or remove entries during this loop, because the for-each iterator
     * over ArrayList throws ConcurrentModificationException on such changes.
     */
    public void notifyCloseMe() {
        for (CloseMe mCloseMe : this.mCloseMeHistory) {
            mCloseMe.closeMe();
        }
    }

    /**
     * Every caller gets the same BusProvider bus, so posts and subscriptions meet on one bus.
     */
    public Bus getBus() {
        bus = BusProvider.getInstance();
        return bus;
    }

    /**
     * 本地数据库
     */

    private DaoMaster daoMaster;
    /**
     * Session and database opened once by setupDatabase and kept open for the life of the process.
     */
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private BackupPhotoStatusDao backupPhotoStatusDao;
    private BackupPhotoFailureStatusDao backupPhotoFailureStatusDao;

    /**
     * getWritableDatabase creates or upgrades lecloud.db if needed before the session is built.
     */
    private void setupDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "lecloud.db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Built from the session on first call and cached; calling it before setupDatabase throws
     * NullPointerException because daoSession is still null.
     */
    public BackupPhotoStatusDao getBackupPhotoStatusDao() {
        if (backupPhotoStatusDao == null) {
            backupPhotoStatusDao = daoSession.getBackupPhotoStatusDao();
        }
        return backupPhotoStatusDao;
    }

    /**
     * Same lazy caching as the photo-status DAO, from the same session.
     */
    public BackupPhotoFailureStatusDao getBackupPhotoFailureStatusDao() {
        if (backupPhotoFailureStatusDao == null) {
            backupPhotoFailureStatusDao = daoSession.getBackupPhotoFailureStatusDao();
        }
        return backupPhotoFailureStatusDao;
    }

    private UpDownloadDaoMaster upDownloadDaoMaster;
    private UpDownloadDaoSession upDownloadDaoSession;
    private SQLiteDatabase upDownloadDB;
    private UpDownloadFileDao upDownloadFileDao;

    /**
     * Same open sequence as setupDatabase, against cloud.disk.db.
     */
    private void setupUpDownloadDatabase() {
        UpDownloadDaoMaster.DevOpenHelper helper = new UpDownloadDaoMaster.DevOpenHelper(this, "cloud.disk.db", null);
        upDownloadDB = helper.getWritableDatabase();
        upDownloadDaoMaster = new UpDownloadDaoMaster(upDownloadDB);
        upDownloadDaoSession = upDownloadDaoMaster.newSession();
    }

    /**
     * Cached after the first call; depends on setupUpDownloadDatabase having run.
     */
    public UpDownloadFileDao getUpDownloadFileDao() {
        if (upDownloadFileDao == null) {
            upDownloadFileDao = upDownloadDaoSession.getUpDownloadFileDao();
        }
        return upDownloadFileDao;
    }

    private ShareDaoMaster shareDaoMaster;
    private ShareDaoSession shareDaoSession;
    private SQLiteDatabase shareDB;
    private ShareFileItemDao shareDao;
    private ShareFileUserDao shareUserDao;

    /**
     * Same open sequence, against cloud.share.db.
     */
    private void setShareDatabase() {
        ShareDaoMaster.DevOpenHelper helper = new ShareDaoMaster.DevOpenHelper(this, "cloud.share.db", null);
        shareDB = helper.getWritableDatabase();
        shareDaoMaster = new ShareDaoMaster(shareDB);
        shareDaoSession = shareDaoMaster.newSession();
    }

    /**
     * Both share DAOs come from the one share session and are cached separately.
     */
    public ShareFileItemDao getShareDao() {
        if (shareDao == null) {
            shareDao = shareDaoSession.getShareFileItemDao();
        }
        return shareDao;
    }

    public ShareFileUserDao getShareUserDao() {
        if (shareUserDao == null) {
            shareUserDao = shareDaoSession.getShareFileUserDao();
        }
        return shareUserDao;
    }

    /**
     * MultiDex.install must run here, before onCreate, so classes in secondary dex files can be
     * loaded when onCreate uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
