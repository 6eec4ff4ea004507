/*
 * Home screen that shows the user's name and avatar, sizes four entry tiles from the screen
 * dimensions, and opens the backup, receive, album, file or profile screen when one is tapped.
 * onCreate publishes the activity in the static instance field and registers it with
 * DiskApplication's close-me history. It then runs initView for layout and click wiring before
 * init for startup prompts and checks. init reads flags through SharedPreferencesHelper: on first
 * launch it asks whether to enable photo backup (the answer goes to mBackUpListener), and on later
 * launches it may start photo backup on Wi‑Fi. It then may claim receive space over the network
 * and starts an upgrade check whose callbacks can end the app.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.core.upgrade.CheckUpgradeController;
import com.letv.android.client.upgrade.core.upgrade.UpgradeCallBack;
import com.letv.android.client.upgrade.core.upgrade.UpgradeManager;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.backup.activity.BackupMainActivity;
import com.letv.cloud.disk.backup.controller.BackupCalendarService;
import com.letv.cloud.disk.backup.controller.BackupContactsService;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.uitls.ChannelUtil;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.back.PhotoContentObserver;
import com.letv.cloud.disk.upload.back.WifiBroad;
import com.letv.cloud.disk.view.CircularImageView;
import com.letv.cloud.disk.view.CommonDialog;
import com.letv.cloud.disk.view.ReceiveSpaceDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * CloseMe lets DiskApplication finish this screen through closeMe, and IWeiboHandler.Response
 * receives share results that onNewIntent passes on, which onResponse shows as toasts.
 */
public class OrangeMainActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response, CloseMe {

    /**
     * Set in checkUpgrade and used later by the upgrade callback and by onDestroy, so it is
     * non-null once init has run.
     */
    private UpgradeManager upgradeManager;
    private WifiBroad wifiReceiver;
    /**
     * 自动备份
     */
    private PhotoContentObserver mPhotoContentObserver;
    /**
     * Checked for null before activity results and new intents are forwarded to the sharing
     * helper; while it is null, both hooks do nothing beyond the superclass call.
     */
    private SharedTerraceHelper shareTerraceHelper;
    /**
     * Static handle to the live home screen, set in onCreate and cleared in onDestroy, so readers
     * must expect null when no instance exists.
     */
    public static OrangeMainActivity instance = null;


