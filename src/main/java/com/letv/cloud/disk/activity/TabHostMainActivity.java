/*
 * Hosts the app's main two-tab screen and starts its background work. onCreate builds a
 * FragmentTabHost from four parallel arrays indexed by tab position. It then runs the first-launch
 * or auto-backup photo logic, the optional receive-space request and the upgrade check, registers
 * a Wi-Fi receiver and a photo content observer, and subscribes to the application bus. onDestroy
 * undoes those registrations and pauses downloads, uploads and backups, so anything added to
 * onCreate needs a matching release there. Tab switches and double taps are announced to other
 * components as string events on the bus, and share-record pages fetched from the server are
 * written to the share-user table on a background thread.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.core.upgrade.CheckUpgradeController;
import com.letv.android.client.upgrade.core.upgrade.UpgradeCallBack;
import com.letv.android.client.upgrade.core.upgrade.UpgradeManager;
import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.backup.controller.BackupCalendarService;
import com.letv.cloud.disk.backup.controller.BackupContactsService;
import com.letv.cloud.disk.backup.controller.BackupPhotoService;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.fragment.PersonalCloudDiskFragment;
import com.letv.cloud.disk.fragment.UserSetFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.letv.cloud.disk.p2pShare.controller.ShareMessageDatebaseUtils;
import com.letv.cloud.disk.p2pShare.service.ReceiveFileObserver;
import com.letv.cloud.disk.upload.back.PhotoContentObserver;
import com.letv.cloud.disk.upload.back.WifiBroad;
import com.letv.cloud.disk.uitls.ChannelUtil;
import com.letv.cloud.disk.uitls.CloseMe;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.view.CommonDialog;
import com.letv.cloud.disk.view.ReceiveSpaceDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabHostMainActivity extends BaseActivity implements TabHost.OnTabChangeListener, IWeiboHandler.Response, CloseMe, View.OnTouchListener, ReceiveFileObserver {

    /**
     * Static reference set in onCreate and cleared in onDestroy, so code reading it sees null once
     * this activity has been destroyed.
     */
    public static TabHostMainActivity instance = null;

    /**
     * Fed by onTouch; its TabGestureListener decides whether a double tap is reported as a share
     * event.
     */
    private GestureDetector gestureDetector;
    private FragmentTabHost tabHost;
    private FragmentManager fragmentManager;

    /**
     * tabNames, tabFragments, normalImages and selectImages are parallel: index i of each
     * describes tab i. They must keep the same length and order, because initTab, getTabView and
     * updateTab index all of them with the same i.
     */
    private String[] tabNames = {"个人云", "设置"};

    private Class[] tabFragments = {PersonalCloudDiskFragment.class, UserSetFragment.class};

    private int[] normalImages = {R.drawable.main_tab_disk_normal, R.drawable.main_tab_set_normal};

    private int[] selectImages = {R.drawable.main_tab_disk_select, R.drawable.main_tab_set_select};
    // 监听升级更新
    private UpgradeManager upgradeManager;
    // 分享
    private SharedTerraceHelper shareTerraceHelper;
    /**
     * Both are created in registerContentObservers and released in onDestroy; the receiver is
     * registered on the application context, so it must be unregistered from that same context.
     */
    private WifiBroad wifiReceiver;
    private PhotoContentObserver mPhotoContentObserver;

    /**
     * Set on each touch-down from the current tab index and read by onDoubleTap.
     */
    private boolean isOnShareTab;
    /**
     * Read once when the activity object is constructed, so a later change of login is not picked
     * up; it scopes the share-user lookups in MyTask.
     */
    private String uid = LoginUtils.getInstance().getUID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        // 保存当前实例
        instance = this;
        // 实例化组件
        fragmentManager = getSupportFragmentManager();
        tabHost = (FragmentTabHost) findViewById(R.id.tabhost_main);
        // setup must run before any addTab call, which is why initTab comes after it.
        tabHost.setup(this, fragmentManager, R.id.contenglayout_main);
        tabHost.getTabWidget().setDividerDrawable(null);
        // 点击事件
        tabHost.setOnTabChangedListener(this);
        gestureDetector = new GestureDetector(this, new TabGestureListener());
        // 初始化选项卡
        initTab();
        // init ends by calling checkUpgrade, which assigns upgradeManager; onDestroy relies on
        // that assignment having happened.
        init();
        registerContentObservers();
        // Pairs with the unregister call in onDestroy.
        DiskApplication.getInstance().getBus().register(this);
        // Closes a login screen that is still open, so that pressing back cannot return to it.
        if(LoginActivity.instance != null&&!LoginActivity.instance.isFinishing()){
        	LoginActivity.instance.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.getInstance().onPageStart("TabHostMainActivity");
        AnalyticsUtils.getInstance().onResume(TabHostMainActivity.this);
        
        // Runs on every return to the foreground, not only after creation.
        openLockPattern();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsUtils.getInstance().onPageEnd("TabHostMainActivity");
        AnalyticsUtils.getInstance().onPause(TabHostMainActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空当前Activity的信息.
        instance = null;
        // Relies on checkUpgrade having assigned upgradeManager during onCreate.
        upgradeManager.exitApp();
        // 暂停所有下载
        DiskApplication.getInstance().getDownLoaddManager().pauseAllDownLoad();
        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllDownloadJob();
        DiskApplication.getInstance().getUpdownloadFileManager().pauseAllUploadJob();
        // 停止所有备份
        BackupPhotoService.getInstance().closeBackupProc();
        BackupCalendarService.getInstance().closeBackupProc();
        BackupContactsService.getInstance().closeBackupProc();
        DiskApplication.getInstance().getBus().unregister(this);
        getApplicationContext().unregisterReceiver(wifiReceiver);
        getContentResolver().unregisterContentObserver(mPhotoContentObserver);
    }

    /**
     * 监听网络切换和相册变化, 自动备份照片
     */
    private void registerContentObservers() {
        wifiReceiver = new WifiBroad();
        // Receives Wi-Fi network state changes so that photo backup can react to connectivity.
        getApplicationContext().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // new Handler() here binds to the main thread's looper, because onCreate runs on that
        // thread.
        mPhotoContentObserver = PhotoContentObserver.getInstance(this, new Handler());
        Uri photoUri = Uri.parse("content://media/external/images/media");
        // The true flag also reports changes to descendant URIs, that is, to individual image rows
        // under the media collection.
        getContentResolver().registerContentObserver(photoUri, true, mPhotoContentObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check keeps this a no-op until a share helper has been set; SSO results for
        // that helper arrive here.
        if (shareTerraceHelper != null) {
            shareTerraceHelper.ssoHandlerCall(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数来接收微博客户端返回的数据
        if (shareTerraceHelper != null) {
            shareTerraceHelper.onWeiBoCall(intent, this);
        }
    }

    /**
     * 接收微博客户端返回的分享结果。
     *
     * @param baseResp 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0 shows a success toast, 1 a cancel toast and 2 a failure toast; any other code
        // is ignored silently.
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
        // super is not called, so back does not finish the activity by default; the inherited
        // doQuitHandling decides what happens.
        doQuitHandling();
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        // Tab i is registered under the tag tabNames[i] with the fragment class tabFragments[i];
        // with two names, tab 0 is PersonalCloudDiskFragment and tab 1 is UserSetFragment.
        for (int i = 0; i < tabNames.length; i++) {
            // 新建tab,并返回高亮提示的图片.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabNames[i]).setIndicator(getTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
            // The tag is overwritten on each pass, so after the loop it holds the last index, 1.
            tabHost.setTag(i);
        }
    }

    /**
     * 获取tabView
     *
     * @param id
     * @return
     */
    private View getTabView(int id) {
        // Each call inflates a fresh indicator view whose notification dot starts invisible.
        View view = LayoutInflater.from(this).inflate(R.layout.item_main_tab_layout, null);
        TextView txt_tabspec = (TextView) view.findViewById(R.id.textView_tabspec);
        txt_tabspec.setText(tabNames[id]);
        ImageView message_notify = (ImageView) view.findViewById(R.id.share_message_notify);
        message_notify.setVisibility(View.INVISIBLE);
        // TabHost makes the first added tab current, so tab 0's indicator starts with its selected
        // icon and every other tab with the normal one; updateTab keeps the icons in sync
        // afterwards.
        if (id == 0) {
            ((ImageView) view.findViewById(R.id.imageView_tabspec)).setImageResource(selectImages[id]);
        } else {
            ((ImageView) view.findViewById(R.id.imageView_tabspec)).setImageResource(normalImages[id]);
        }
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Called on every tab switch.
        updateTab();
    }

    /**
     * 更新切换顶部Tab选项 *
     */
    private void updateTab() {
        TabWidget tabw = tabHost.getTabWidget();
        // The tab widget's children are the indicator views from getTabView in the order they were
        // added, so child i matches array index i. For example, switching to tab 1 sets child 0 to
        // normalImages[0] and child 1 to selectImages[1].
        for (int i = 0; i < tabw.getChildCount(); i++) {
            ImageView imageview = (ImageView) tabw.getChildAt(i).findViewById(R.id.imageView_tabspec);
            if (i == tabHost.getCurrentTab()) {
                imageview.setImageResource(selectImages[i]);
            } else {
                imageview.setImageResource(normalImages[i]);
            }
        }
        // Posted after the icons are updated, so subscribers can refresh share message state for
        // the new tab.
        DiskApplication.getInstance().getBus().post("ShareMessageNoti");
    }


    @Override
    public void closeMe() {
        finish();
    }

    /**
     * 启动程序弹框进行相应的提示
     */
    private void init() {
        // 是否第一次进来
        boolean first = SharedPreferencesHelper.getSharedPreferences().getBoolean(
                "launchappfirst", true);
        // "launchappfirst" defaults to true, so a fresh install takes this branch once. Writing
        // false at the end of the branch sends every later launch to the else branch.
        if (first) {
            StatisticsUtil.statisticsInfo(this, "LetvBackups");
            StatisticsUtil.doActionInfo(this, "0");
            // 单点登陆第一次进来，判断时候是黑名单用户
            LoginUtils.getInstance().checkBlackUser(this);
            String msg = "开启照片备份享受云端相册,确定打开相册备份吗？";
            // The dialog's buttons decide auto-backup: the left button turns it off, and the right
            // button turns it on and may start a backup at once (see mBackUpListener).
            CommonDialog mCommonDialog = new CommonDialog(this, "相册备份", msg, true);
            mCommonDialog.setOnBtClickListener(new mBackUpListener());
            mCommonDialog.show();
            SharedPreferencesHelper.getEditor().putBoolean("launchappfirst", false);
            SharedPreferencesHelper.getEditor().commit();
        } else {
            // 首先判断用户是否开启了自动备份相册
            boolean flag = SharedPreferencesHelper.getSharedPreferences().getBoolean(
                    "isautobackup", true);
            // Auto-backup defaults to true when the key has never been written, and a backup
            // starts only on Wi-Fi.
            if (flag && NetWorkTypeUtils.isWifi()) {
                // 启动自动备份照片
                BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
            }
        }
        // weixin_login works as a one-shot flag: it is cleared before the request is sent, so the
        // receive-space check runs at most once each time the flag is set.
        boolean weixin_flag = SharedPreferencesHelper.getSharedPreferences().getBoolean("weixin_login", false);
        if (weixin_flag) {
            SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
            edit.putBoolean("weixin_login", false);
            edit.commit();
            getReceiveSpace();
        }
        // 检测升级
        checkUpgrade();
    }

    /**
     * Button handler for the first-launch backup dialog; both buttons persist the user's choice
     * through SharedPreferencesHelper.
     */
    private class mBackUpListener implements CommonDialog.OnBtClickListener {

        @Override
        public void onLeftBtClick() {
        	AnalyticsUtils.getInstance().onEvent(TabHostMainActivity.this, "btancengzhaopianbeifen");
            SharedPreferencesHelper.commitIsAutoBackupPhoto(false);
        }

        @Override
        public void onRightBtClick() {
            // Stores the choice, then starts auto backup only when on Wi-Fi; otherwise the stored
            // flag lets the else branch of init start it on a later launch.
            SharedPreferencesHelper.commitIsAutoBackupPhoto(true);
            boolean flag = SharedPreferencesHelper.getIsAutoBackupPhoto(true);
            if (flag && NetWorkTypeUtils.isWifi()) {
                BackupPhotoService.startBackupPhoto("BACKUP_TYPE_AUTO_BACKUP");
            }
        }

    }

    public class TabGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // isOnShareTab was set by the onDown that began this gesture, so the event is posted
            // only when tab index 1 was current at that moment.
            if (isOnShareTab) {
                DiskApplication.getInstance().getBus().post("DoubleTapShare");
            }
            // Returning true marks the double tap as consumed.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Recomputed at every touch-down, so the flag reflects the tab that was current when
            // the gesture started.
            if (tabHost.getCurrentTab() == 1) {
                isOnShareTab = true;
            } else {
                isOnShareTab = false;
            }
            return super.onDown(e);
        }
    }

    @Override
    public void receiveFile(ShareFileItem mShareFileItem) {

    }

    /**
     * 检查更新版本
     */
    private void checkUpgrade() {
        // Uses the channel app key, falling back to a fixed string when the key is null or empty.
        String code = ChannelUtil.getAppKey(this);
        if (TextUtils.isEmpty(code)) {
            code = "YOUR_APP_KEY";
        }
        upgradeManager = UpgradeManager.getInstance();
        // Stores the manager in the field before upgrade runs, so the callbacks and onDestroy can
        // reach it.
        upgradeManager.init(this, "YOUR_PRODUCT_ID", true, code, R.layout.upgrade_dialog_view, R.style.upgrade_dialog_style);
        upgradeManager.upgrade(new UpgradeCallBack() {
            @Override
            public void exitApp() {
                if (!isFinishing()) {
                    TabHostMainActivity.this.finish();
                }
            }

            @Override
            public void setUpgradeState(int upgradeType) {
                // State 200 records through upgradeHint that an upgrade is available.
                if (upgradeType == 200) {
                    upgradeHint();
                }
            }

            @Override
            public void upgradeData(UpgradeInfo info, int selectRelatedAppCount, int upgradeState) {
                MLog.d("upgrade_dev", "选择了几个" + selectRelatedAppCount);
                MLog.i("upgrade_log", "upgradeData");
            }

            @Override
            public void setUpgradeType(int type, int state) {
                MLog.i("upgrade_log", "setUpgradeType");
                // Type 1 exits the upgrade manager, finishes the activity and kills the process;
                // finish only schedules destruction, so onDestroy's cleanup does not run on this
                // path.
                if (1 == type) {  // 强制更新
                    if (upgradeManager != null) {
                        upgradeManager.exitApp();
                    }
                    TabHostMainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                // A state of 200 here clears upgrade_flag, which is the opposite of what
                // setUpgradeState does for 200.
                if (200 == state) {
                    SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                    edit.putBoolean("upgrade_flag", false);
                    edit.commit();
                }

            }

            @Override
            public void setUpgradeData(UpgradeInfo upgradeInfo) {
                MLog.i("upgrade_log", "setUpgradeData");

            }
        }, CheckUpgradeController.CHECK_BY_SELF, 1);
    }

    /**
     * Persists upgrade_flag as true with a synchronous commit.
     */
    private void upgradeHint() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upgrade_flag", true);
        edit.commit();
    }

    /**
     * Posts sso_tk and platform; the result goes to mReceiveSpaceListener and errors are ignored.
     * Nothing is sent when checkInternet returns false.
     */
    public void getReceiveSpace() {
        if (checkInternet()) {
            String token = LoginUtils.getInstance().getSSoTk();
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", token);
            map.put("platform", "android");
            JsonObjectPostRequest mMovieDetailRequest = new JsonObjectPostRequest(AppConstants.DISK_RECEIVE_SPACE_INFO, map, mReceiveSpaceListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // Add the request to the RequestQueue.
            DiskApplication.getInstance().addToRequestQueue(mMovieDetailRequest);
        }
    }

    final Response.Listener<JSONObject> mReceiveSpaceListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // The dialog is shown only when "succ" is the string "1"; a missing or different value
            // shows nothing.
            String succ = response.optString("succ");
            if("1".equals(succ)){
                ReceiveSpaceDialog receiveSapceDialog = new ReceiveSpaceDialog(TabHostMainActivity.this);
                receiveSapceDialog.show();

            }
        }
    };

    /**
     * Shared no-op error listener, used by gsharerecord.
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches forwarded here drive the double-tap detection; the return value tells the view
        // whether the detector consumed the event.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Requests one page of share records, up to 100 per page, and passes isClear to the listener.
     * The signature is computed after all the other fields are put, so _sign covers sso_tk, limit,
     * page, platform and _time, and a parameter added after the signing line would not be signed.
     */
    private void gsharerecord(int page,boolean isClear) {
        if (checkInternet()) {
            String token = LoginUtils.getInstance().getSSoTk();
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", token);
            map.put("limit", "100");
            map.put("page", "" + page);
            map.put("platform", "android");
            // Whole seconds, truncated by integer division; for example, 12345678 ms becomes
            // "12345".
            map.put("_time", "" + System.currentTimeMillis() / 1000);
            map.put("_sign", LetvSign.signForParamsMd5(map, this));
            String pullChatListURL = AppConstants.SHAREINFO_RERECORDLIST_URL;
            JsonObjectPostRequest mPullDataRequest = new JsonObjectPostRequest(pullChatListURL, map, new SharerecordRepListener(isClear), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mPullDataRequest);
        }
    }

    private class SharerecordRepListener implements Response.Listener<JSONObject> {
        private boolean tag;
        public SharerecordRepListener(boolean flag) {
            tag = flag;
        }

        @Override
        public void onResponse(JSONObject response) {
            int mErrorCode = response.optInt("errorCode");
            // optInt yields 0 when errorCode is missing, so such a response is handled as success
            // as long as data is present.
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                        // Parsing and database writes move off the main thread into an AsyncTask.
                        new MyTask(response).execute();
                }
            }
        }
    }

    /**
     * The response is held in a field and doInBackground ignores its varargs, which is why
     * execute() is called with no arguments.
     */
    class MyTask extends AsyncTask<JSONObject, Integer, List<ShareFileUser>> {

        private JSONObject response;
        public MyTask(JSONObject response) {
            super();
            this.response = response;
        }
        @Override
        protected List<ShareFileUser> doInBackground(JSONObject... params) {
            List<ShareFileUser> list = new ArrayList<ShareFileUser>();
            // data is not null here because SharerecordRepListener checked it before starting the
            // task.
            JSONArray mListData = response.optJSONObject("data").optJSONArray("list");
            if (mListData != null && mListData.length() > 0) {
                for (int i = 0; i < mListData.length(); i++) {
                    ShareFileUser mShareFileUser = new ShareFileUser(mListData.optJSONObject(i));
                    // Each user is built from its list entry, and optUser then fills in more
                    // fields from the whole response.
                    mShareFileUser.optUser(response, mShareFileUser);
                    // A user already stored for the current uid is updated; any other user is
                    // inserted.
                    if (ShareMessageDatebaseUtils.isShareUserExist(DiskApplication.getInstance().getShareUserDao(), mShareFileUser, uid)) {
                            ShareMessageDatebaseUtils.updateUser(DiskApplication.getInstance().getShareUserDao(), mShareFileUser);
                    } else {
                            DiskApplication.getInstance().getShareUserDao().insertOrReplace(mShareFileUser);
                    }
                }
            }
            return list;

        }
        @Override
        protected void onPostExecute(List<ShareFileUser> list) {
            super.onPostExecute(list);
        }
    }
}
