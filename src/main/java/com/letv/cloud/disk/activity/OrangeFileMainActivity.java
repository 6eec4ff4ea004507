/*
 * Main file screen: a FragmentTabHost with four tabs (files, upload, download and share
 * management) under one title bar that the activity owns but the fragments drive. Title button
 * clicks become string events posted on the application's Otto bus, and fragments post strings
 * back that getPostString parses to change the title text and button visibility. The bus
 * registration lasts only from onResume to onPause, so events posted while paused do not reach
 * this activity. Fragments hand themselves in through the setters and a back listener, which
 * onBackPressed consults in a fixed tab order; the share helper and the Weibo response callback
 * report share results.
 */
package com.letv.cloud.disk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.fragment.BaseFragment;
import com.letv.cloud.disk.fragment.DownloadManagerFragment;
import com.letv.cloud.disk.fragment.FilelistFragment;
import com.letv.cloud.disk.fragment.ShareManagerFragment;
import com.letv.cloud.disk.fragment.UploadManagerFragment;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.squareup.otto.Subscribe;

public class OrangeFileMainActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, View.OnClickListener, IWeiboHandler.Response {
    /**
     * Tab indices, matching the order of tabNames and tabFragments.
     */
    public static final int FILE_0 = 0;
    public static final int UP_1 = 1;
    public static final int DOWN_2 = 2;
    public static final int SHARE_3 = 3;
    /**
     * Both arrays are indexed by tab position; initTab and resetTitleView rely on them having the
     * same length and order.
     */
    private String[] tabNames = { "文件", "上传管理", "下载管理", "分享管理" };
    private Class[] tabFragments = { FilelistFragment.class,
            UploadManagerFragment.class, DownloadManagerFragment.class,
            ShareManagerFragment.class };
    private FragmentTabHost tabHost;
    private FragmentManager fragmentManager;
    private SharedTerraceHelper shareTerraceHelper;
    /**
     * Set by the fragments themselves; each stays null until its fragment registers, and
     * onBackPressed skips any that are null.
     */
    private FilelistFragment filelistFragment;
    private ShareManagerFragment shareManagerFragment;
	private DownloadManagerFragment downloadManagerFragment;
	private UploadManagerFragment uploadManagerFragment;
    public  SharedTerraceHelper getShareTerraceHelper() {
  		return shareTerraceHelper;
  	}
    public  void setFilelistFragment(FilelistFragment filelistFragment) {
		this.filelistFragment = filelistFragment;
	}
   