    private TextView userName;
    private CircularImageView userPhoto;
    /**
     * Avatar display options built in onCreate, with memory and disk caching, EXIF-based
     * orientation and RGB_565 bitmaps (2 bytes per pixel instead of 4 for ARGB_8888).
     */
    DisplayImageOptions options;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_orange);
        // Published before initView and init so anything they trigger can already reach this
        // activity through instance.
        instance = this;
        DiskApplication.getInstance().addCloseMeHistory(this);
        // Must be built before initView, because initView hands options to
        // ImageLoader.displayImage.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
        // init runs after initView because it may open dialogs and uses the fully prepared screen.
        init();
    }

    private void initView() {
        userPhoto = (CircularImageView) findViewById(R.id.uer_photo);
        userName = (TextView) findViewById(R.id.user_name);
        String path = LoginUtils.getInstance().getHeadUrl();
        userName.setText(LoginUtils.getInstance().getUserName());
        // Tile and avatar sizes are computed from the screen before the avatar image is requested.
        initItemView();
        // No loading listener is passed, so load success or failure is not reported back here.
        ImageLoader.getInstance().displayImage(path, userPhoto, options, null);

        // The four tiles and the avatar share this activity as click listener, and onClick tells
        // them apart by view id.
        findViewById(R.id.file_item).setOnClickListener(this);
        findViewById(R.id.ablum_item).setOnClickListener(this);
        findViewById(R.id.receive_item).setOnClickListener(this);
        findViewById(R.id.backup_item).setOnClickListener(this);
        userPhoto.setOnClickListener(this);
    }

    private void init() {


        // Defaults to true, so a fresh install with no stored value is treated as the first
        // launch.
        boolean first = SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst", true);
        if (first) {
            StatisticsUtil.statisticsInfo(this, "LetvBackups");
            StatisticsUtil.doActionInfo(this, "0");

            //检测黑名单用户
            LoginUtils.getInstance().checkBlackUser(this);
            // The dialog asks whether to turn on photo backup to get a cloud album, and its two
            // buttons are handled by mBackUpListener.
            String msg = "开启照片备份享受云端相册,确定打开相册备份吗？";
            CommonDialog mCommonDialog = new CommonDialog(this, "相册备份", msg, true);
            mCommonDialog.setOnBtClickListener(new mBackUpListener());
            mCommonDialog.show();
            // Cleared as soon as the prompt is shown, whichever button the user later picks, so
            // the prompt appears only once per install.
            SharedPreferencesHelper.getEditor().putBoolean("launchappfirst", false);
            SharedPreferencesHelper.getEditor().commit();

        } else {
            // Auto backup defaults to on; on later launches it starts only when the flag is true
            // and the current network is Wi‑Fi.
            boolean flag = SharedPreferencesHelper.getSharedPreferences().getBoolean("isautobackup", true);
            if (flag && NetWorkTypeUtils.isWifi()) {
                BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
            }
        }

        // Defaults to false; when true, the flag is reset before the request is sent, so each time
        // the flag is set there is a single claim attempt, even if that request fails.
        boolean receiveSpaceFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("weixin_login", false);
        if (receiveSpaceFlag) {

            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            edit.putBoolean("weixin_login", false);
            edit.commit();
            getReceiveSpace();
        }
        // The upgrade check runs on every onCreate, after the startup prompts.
        checkUpgrade();
    }


    @Override
    public void onClick(View v) {
        // Each entry logs an analytics event and then starts its screen; unknown ids fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.uer_photo:
                AnalyticsUtils.getInstance().onEvent(this, "bdianjibeifen");
                Intent intent = new Intent(this, OrangeMyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.backup_item:
                AnalyticsUtils.getInstance().onEvent(this, "bdianjibeifen");
                Intent intent2 = new Intent(this, BackupMainActivity.class);
                startActivity(intent2);
                break;
            case R.id.receive_item:
                AnalyticsUtils.getInstance().onEvent(this, "bdianjijieshou");
                Intent intent3 = new Intent(this, OrangeReceiveActivity.class);
                startActivity(intent3);
                break;
            case R.id.ablum_item:
                AnalyticsUtils.getInstance().onEvent(this, "bdianjiyunxiangce");
                Intent intent4 = new Intent(this, OrangeAblumActivity.class);
                startActivity(intent4);
                break;
            case R.id.file_item:
                AnalyticsUtils.getInstance().onEvent(this, "bdianjiyunpan");
                Intent intent5 = new Intent(this, OrangeFileActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    /**
     * 监听网络切换
     */
    private void registerContentObservers() {
        wifiReceiver = new WifiBroad();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getApplicationContext().registerReceiver(wifiReceiver, filter);

        //注册自动备份监听器
        mPhotoContentObserver = PhotoContentObserver.getInstance(this, new Handler());
        Uri photoUri = Uri.parse("content://media/external/images/media");
        getContentResolver().registerContentObserver(photoUri, true, mPhotoContentObserver);

    }

    /**
     * 版本更新dialog
     */
    private void checkUpgrade() {
        // The channel app key identifies this build to the upgrade service, and the constant below
        // is used when no key is found.
        String code = ChannelUtil.getAppKey(this);
        if (TextUtils.isEmpty(code)) {
            code = "YOUR_APP_KEY";
        }
        upgradeManager = UpgradeManager.getInstance();
        // Passes the context, product id, key and the layout and style for the upgrade dialog;
        // upgrade must follow init.
        upgradeManager.init(this, "YOUR_PRODUCT_ID", true, code, R.layout.upgrade_dialog_view, R.style.upgrade_dialog_style);
        upgradeManager.upgrade(new UpgradeCallBack() {

            @Override
            public void exitApp() {
                // Skips finish when the activity is already finishing, so the same activity is not
                // finished twice.
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void setUpgradeState(int upgradeType) {
                // An upgrade type of 200 records upgrade_flag = true through upgradeHint; other
                // types store nothing.
                if (200 == upgradeType) {
                    upgradeHint();
                }
            }

            @Override
            public void upgradeData(UpgradeInfo info, int count, int upgradeState) {
                MLog.d("upgrade_debug", "选择了几个" + count);
                MLog.i("upgrade_log", "upgradeData");
            }

            @Override
            public void setUpgradeType(int type, int downloadState) {
                MLog.i("upgrade_log", "setUpgradeType");
                // For type 1 the manager is shut down, this activity finishes and the process is
                // killed, so no activity or service of the app keeps running.
                if (1 == type) {
                    //点击立即升级才退出应用
                    if (null != upgradeManager) {
                        upgradeManager.exitApp();
                    }
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                // A download state of 200 resets upgrade_flag to false, undoing what upgradeHint
                // stored.
                if (200 == downloadState) {
                    SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                    edit.putBoolean("upgrade_flag", false);
                    edit.commit();
                }
            }

            @Override
            public void setUpgradeData(UpgradeInfo info) {
                MLog.i("upgrade_log", "setUpgradeData");
            }

        }, CheckUpgradeController.CHECK_BY_SELF, 1);
    }


    /**
     * Stores upgrade_flag = true with a synchronous commit so the value is on disk before other
     * code reads it.
     */
    private void upgradeHint() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upgrade_flag", true);
        edit.commit();

    }

    /**
     * @Description: 收货箱领取容量
     */
    public void getReceiveSpace() {
        // checkInternet from BaseActivity gates the call, so nothing is sent while offline.
        if (checkInternet()) {
            // The request carries the sign-on token and the fixed platform value as POST form
            // fields.
            String token = LoginUtils.getInstance().getSSoTk();
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", token);
            map.put("platform", "android");
            // Successful replies go to mReceiveSpaceListener.
            JsonObjectPostRequest mMovieDetailRequest = new JsonObjectPostRequest(AppConstants.DISK_RECEIVE_SPACE_INFO, map, mReceiveSpaceListener, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Queued on the application-wide request queue; the reply arrives later on the main
            // thread, as Volley delivers it.
            DiskApplication.getInstance().addToRequestQueue(mMovieDetailRequest);
        }
    }

    /**
     * Shows the receive-space dialog only when "succ" reads as the string "1"; optString turns a
     * numeric 1 into "1" and returns an empty string for a missing key, so a reply without "succ"
     * shows nothing.
     */
    final Response.Listener<JSONObject> mReceiveSpaceListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            String succ = response.optString("succ");
            if ("1".equals(succ)) {
                ReceiveSpaceDialog receiveSapceDialog = new ReceiveSpaceDialog(OrangeMainActivity.this);
                receiveSapceDialog.show();

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onResume(this);
        // openLockPattern from BaseActivity runs on every resume, including returns from the
        // screens opened in onClick.
        openLockPattern();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle, then shuts down the upgrade manager, pauses every download and
        // upload job and closes the photo, calendar and contacts backup processes.
        super.onDestroy();
        instance = null;
        upgradeManager.exitApp();
        DiskApplication.getInstance().getDownLoaddManager().pauseAllDownLoad();
        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
        BackupPhotoService.getInstance().closeBackupProc();
        BackupCalendarService.getInstance().closeBackupProc();
        BackupContactsService.getInstance().closeBackupProc();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (shareTerraceHelper != null) {
            // Passes the sign-on result of the share flow to the helper so it can finish
            // authorizing.
            shareTerraceHelper.ssoHandlerCall(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (shareTerraceHelper != null) {
            // Hands the new intent to the Weibo handling with this activity as the callback, which
            // leads to onResponse.
            shareTerraceHelper.onWeiBoCall(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Error code 0 shows "share succeeded", 1 shows "share cancelled" and 2 shows "share
        // failed"; any other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by doQuitHandling from BaseActivity instead of the default finish.
        doQuitHandling();
    }

    public BaseFragment getCurrentFragment() {
        return null;
    }

    /**
     * 按屏幕尺寸设置头像和各入口的大小
     */
    private void initItemView() {
        RelativeLayout backup = (RelativeLayout) findViewById(R.id.backup_item);
        RelativeLayout receive = (RelativeLayout) findViewById(R.id.receive_item);
        RelativeLayout ablum = (RelativeLayout) findViewById(R.id.ablum_item);
        RelativeLayout file = (RelativeLayout) findViewById(R.id.file_item);

        RelativeLayout backup_left = (RelativeLayout) findViewById(R.id.backup_item_left);
        RelativeLayout receive_left = (RelativeLayout) findViewById(R.id.receive_item_left);
        RelativeLayout ablum_left = (RelativeLayout) findViewById(R.id.ablum_item_left);
        RelativeLayout file_left = (RelativeLayout) findViewById(R.id.file_item_left);

        // Example for a 1080x1920 screen: itemH = 1920 / 8 = 240, itemTop = (int) 249.6 = 249 and
        // itemW = (int) 432.0 = 432, so the avatar is 432x432 with a 249 top margin and each tile
        // is 240 high with a 240x240 left box.
        int h = Tools.getScreenHeight(this);
        int w = Tools.getScreenWidth(this);

        // Integer division truncates, so the tile height is rounded down.
        int itemH = h / 8;
        int itemTop = (int) (h * 0.13);
        int itemW = (int) (w * 0.4F);
        //用户头像布局
        RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) userPhoto.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams2 = backup.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams3 = receive.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams4 = ablum.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams5 = file.getLayoutParams();

        ViewGroup.LayoutParams mLayoutParams6 = backup_left.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams7 = receive_left.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams8 = ablum_left.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams9 = file_left.getLayoutParams();

        mLayoutParams1.height = itemW;
        mLayoutParams1.width = itemW;
        mLayoutParams1.topMargin = itemTop;

        mLayoutParams2.height = itemH;
        mLayoutParams3.height = itemH;
        mLayoutParams4.height = itemH;
        mLayoutParams5.height = itemH;

        mLayoutParams6.height = itemH;
        mLayoutParams6.width = itemH;
        mLayoutParams7.height = itemH;
        mLayoutParams7.width = itemH;
        mLayoutParams8.height = itemH;
        mLayoutParams8.width = itemH;
        mLayoutParams9.height = itemH;
        mLayoutParams9.width = itemH;

        // Applying the params again with setLayoutParams requests a new layout, so the new sizes
        // take effect.
        backup.setLayoutParams(mLayoutParams2);
        receive.setLayoutParams(mLayoutParams3);
        ablum.setLayoutParams(mLayoutParams4);
        file.setLayoutParams(mLayoutParams5);

        backup_left.setLayoutParams(mLayoutParams6);
        receive_left.setLayoutParams(mLayoutParams7);
        ablum_left.setLayoutParams(mLayoutParams8);
        file_left.setLayoutParams(mLayoutParams9);
    }

    /**
     * @ClassName: mBackUpListener
     * @Description: 开启备份的交互事件
     */
    private class mBackUpListener implements CommonDialog.OnBtClickListener {

        @Override
        public void onLeftBtClick() {
            //取消开启备份
            AnalyticsUtils.getInstance().onEvent(OrangeMainActivity.this, "btancengzhaopianbeifen");
            // The refusal is stored through SharedPreferencesHelper, and no backup starts.
            SharedPreferencesHelper.commitIsAutoBackupPhoto(false);
        }

        @Override
        public void onRightBtClick() {
            //开启备份
            SharedPreferencesHelper.commitIsAutoBackupPhoto(true);
            // Reads back the value just stored, with true as its default.
            boolean flag = SharedPreferencesHelper.getIsAutoBackupPhoto(true);

            // 进行备份
            if (flag && NetWorkTypeUtils.isWifi()) {
                // Backup starts right away only if the device is on Wi‑Fi; otherwise only the
                // choice is kept.
                BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
            }
        }
    }

    @Override
    public void closeMe() {
        finish();
    }
}