    public  void setShareManagerFragment(ShareManagerFragment shareManagerFragment) {
		this.shareManagerFragment = shareManagerFragment;
	}
    public  void setDownloadManagerFragment(DownloadManagerFragment downloadManagerFragment) {
		this.downloadManagerFragment = downloadManagerFragment;
	}
    public  void setUploadManagerFragment(UploadManagerFragment uploadManagerFragment) {
		this.uploadManagerFragment = uploadManagerFragment;
	}
    /**
     * 标题控件点击时发送的标识
     */
    public static final String LEFT_IMG = "leftImg";
    public static final String LEFT_TXT = "leftTxt";
    public static final String RIGHT_IMG = "rightImg";
    public static final String RIGHT_TXT = "rightTxt";
    /**
     * 返回键监听实例
     */
    public IBackPressedListener mIBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_main_orange);
        shareTerraceHelper = new SharedTerraceHelper(this);
        fragmentManager = this.getSupportFragmentManager();
        tabHost = (FragmentTabHost) this.findViewById(R.id.tabhost_main);
        // setup must run before any addTab; contenglayout_main is the container that receives each
        // tab's fragment.
        tabHost.setup(this, fragmentManager, R.id.contenglayout_main);
        tabHost.getTabWidget().setDividerDrawable(null);
        // Because this listener is set before initTab, adding the first tab can already call
        // updateTab; the titleNameText null check there covers the title not being initialized
        // yet.
        tabHost.setOnTabChangedListener(this);
        initTab();
        initTitleView();
    }

    /**
     * 初始化标题控件
     */
    @Override
    public void initTitleView() {
        super.initTitleView();
        titleNameText.setText("文件");
        // Only checkBtn is made visible here; select-all and cancel keep their layout visibility
        // until resetTitleView or a bus event changes them.
        checkBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        checkBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * 初始化标题
     * 
     */
    public void resetTitleView() {
        // The title follows the current tab, e.g. tab 2 gives 下载管理; the bar then returns to browse
        // mode with back and check shown and select-all and cancel hidden.
        titleNameText.setText(tabNames[tabHost.getCurrentTab()]);
        checkBtn.setVisibility(View.VISIBLE);
        selectAllBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调
        shareTerraceHelper.ssoHandlerCall(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 微博分享单例回调
        shareTerraceHelper.onWeiBoCall(intent, this);
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        for (int i = 0; i < tabNames.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabNames[i]).setIndicator(
                    getTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
            // The tag is overwritten on each pass, so after the loop the tab host's tag is the
            // last index, 3.
            tabHost.setTag(i);
        }
    }

    /**
     * 设置tab 上的view
     * 
     * @param id
     * @return
     */
    private View getTabView(int id) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_file_tab_layout, null);
        TextView space = (TextView) view.findViewById(R.id.textView_space);
        TextView textView = (TextView) view.findViewById(R.id.textView_tabspec);
        textView.setText(tabNames[id]);

        // Tab 0 starts white because it is selected first; the others start light blue until
        // updateTab recolours them.
        if (id == 0) {
            textView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            textView.setTextColor(Color.parseColor("#a4cffa"));
        }
        // 分享管理,分割线不显示
        if (id == 3) {
            space.setVisibility(View.GONE);
        } else {
            space.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * tabWiget的点击事件
     */
    @Override
    public void onTabChanged(String tabId) {
        updateTab();
    }

    /**
     * 更新tab
     */
    private void updateTab() {
        // Every tab is repainted on each change: the current one turns white with its bottom
        // marker shown and the title reset, and all others go light blue with the marker hidden.
        TabWidget tabw = tabHost.getTabWidget();
        for (int i = 0; i < tabw.getChildCount(); i++) {
            View view = tabw.getChildAt(i);
            TextView textView = (TextView) view
                    .findViewById(R.id.textView_tabspec);
            TextView bottom = (TextView) view
                    .findViewById(R.id.textView_bottom_space);
            if (i == tabHost.getCurrentTab()) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                bottom.setVisibility(View.VISIBLE);
                if (titleNameText != null) {// 标题初始化
                    resetTitleView();
                }
            } else {
                textView.setTextColor(Color.parseColor("#a4cffa"));
                bottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views with the ids left_img, left_txt, right_img or right_txt produce an event;
        // other clicks fall through the switch.
        switch (v.getId()) {
        case R.id.left_img:
            updateTitleBar(tabHost.getCurrentTab(), LEFT_IMG);
            break;
        case R.id.left_txt:
            updateTitleBar(tabHost.getCurrentTab(), LEFT_TXT);
            break;
        case R.id.right_img:
            updateTitleBar(tabHost.getCurrentTab(), RIGHT_IMG);
            break;
        case R.id.right_txt:
            updateTitleBar(tabHost.getCurrentTab(), RIGHT_TXT);
            break;
        }
    }

    /**
     * 切换标题栏
     */
    private void updateTitleBar(int tabNum, String point) {

        // All four tab indices post the same label, so the event carries no tab number; an index
        // outside 0 to 3 posts nothing.
        switch (tabNum) {
        case FILE_0:// 文件
        case UP_1:// 上传管理
        case DOWN_2:// 下载管理
        case SHARE_3:// 分享管理
            DiskApplication.getInstance().getBus().post(point);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("OrangeFileMainActivity");
        openLockPattern();
        // Registered only while resumed and unregistered in onPause, so getPostString runs only
        // for events posted while the activity is in front.
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("OrangeFileMainActivity");
        DiskApplication.getInstance().getBus().unregister(this);
    }

    /**
     * 返回键监听
     * 
     */
    public interface IBackPressedListener {
        /**
         * The same listener is asked about each registered fragment in turn; true means that
         * fragment handled the press, false lets onBackPressed act for it.
         */
        boolean onBack(BaseFragment baseFragment);
    }

    /**
     * 返回键监听
     * 
     * @param mIBackPressedListener
     */
    public void setBackPressedListener(
            IBackPressedListener mIBackPressedListener) {
        this.mIBackPressedListener = mIBackPressedListener;
    }

    /**
     * 四个界面对返回键的处理
     */
    @Override
    public void onBackPressed() {
        // 文件界面
        if ((mIBackPressedListener != null) && (filelistFragment !=null)
                && !mIBackPressedListener.onBack(filelistFragment)) {// 取消checkBox状态和搜索状态
                // Reached only when the listener is set, the file list has registered and onBack
                // returned false for it; a true answer falls through to the upload check below
                // with the same listener, and so on down to sharing. Here back leaves check mode
                // first, then clears a non-empty search, and only then closes.
                if (filelistFragment.comeCheckFlag) {
                	filelistFragment.cancelOrBackButton();
                } else if (filelistFragment != null
                		&& filelistFragment.searchEditText != null
                		&& filelistFragment.searchEditText.getText()
                        .length() != 0) {
                	filelistFragment.recoveryUI(true);
                	filelistFragment.searchEditText.setText("");
                } else {
                    super.onBackPressed();
                }

        } else if ((mIBackPressedListener != null) && (uploadManagerFragment != null)
                && !mIBackPressedListener.onBack(uploadManagerFragment)) {// 上传管理
                // While upload management is in select mode the empty branch keeps the activity
                // open; download and share below work the same way.
                if (uploadManagerFragment.isSelect) {
                } else {
                    super.onBackPressed();
                }
        } else if ((mIBackPressedListener != null) && (downloadManagerFragment != null)
                && !mIBackPressedListener.onBack(downloadManagerFragment)) {// 下载管理
                if (downloadManagerFragment.isSelect) {
                } else {
                    super.onBackPressed();
                }
        }else if ((mIBackPressedListener != null) && (shareManagerFragment != null)
                && !mIBackPressedListener.onBack(shareManagerFragment)) {// 分享管理
                if (shareManagerFragment.isSelect) {
                } else {
                    super.onBackPressed();
                }
        } else if (mIBackPressedListener == null) {
            // With no listener, back always uses the default. With a listener that returns true
            // for every registered fragment, or with no fragment registered, no branch runs and
            // back does nothing.
            super.onBackPressed();
        }
    }

    /**
     * Every string posted on the bus arrives here, and each if is checked on its own, so one
     * message could match more than one test. Numeric values use the prefix:number form, and the
     * share count uses commas.
     */
    @Subscribe
    public void getPostString(String postString) {
        // 分享错误码回调
        if (postString.startsWith("shareErrorCode")) {
            // For example shareErrorCode:5 gives 5, which is passed to ErrorCodeManager with the
            // fixed argument 16; a non-numeric suffix throws NumberFormatException.
            int errorCode = Integer.parseInt(postString
                    .substring("shareErrorCode:".length()));
            ErrorCodeManager.httpResponseManage(this, errorCode,
                    16);
        }
        // 设置标题按钮为初始状态
        if (postString.equals("shareCheckAction")) {
            shareCheckAction();
        }
        // 初始化标题栏,分享文件二级 服务器错误处理
        if (postString.equals("restTitleView")) {
            resetTitleView();
        }
        // 设置分享单选和多选的界面
        if (postString.startsWith("formatShareSelectCount")) {
            // Expects formatShareSelectCount,selected,total; e.g. formatShareSelectCount,3,10
            // gives 3 and 10. Fewer than three parts throws ArrayIndexOutOfBoundsException.
            int selecedCount = Integer.parseInt(postString.split(",")[1]);
            int totalCount = Integer.parseInt(postString.split(",")[2]);
            formatShareSelectCount(selecedCount, totalCount);
        }
        // 设置下载管理正常状态时的界面
        if (postString.equals("initTitle4DownDisSelect")) {
            // 0 is View.VISIBLE, so back and check show while cancel and select-all hide: browse
            // mode.
            backBtnVisible(0, View.GONE);
        }
        // 设置下载管理删除状态时的界面
        if (postString.startsWith("initTitle4DownSelect") ) {
            // initTitle4DownSelect:0 enters select mode with the button reading 取消全选; any other
            // number shows 全选.
            int status = Integer.parseInt(postString
                    .substring("initTitle4DownSelect:".length()));
            initTitle4DownSelect(status);
        }
        if (postString.equals("initTitle4UpDisSelect")) {
            backBtnVisible(0, View.GONE);
        }
        if (postString.startsWith("initTitle4UpSelect")) {
            int status = Integer.parseInt(postString
                    .substring("initTitle4UpSelect:".length()));
            // Upload select mode reuses the download title handler, so both tabs give the status
            // number the same meaning.
            initTitle4DownSelect(status);
        }
        // 设置标题
        if (postString.startsWith("resetTitleName")) {
            // Everything after the colon becomes the title, e.g. resetTitleName:Photos shows
            // Photos.
            String titleName = postString.substring("resetTitleName:".length());
            titleNameText.setText(titleName);

        }
        // 显示返回按钮
        if (postString.equals("showBackBtn")) {
            backBtn.setVisibility(View.VISIBLE);
        }
        if (postString.equals("backBtnVisible")) {
            // Restores browse mode the same way as the DisSelect events above.
            backBtnVisible(0, View.GONE);
        }
        if (postString.equals("backBtnGone")) {
            backBtnGone();
        }
        if (postString.equals("isCancelBtnShown")) {
            // isShown is also false when an ancestor view is hidden; in either case check mode is
            // treated as ended and the check button comes back.
            if (!cancelBtn.isShown()) {
                checkBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
            }
        }
        if (postString.startsWith("titleNameClick")) {
            // titleNameClick:0 makes the title unclickable; any other number makes it clickable.
            int status = Integer.parseInt(postString
                    .substring("titleNameClick:".length()));
            if (status == 0) {
                titleNameText.setClickable(false);
            } else {
                titleNameText.setClickable(true);
            }

        }

    }

    @Override
    public void onResponse(BaseResponse baseResponse) {

        // errCode 0, 1 and 2 map to the success, cancel and failure toasts; other values show
        // nothing.
        switch (baseResponse.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
            break;

        }

    }

    /**
     * 分享单选和多选 点击时,将titleName改为"选择项目"
     */
    public void  shareCheckAction(){
        titleNameText.setText(R.string.lecloud_check_pro);
        backBtnGone();
    }

    /**
     * 隐藏返回
     */
    private void backBtnGone() {
        // Passes GONE for back and check and 0, View.VISIBLE, for cancel and select-all: the
        // reverse of browse mode.
        backBtnVisible(View.GONE, 0);
    }

    private void formatShareSelectCount(int selecedCount, int totalCount) {
        // Worked values: 0 selected shows the check-items string, 5 gives 已选择5个文件, and 999 or more
        // gives 已选择999+个文件. Select-all reads 取消全选 only when the counts match, e.g. 10 of 10, and 0
        // of 0 also counts as a match.
        if (selecedCount == 0) {
            titleNameText.setText(R.string.lecloud_check_pro);
        } else {
            if (selecedCount < 999) {
                titleNameText.setText("已选择" + selecedCount + "个文件");
            } else {
                titleNameText.setText("已选择999+个文件");
            }

        }
        if (selecedCount == totalCount) {
            selectAllBtn.setText("取消全选");
        } else {
            selectAllBtn.setText("全选");
        }
    }

    /**
     * 返回,全选,取消显示
     * 
     * @param visible
     *            返回、选择按钮的可见性
     * @param gone
     *            取消、全选按钮的可见性
     */
    private void backBtnVisible(int visible, int gone) {
        // Back and check always share one visibility and cancel and select-all the other, so the
        // title bar has only these two modes.
        backBtn.setVisibility(visible);
        checkBtn.setVisibility(visible);
        cancelBtn.setVisibility(gone);
        selectAllBtn.setVisibility(gone);

    }

    /**
     * 下载、上传管理共用, status为0时显示"取消全选"
     * @param status
     */
    private void initTitle4DownSelect( int status) {
        // 隐藏返回
        backBtnGone();
        if (status == 0) {
            selectAllBtn.setText("取消全选");
            } else {
            selectAllBtn.setText("全选");
            } 
    }

}
