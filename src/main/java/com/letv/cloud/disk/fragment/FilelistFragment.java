/*
 * Shows one cloud-disk folder as a paged list and lets the user navigate, search, filter, sort and
 * act on its items. buildDummyData is the single reload path. It signs a page-1 request for
 * mCurrentPid, and ListResponseListener fills mFileListData and hands it to updateUI. When offline
 * it reads the cached listing from FileTable instead. Opening a folder pushes the current pid,
 * name and row onto the application-wide mBackStack, and onBack pops it. Most successful item
 * actions (hide, rename, delete, favorite, new folder) end by calling buildDummyData again. Search
 * keeps its own list and page counters, so clearing the search box can restore the folder listing
 * without a network call.
 */
package com.letv.cloud.disk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.StorageUtils;
import com.letv.cloud.commonlibs.utils.StringUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumListActivity;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.FileBrowseActivity;
import com.letv.cloud.disk.activity.FolderListActivity;
import com.letv.cloud.disk.activity.OrangeFileMainActivity;
import com.letv.cloud.disk.adapter.DiskFileItemAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.letv.cloud.disk.dialog.ConfirmDialog;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.listener.ButtonOnClickListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.FileCategoryHelper;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.NetWorkTypeUtils;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;
import com.letv.cloud.disk.uitls.SharedTerraceHelper;
import com.letv.cloud.disk.uitls.StatisticsUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.impl.UploadManager;
import com.letv.cloud.disk.view.BottomDialog;
import com.letv.cloud.disk.view.CommonDialog;
import com.letv.cloud.disk.view.MaxLengthWatcher;
import com.letv.cloud.disk.view.SpaceDialog;
import com.letv.cloud.disk.view.TopDialog;
import com.letv.cloud.disk.view.XListView;
import com.letv.cloud.disk.view.actionlistview.ActionSlideExpandableListView;
import com.letv.cloud.disk.view.cloudview.CloudAddBottom;
import com.letv.cloud.disk.view.cloudview.CloudShareView;
import com.letv.cloud.disk.view.cloudview.CloudSortView;
import com.letv.cloud.disk.view.cloudview.CloudTopClassifyView;
import com.letv.cloud.disk.view.mclistview.SelectedStateChanged;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements many callback interfaces. These receive popup choices, list row and action-button
 * taps, pull-to-refresh and load-more, selection counts and upload completion. Each one routes
 * into the shared reload, search or selection state below.
 */
@SuppressLint("HandlerLeak")
public class FilelistFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CloudAddBottom.ActionOnClickListener, CloudTopClassifyView.LeCloudTopClassifyClickListener,
        ActionSlideExpandableListView.OnActionClickListener, BottomDialog.OnBottomDialogClick,
        OrangeFileMainActivity.IBackPressedListener, XListView.IXListViewListener, UploadManager.NotifyUpLoadEnd,
        CloudShareView.ActionOnClickShareListener, SelectedStateChanged, TopDialog.ViewControlOnClick,
        CloudSortView.LeCloudSortOnClickListener {
    /**
     * Built in onCreateView with myHandler, so the adapter can post RENEW, DELETE, DOWNFOLDERSIZE
     * and ITEMCOLOR messages back into this fragment.
     */
    private DiskFileItemAdapter mFileItemAdapter;
    private ActionSlideExpandableListView mFileListView;
    /**
     * The row last tapped or acted on. Share, hide, rename, delete, favorite and the more-dialog
     * all read it. Response listeners read it when the reply arrives, so they see whichever row
     * was set most recently.
     */
    private FileItem mFileItem;
    /**
     * Folder listing for mCurrentPid. It is replaced by the cached list when offline, cleared by a
     * page-1 response and appended to by load-more responses.
     */
    private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
    private OrangeFileMainActivity mMainActivity;
    /**
     * Id of the folder on screen. buildDummyData runs it through Tools.checkRootID before every
     * request.
     */
    private String mCurrentPid = SharedPreferencesHelper.getROOTPID();
    private String mCurrentPname = AppConstants.TITLES[0];
    /**
     * Shared with the application rather than owned by this fragment. Each entry holds "pid",
     * "pname" and "index" (the tapped row), and it is cleared whenever a new view is created.
     */
    private Stack<HashMap<String, String>> mBackStack = DiskApplication.getInstance().getmBackStack();

    private PopupWindow sortPop, categoryPop, sharePop, uploadPop;
    private CloudShareView sharePopView;
    private CloudSortView sortPopView;
    private CloudTopClassifyView categoryPopView;
    private View mCategoryBtn, mSortBtn;

    /**
     * page and total drive folder paging; searchPage and searchTotal drive search paging. Both
     * totals come from the response's "total" field and are compared with the adapter's item
     * count.
     */
    private int page = 1, total = 0, searchPage = 1, searchTotal = 0;
    private ArrayList<FileItem> mSearchFileListData = new ArrayList<FileItem>();
    private TextView mCategoryType, mSortType;
    private ImageView clearConditionButton, uploadBtn;// 输入框右侧清空按钮

    private View headerView, menumorecheck;
    private View mRootView, emptyView2;
    private WindowManager.LayoutParams lp;
    public EditText searchEditText;

    /**
     * Message what codes handled in myHandler; RENEW and DELETE both leave select mode and reload
     * the folder.
     */
    public static final int RENEW = 1;
    public static final int CANCEL = 2;
    public static final int DELETE = 3;
    public static final int ITEMCOLOR = 4;
    public static final int ITEMCOLORCOLLAPSE = 5;
    /**
     * Static and set to the hosting activity in onCreate. It is used for analytics events, the
     * scroll listener's focus clearing and the soft-keyboard toggle.
     */
    private static Context mContext;
    private int index = 0;
    /**
     * Checked and reset in onResume; when set, the folder reloads and the search text is cleared
     * the next time this fragment resumes.
     */
    public static boolean isNeedRefresh = false;
    /**
     * Handler code whose arg1 is formatted into the do_downfolder_msg2 toast text.
     */
    private final int DOWNFOLDERSIZE = 101;
    /**
     * Guards against adding headerView to the list twice. It is reset in onDestroyView because the
     * next onCreateView inflates a fresh list that has no header yet.
     */
    private boolean headerViewFlag = false;
    /**
     * Category filter. buildURL sends nothing for ALL, is_mark=1 for FAV, and category=<type> for
     * any other value.
     */
    private String type;
    private boolean isSettingHide;
    /**
     * ListResponseListener caches a page-1 result only while this equals its initial value.
     */
    private String classifyValue = "文件";
    /**
     * True while multi-select mode is on; formatTitle then shows a selection count instead of the
     * folder name.
     */
    public boolean comeCheckFlag = false;
    /**
     * Set by moveMore so the next buildURL call skips posting "isCancelBtnShown" once, then clears
     * itself.
     */
    private boolean moveTopFlag = false;
    /**
     * Latest checked-item count reported by the adapter, used in the select-mode title.
     */
    private int selecedCount = 0;

    public FilelistFragment() {
    }

    /**
     * Stores the given name in the arguments under "originally_name".
     */
    public static FilelistFragment newInstance(final String name) {
        FilelistFragment mFilelistFragment = new FilelistFragment();
        final Bundle args = new Bundle();
        args.putString("originally_name", name);
        mFilelistFragment.setArguments(args);
        return mFilelistFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The greenrobot EventBus registration here pairs with the unregister in onDestroy and
        // feeds onEventMainThread. The Otto bus is registered separately, only between onResume
        // and onPause.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an OrangeFileMainActivity, or this cast throws. The back-press and
        // fragment references set here are what onBack and the activity rely on; the fragment
        // reference is cleared in onDestroyView.
        mMainActivity = (OrangeFileMainActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
        shareTerraceHelper = mMainActivity.getShareTerraceHelper();
        mMainActivity.setFilelistFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerViewFlag = false;
        mMainActivity.setFilelistFragment(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. The adapter must exist before initView wires it to the list.
        // initSortPop must run after initView because it passes the header's mSortType label into
        // the sort view. Clearing the back stack makes every new view start at the root folder,
        // and buildDummyData issues the first load.
        mRootView = inflater.inflate(R.layout.fragment_manager_file_list, container, false);
        mFileItemAdapter = new DiskFileItemAdapter(savedInstanceState, (BaseActivity) getActivity(), mFileListData, myHandler);
        lp = getActivity().getWindow().getAttributes();
        initView(inflater, container);
        mBackStack.clear();
        initUploadPop();
        initSortPop();
        initSharePop();
        initCategoryPop();
        buildDummyData();
        return mRootView;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {

        // Finds the list, header and bottom-bar views and connects their listeners. It also resets
        // the current folder to the root.
        FrameLayout fragment_disk = (FrameLayout) mRootView.findViewById(R.id.fragment_disk);
        emptyView2 = mRootView.findViewById(R.id.empty_view);

        mFileListView = (ActionSlideExpandableListView) mRootView.findViewById(R.id.file_disk_list);
        mFileItemAdapter.setAdapterView(mFileListView);
        mFileListView.setItemExpandCollapseListener(mFileItemAdapter);
        mFileItemAdapter.setOnItemClickListener(this);
        mFileItemAdapter.setSelectedStateChanged(this);
        mFileListView.setItemActionListener(this, R.id.item_share_lay, R.id.item_download_lay, R.id.item_more_lay);
        mCurrentPid = SharedPreferencesHelper.getROOTPID();
        mCurrentPname = AppConstants.TITLES[0]; // 初始进入文件列表的title
        // Load-more stays off until checkFooter sees that the server has more items than the
        // adapter holds.
        mFileListView.setPullLoadEnable(false, 0);
        mFileListView.setXListViewListener(this);
        mFileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll collapses any expanded action row. Clearing the activity's focus
                // takes focus away from the search box while scrolling.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mFileListView.collapse();
                }
                View currentFocus = ((Activity) mContext).getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        type = FileCategoryHelper.FileCategory.ALL + "";

        // The header holding the search box, sort and category buttons is only inflated here;
        // updateUI adds it to the list on the first result.
        headerView = inflater.inflate(R.layout.lv_search_header, null);
        mSortBtn = headerView.findViewById(R.id.searchSortLayout);
        mSortType = (TextView) headerView.findViewById(R.id.sort_txt);
        mCategoryBtn = headerView.findViewById(R.id.category_btn);
        mCategoryType = (TextView) headerView.findViewById(R.id.category_txt);
        clearConditionButton = (ImageView) headerView.findViewById(R.id.clearConditionButton);
        searchEditText = (EditText) headerView.findViewById(R.id.searchEditText);
        searchEditText.setOnKeyListener(new SearchOnKeyListener());

        mSortBtn.setOnClickListener(this);
        mCategoryBtn.setOnClickListener(this);
        clearConditionButton.setOnClickListener(this);

        clearConditionButton.setVisibility(View.GONE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, whether by the user or by clearSearchText, brings back the
                // folder listing through recoveryUI. Pull-to-refresh is re-enabled only if the
                // refresh header is not already visible.
                setHint(searchEditText, s);
                if (searchEditText != null && searchEditText.getText().length() == 0) {
                    clearConditionButton.setVisibility(View.GONE);
                    if (!mFileListView.getHeaderViewContent().isShown()) {
                        mFileListView.setPullRefreshEnable(true);
                    }
                    recoveryUI(true);
                } else {
                    clearConditionButton.setVisibility(View.VISIBLE);
                }
            }
        });

        setHint(searchEditText, null);

        // 更多check菜单
        menumorecheck = fragment_disk.findViewById(R.id.lecloud_bottom_disk);
        mRootView.findViewById(R.id.shareTitleButton).setOnClickListener(this);
        mRootView.findViewById(R.id.cloudDownloadTitleButton).setOnClickListener(this);
        mRootView.findViewById(R.id.moreMoveButton).setOnClickListener(this);
        mRootView.findViewById(R.id.moreDeleteButton).setOnClickListener(this);
        uploadBtn = (ImageView) mRootView.findViewById(R.id.upload_btn);
        uploadBtn.setOnClickListener(this);
    }

    /**
     * With no text, the hint is "  搜索" with the first character replaced by the search icon
     * through an ImageSpan over 0..1. The result is icon, space, word. Any typed text blanks the
     * hint.
     */
    private void setHint(EditText et, Editable s) {
        if (s != null && s.length() > 0) {
            et.setHint("");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.lecloud_search);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            SpannableString spannable = new SpannableString("  搜索");
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            et.setHint(spannable);
        }
    }

    /**
     * Full-screen popup for the add menu. Its choices come back through onActionItemClick and its
     * cancel through onAddCancelClick.
     */
    private void initUploadPop() {
        CloudAddBottom uploadPopView = new CloudAddBottom(getActivity(), this);
        uploadPop = new PopupWindow(uploadPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // The empty background drawable, together with outside-touchable, lets a tap outside the
        // popup dismiss it.
        uploadPop.setBackgroundDrawable(new BitmapDrawable());
        uploadPop.setFocusable(true);
        uploadPop.setOutsideTouchable(true);
    }

    public void initSortPop() {
        sortPopView = new CloudSortView(getActivity(), this);

        // Hands the header's sort label to the sort view; this is why initView must run first.
        sortPopView.initView(mSortType);
        sortPop = new PopupWindow(sortPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        sortPop.setAnimationStyle(R.style.AnimationUpToDownFade);
        sortPop.setBackgroundDrawable(new BitmapDrawable());
        sortPop.setFocusable(true);
        sortPop.setOutsideTouchable(true);
    }

    public void initSharePop() {
        sharePopView = new CloudShareView(getActivity(), this);
        // The share popup dims the window to alpha 0.3 when it is shown from a row or in select
        // mode. The dismiss listener below restores alpha 1.
        sharePop = new PopupWindow(sharePopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        sharePop.setAnimationStyle(R.style.AnimationFade);
        sharePop.setFocusable(true);
        sharePop.setOutsideTouchable(true);
        sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    public void initCategoryPop() {
        categoryPopView = new CloudTopClassifyView(getActivity(), this);
        categoryPop = new PopupWindow(categoryPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        categoryPop.setAnimationStyle(R.style.AnimationUpToDownFade);
        categoryPop.setBackgroundDrawable(new BitmapDrawable());
        categoryPop.setFocusable(true);
        categoryPop.setOutsideTouchable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("FilelistFragment");
        DiskApplication.getInstance().getBus().register(this);
        if (isNeedRefresh) {
            buildDummyData();
            clearSearchText();
            isNeedRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("FilelistFragment");
        DiskApplication.getInstance().getBus().unregister(this);
        hideProgressBar();
    }

    /**
     * Maps title-bar button strings to actions: leftImg goes back, rightImg enters select mode,
     * leftTxt toggles select-all and rightTxt leaves select mode. Every other String on the bus,
     * including those this fragment posts, falls through unhandled.
     */
    @Subscribe
    public void getPostString(final String postString) {
        if (postString.equals("leftImg")) {
            onBack(this);
        } else if (postString.equals("rightImg")) {
            checkAction();
        } else if (postString.equals("leftTxt")) {
            selectAll();
        } else if (postString.equals("rightTxt")) {
            cancelOrBackButton();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
        mFileListView.collapse();
        mFileItem = (FileItem) arg0.getAdapter().getItem(arg2);
        if (mFileItem != null) {
            if (mFileItem.isDir()) {
                DiskApplication.getInstance().getBus().post("titleNameClick:0");// 点击刷新title
                HashMap<String, String> backInfo = new HashMap<String, String>();
                backInfo.put("pid", mCurrentPid);
                backInfo.put("pname", mCurrentPname);
                backInfo.put("index", arg2 + "");// 当前项在列表中的位置
                mBackStack.push(backInfo);
                mCurrentPid = mFileItem.getId();
                mCurrentPname = mFileItem.getName();
                type = FileCategoryHelper.FileCategory.ALL + "";
                categoryPopView.setAll();
                mCategoryType.setText("全部");// 进入下一级文件夹之后，分类复位
                DiskApplication.getInstance().getBus().post("showBackBtn");// 显示返回按钮
                buildDummyData();
                mFileListView.setPullRefreshEnable(true);
                mFileItemAdapter.itemFlag = -1;
            } else {
                Tools.openFile(getActivity(), mFileItem, mFileItemAdapter.getAdapterData());
            }
        }
    }

    @Override
    public void onTopClassifyItemClick(final String mType, final String value) {
        clearSearchText();
        type = mType;
        mCategoryType.setText(value);
        index = 0;
        buildDummyData();
        dismissPopupWindow();
    }

    public void dismissPopupWindow() {
        // Dismisses all four popups regardless of which one is showing.
        uploadPop.dismiss();
        sortPop.dismiss();
        sharePop.dismiss();
        categoryPop.dismiss();
    }

    /**
     * 创建新的请求
     */

    public void buildDummyData() {
        // When offline, the cached listing for this folder is shown without paging. When online,
        // pending image loads are stopped, page resets to 1 and the first 20 items are requested.
        // order is asc only for the "fname" sort and desc otherwise, so a "utime" sort sends
        // by=utime&order=desc. ListResponseListener(0) then replaces mFileListData.
        mCurrentPid = Tools.checkRootID(mCurrentPid);
        String isHide = "";
        // is_hide is "1" when the user setting to show hidden files is on, otherwise "0"; loadMore
        // and doSearchRequest repeat the same rule.
        isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        if (isSettingHide == true) {
            isHide = "1";
        } else {
            isHide = "0";
        }
        if (!checkInternet()) {
            mFileListData = FileTable.getFileListCacheByAttr(getActivity(), mCurrentPid);
            DiskApplication.getInstance().getBus().post("isCancelBtnShown");
            updateUI(0);
        } else {
            ImageLoader.getInstance().stop();
            page = 1;
            String order = "asc";
            String sort = SharedPreferencesHelper.getFileListSort("fname");
            if (!"fname".equals(sort)) {
                order = "desc";
            }
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("pid", mCurrentPid);
            params.put("page", "1");
            params.put("limit", "20");
            params.put("by", sort);
            params.put("is_hide", isHide);
            params.put("order", order);
            final String mListUrl = buildURL(params);
            final JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mListUrl, null, new ListResponseListener(0), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            showProgressBar();
        }
        if (mFileListView != null) {
            mFileListView.collapse();
        }
    }

    public void onCloudClick() {
        // Runs after a sort-triggered reload succeeds. It brings the sort label and the two
        // selected states in the sort view in line with clickFlag, the tag last chosen in
        // onSortItemClick.
        AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
        if ("LeCloudTimeSortTag".equals(clickFlag)) {
            mSortType.setText("时间");
            sortPopView.lecloud_az_sort.setSelected(false);
            sortPopView.lecloud_time_sort.setSelected(true);
        } else if ("LeCloudAzSortTag".equals(clickFlag)) {
            mSortType.setText("A-Z");
            sortPopView.lecloud_az_sort.setSelected(true);
            sortPopView.lecloud_time_sort.setSelected(false);
        }
    }

    /**
     * Set by onSortItemClick and consumed once by the next successful list response, which then
     * calls onCloudClick.
     */
    boolean errorFlag = false;

    private void updateUI(final int tag) {
        // formatTitle runs before the isAdded check, so the title updates even if the fragment is
        // detached. A fresh load (any tag other than 1) repositions the list: an index below 10
        // scrolls to the top, otherwise to that row. Load-more (tag 1) keeps the scroll position.
        // checkFooter then decides whether more pages remain.
        formatTitle();
        if (!isAdded() || mFileItemAdapter == null) {
            return;
        }
        onLoadOver();
        mFileItemAdapter.updateAdapter(mFileListData);
        showEmptyView(mFileListData.size() == 0 ? true : false);
        if (!headerViewFlag) {
            mFileListView.addHeaderView(headerView);
            headerViewFlag = true;
        }

        if (!loadMoreFlag) {
            loadMoreFlag = false;
        }

        if (tag != 1) {
            if (index < 10) {
                mFileListView.setSelection(0);
            } else {
                mFileListView.setSelection(index);
            }
        }
        checkFooter(total);

    }

    private void updateSearchUI(ArrayList<FileItem> mSearchData) {
        // Turns load-more off first, then lets checkFooter turn it back on if searchTotal exceeds
        // the shown count. mFileListData is left untouched, so recoveryUI can later show the
        // folder again.
        if (!isAdded()) {
            return;
        }
        onLoadOver();
        mFileListView.setPullLoadEnable(false, mSearchData);
        showEmptyView(mSearchData.size() == 0 ? true : false);
        mFileItemAdapter.updateAdapter(mSearchData);
        checkFooter(searchTotal);
    }

    @Override
    public void onActionItemClick(final String clickFlag) {
        // The picture and file pickers receive the current folder id and name, so chosen files are
        // uploaded into the folder on screen. The add popup is dismissed after any choice.
        if ("CloudButtonPicLayTag".equals(clickFlag)) {
            Intent intent = new Intent(getActivity(), AlbumListActivity.class);
            intent.putExtra("PID", mCurrentPid);
            intent.putExtra("PName", mCurrentPname);
            startActivity(intent);

        } else if ("CloudButtonFileLayTag".equals(clickFlag)) {
            Intent intent = new Intent(getActivity(), FileBrowseActivity.class);
            intent.putExtra("PID", mCurrentPid);
            intent.putExtra("PName", mCurrentPname);
            startActivity(intent);

        } else if ("CloudButtonCreateFileLayTag".equals(clickFlag)) {
            showAddNewFolderDialog();
        }
        if (uploadPop != null && uploadPop.isShowing()) {
            uploadPop.dismiss();
        }
    }

    String clickFlag;

    @Override
    public void onSortItemClick(final String clickFlag) {
        this.clickFlag = clickFlag;
        errorFlag = true;
        clearSearchText();
        if ("LeCloudTimeSortTag".equals(clickFlag)) {
            SharedPreferencesHelper.getEditor().putString("sort", "utime");
            SharedPreferencesHelper.getEditor().commit();
        } else if ("LeCloudAzSortTag".equals(clickFlag)) {
            SharedPreferencesHelper.getEditor().putString("sort", "fname");
            SharedPreferencesHelper.getEditor().commit();
        }
        index = 0;
        buildDummyData();
        if (sortPop.isShowing()) {
            sortPop.dismiss();
        }
    }

    @Override
    public void onActionClick(final View itemView, final View clickedView, final int position, final ListAdapter adapter) {
        // Handles the three action buttons on an expanded row; mFileItem is set first so later
        // dialogs and callbacks use this row.
        mFileItem = (FileItem) adapter.getItem(position);
        mFileListView.collapse();
        switch (clickedView.getId()) {
            case R.id.item_share_lay:
                AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiang");
                if (sharePop.isShowing()) {
                    sharePop.dismiss();
                } else {
                    if (checkInternet()) {
                        lp.alpha = 0.3f;
                        getActivity().getWindow().setAttributes(lp);
                        // The share view receives this item's media type; onActionShareItemClick
                        // later reads it back to pick the music share path.
                        sharePopView.setShareMedia(mFileItem.getMediaType());
                        sharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.item_download_lay:
                AnalyticsUtils.getInstance().onEvent(mContext, "bxiazai");

                // The "network_switch_key" setting defaults to true. When it is on and the device
                // is not on Wi-Fi, only a toast is shown and nothing is queued.
                boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
                if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                    ToastUtils.showShort(R.string.net_work_3g);
                } else {
                    if ("DIR".equals(mFileItem.getMediaType().toUpperCase())) {
                        if (checkInternet()) {
                            DiskApplication.getInstance().getUpdownloadFileManager().downloadFolder(getActivity(), mFileItem, true);
                            downLoadHint();
                            upLoadDownHint();
                        }
                    } else {
                        // A file is queued only if it has a non-empty remote URL, is marked
                        // downloadable and fits in the free SD-card space. For example, a file
                        // larger than the available bytes gets the lack-of-space toast instead.
                        if (!TextUtils.isEmpty(mFileItem.getRemoteUrl())&&mFileItem.isDownload()) {
                            if (checkInternet()) {
                                // 所选文件大于可用空间
                                if (StorageUtils.getSdcardAvailableSpace() < mFileItem.getFileSize()) {
                                    ToastUtils.showShort(getString(R.string.down_load_notify_content_file_lack_space, mFileItem.getName()));
                                } else {
                                    ToastUtils.showShort(getString(R.string.add_down_queue_toast_txt));
                                    DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(getActivity(), UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
                                    downLoadHint();
                                    upLoadDownHint();
                                }
                            }
                        } else {
                            ToastUtils.showShort(R.string.download_error1);
                        }

                    }
                }
                break;
            case R.id.item_more_lay:

                // Builds the more-dialog labels. isHide 1 offers "show" instead of "hide". A
                // favorite value of 1, or an empty value, offers the alternate favorite title. A
                // non-empty favorite must be numeric for parseInt.
                int hidemsg = R.string.item_hide_title;
                int favoritemsg = R.string.item_more_favorite_title;

                if (mFileItem.getIsHide() == 0) {
                    hidemsg = R.string.item_hide_title;
                } else if (1 == mFileItem.getIsHide()) {
                    hidemsg = R.string.item_show_title;
                }

                if (!TextUtils.isEmpty(mFileItem.getFavorite())) {
                    if (Integer.parseInt(mFileItem.getFavorite()) == 0) {
                        favoritemsg = R.string.item_more_favorite_title;
                    } else if (1 == Integer.parseInt(mFileItem.getFavorite())) {
                        favoritemsg = R.string.item_show_favorite_title;
                    }
                } else {
                    favoritemsg = R.string.item_show_favorite_title;
                }

                Tools.showMoreDialog(getActivity(), hidemsg, favoritemsg, this);
                break;
        }

    }

    private void downLoadHint() {
        // Both hint methods only commit a true flag to shared preferences after a download has
        // been queued.
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("download_flag", true);
        edit.commit();
    }

    private void upLoadDownHint() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_down_flag", true);
        edit.commit();
    }

    private void dofavorite(final String fav) {
        // Marks or unmarks all ids returned by mFileItemAdapter.getFid() in one POST. Its reply
        // goes to FavCheckIndexResponseListener.
        if (checkInternet()) {
            String versionName = Tools.getAPPVersion(getActivity());
            String channel = Tools.getChannel(getActivity());
            Map<String, String> map = new HashMap<String, String>();
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            map.put("fid", mFileItemAdapter.getFid());
            map.put("is_mark", fav);
            map.put("version_code", versionName);
            map.put("channel", channel);
            map.put("platform", "android");
            final JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_FOV_MARK_MULTI_URL, map,
                    new FavCheckIndexResponseListener(fav), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    private void doDownloadMore() {
        // Applies the same mobile-network guard as a single-row download. It then downloads each
        // checked item in turn and leaves select mode, but only when the guard lets the downloads
        // through.
        if (checkInternet()) {

            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                ToastUtils.showShort(R.string.net_work_3g);
            } else {
                ArrayList<FileItem> selectList = mFileItemAdapter.getFileItems();
                for (int i = 0; i < selectList.size(); i++) {
                    downloadFileitem(selectList.get(i));
                }
                cancelOrBackButton();
            }
        }
    }

    private void downloadFileitem(FileItem mFileItem) {
        // Same checks as the single-row download in onActionClick. The difference is that folders
        // are passed to downloadFolder with false instead of true.
        if ("DIR".equals(mFileItem.getMediaType().toUpperCase())) {
            if (checkInternet()) {
                DiskApplication.getInstance().getUpdownloadFileManager().downloadFolder(getActivity(), mFileItem, false);
                downLoadHint();
                upLoadDownHint();
            }
        } else {
            if (!TextUtils.isEmpty(mFileItem.getRemoteUrl())&&mFileItem.isDownload()) {
                if (checkInternet()) {
                    // 所选文件大于可用空间
                    if (StorageUtils.getSdcardAvailableSpace() < mFileItem.getFileSize()) {
                        ToastUtils.showShort(getString(R.string.down_load_notify_content_file_lack_space, mFileItem.getName()));
                    } else {
                        ToastUtils.showShort(getString(R.string.add_down_queue_toast_txt));
                        DiskApplication.getInstance().getUpdownloadFileManager()
                                .addDownloadJobQueue(getActivity(),
                                        UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
                        downLoadHint();
                        upLoadDownHint();
                    }
                }
            } else {
                ToastUtils.showShort(R.string.download_error1);
            }

        }
    }

    private void doFavorite() {
        // Toggles the favorite state: a current value of "1" sends "0", and anything else,
        // including null or empty, sends "1". The sent value is given to the listener so it can
        // update the row and choose the toast.
        if (checkInternet()) {
            String mFavorite = "";
            if ("1".equals(mFileItem.getFavorite())) {
                mFavorite = "0";
            } else {
                mFavorite = "1";
            }
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            params.put("is_mark", mFavorite);
            final String mFavIndexUrl = AppConstants.DISK_FOV_MARK_URL + "?" + LetvSign.signForParams(params, getActivity());
            final JsonObjectRequest mShareIndexRequest = new JsonObjectRequest(Request.Method.GET, mFavIndexUrl, null, new FavIndexResponseListener(mFavorite),
                    errorListener);
            DiskApplication.getInstance().addToRequestQueue(mShareIndexRequest);
            showProgressBar();
        }
    }

    @Override
    public void onBottomDialogClick(final int whichButton) {
        // The more-dialog buttons map to 1 delete, 2 move, 3 rename, 4 hide or show and 5
        // favorite. Move opens the folder picker with this item's id and parent.
        switch (whichButton) {
            case 1:
                AnalyticsUtils.getInstance().onEvent(mContext, "bshanchu");
                showDeleteDialog();
                break;
            case 2:
                AnalyticsUtils.getInstance().onEvent(mContext, "byidong");
                Intent mIntent = new Intent(getActivity(), FolderListActivity.class);
                mIntent.putExtra("BASEURL", AppConstants.DISK_MOVE_INDEX_URL);
                mIntent.putExtra("FIDS", mFileItem.getId());
                mIntent.putExtra("PID", mFileItem.getParentId());
                startActivity(mIntent);
                break;
            case 3:
                AnalyticsUtils.getInstance().onEvent(mContext, "bchongmingming");
                showReNameDialog();
                break;
            case 4:
                AnalyticsUtils.getInstance().onEvent(mContext, "byincang");
                // Only isHide values 0 and 1 lead to a request; any other value does nothing.
                final int isHide = mFileItem.getIsHide();

                if (isHide == 0) {
                    hideFileItem("1");
                } else if (isHide == 1) {
                    hideFileItem("0");
                }
                break;
            case 5:
                AnalyticsUtils.getInstance().onEvent(mContext, "bshoucang");
                doFavorite();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏文件
     *
     * @param isHide
     */
    private void hideFileItem(String isHide) {
        // Sends the new hide state for mFileItem. On success the listener below reloads the
        // folder; on failure it passes the code to ErrorCodeManager with context 24.
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            params.put("is_hide", isHide);
            final String mDeleteIndexUrl = AppConstants.DISK_HIDE_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
            final JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(Request.Method.GET, mDeleteIndexUrl, null, mHideIndexResponseListener,
                    errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    /**
     * 隐藏文件成功以后刷新
     */
    final Response.Listener<JSONObject> mHideIndexResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            final int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                // Reload happens before clearing the search. Emptying the text triggers recoveryUI
                // on the old data until the new response arrives.
                buildDummyData();
                clearSearchText();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 24);
            }
        }
    };

    /**
     * 显示删除文件对话框
     */
    private void showDeleteDialog() {
        // The file name is wrapped in double quotes before being inserted into the delete message.
        String msg = String.format(getResources().getString(R.string.dialog_delete_msg), "\"" + mFileItem.getName() + "\"");
        final CommonDialog mCommonDialog = new CommonDialog(getActivity(), getString(R.string.dialog_delete_title), msg, true);
        mCommonDialog.setOnBtClickListener(new mFileDeleteListener());
        mCommonDialog.show();
    }

    /**
     * 删除文件
     */
    private void deleteFileItem() {
        // The request deletes mFileItem by id; the dialog confirmation in mFileDeleteListener is
        // the only caller.
        AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            final String mDeleteIndexUrl = AppConstants.DISK_DELETE_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
            final JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(Request.Method.GET, mDeleteIndexUrl, null, mDeleteIndexResponseListener,
                    errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    /**
     * 删除文件成功以后刷新
     */
    final Response.Listener<JSONObject> mDeleteIndexResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            final int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                clearSearchText();
                buildDummyData();
            } else if (mErrorCode == 300102) {
                String message = response.optString("message");
                ToastUtils.showShort(message);
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 1);
            }
        }
    };

    /**
     * 显示文件重命名对话框
     */
    private void showReNameDialog() {
        // MaxLengthWatcher gets Integer.MAX_VALUE, so no practical length cap applies. The old
        // name is prefilled with the cursor at its end, and the keyboard is raised after the
        // dialog appears.
        final EditText mFileNameET = new EditText(getActivity());
        mFileNameET.addTextChangedListener(new MaxLengthWatcher(Integer.MAX_VALUE, mFileNameET, getActivity()));
        final String oldName = mFileItem.getName();
        if (!TextUtils.isEmpty(oldName)) {
            if (oldName.length() > Integer.MAX_VALUE) {
                oldName.substring(0, Integer.MAX_VALUE);

            }
            mFileNameET.setText(oldName);
            mFileNameET.setSelection(oldName.length());
        }
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_rename_title)).setView(mFileNameET)
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new FileModifyListener(mFileNameET)).show();
        popupInputMethodWindow();
    }

    /**
     * Main-thread handler used only to defer the keyboard toggle.
     */
    private Handler handler = new Handler();

    /**
     * Shared by every request in this class. On any failure it hides the spinner and redraws the
     * current folder list with updateUI(0), which also repositions the scroll. A toast appears
     * only for timeouts.
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            updateUI(0);
            if (error instanceof TimeoutError && getActivity() != null) {
                ToastUtils.showShort(R.string.net_work_timeout_error);
            }
        }
    };

    private void popupInputMethodWindow() {
        // Posting with a 0 ms delay runs the toggle after the dialog's show call has returned, so
        // the keyboard opens over the dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 0);
    }

    /**
     * 文件重命名
     *
     * @param mName
     */
    private void reNameFileItem(String mName) {
        // The new name is URI-encoded before the parameters are signed.
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            params.put("fname", Uri.encode(mName));
            final String mReNameUrl = AppConstants.DISK_RENAME_URL + "?" + LetvSign.signForParams(params, getActivity());
            final JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(Request.Method.GET, mReNameUrl, null, new ReNameResponseListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    /**
     * 显示新建文件夹对话框
     */
    private void showAddNewFolderDialog() {
        // The dialog's ok callback passes the entered text to addNewFolder; cancel does nothing.
        new ConfirmDialog(getActivity(), R.layout.dialog_cloud_confirm, "message", new ButtonOnClickListener() {
            @Override
            public void ok(String obj) {
                addNewFolder(obj);
            }

            @Override
            public void cancel(Object obj) {
            }
        });
    }

    /**
     * 新建文件夹
     *
     * @param mName
     */
    private void addNewFolder(String mName) {
        // An empty name only shows a toast. Otherwise the folder is created inside mCurrentPid.
        AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
        if (checkInternet()) {
            if (TextUtils.isEmpty(mName)) {
                ToastUtils.showShort(R.string.add_new_folder_error1);
            } else {
                Map<String, String> params = LetvSign.commonParams(getActivity());
                params.put("pid", mCurrentPid);
                params.put("fname", mName);
                final String mAddNewFolderUrl = AppConstants.DISK_ADD_URL + "?" + LetvSign.signForParams(params, getActivity());
                final JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(Request.Method.GET, mAddNewFolderUrl, null, new AddNewFolderResponseListener(),
                        errorListener);
                DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
                showProgressBar();
            }
        }
    }

    @Override
    public boolean onBack(BaseFragment fragment) {
        // Returns true when it handled the back press: either by clearing a non-empty search or by
        // popping to the parent folder. It returns false while the select-mode bar is visible.
        // With an empty stack it finishes the host activity and still returns false. Popping
        // restores the parent's id, name and tapped row, and resets the category to ALL. The
        // single-entry case re-enables sorting and refresh because the pop lands on the root.
        boolean flag = false;
        if (fragment instanceof FilelistFragment) {
            mCategoryType.setText("全部");
            categoryPopView.setAll();
            if (searchEditText != null && searchEditText.getText().length() != 0) {
                clearSearchText();
                recoveryUI(true);
                return true;
            }
            if (mBackStack.isEmpty() && mBackStack.size() == 0) {
                mFileListView.setPullRefreshEnable(true);
            }
            if (menumorecheck != null && menumorecheck.isShown()) {
                return false;
            }
            if (!mBackStack.isEmpty() && mBackStack.size() == 1) {
                clearSearchText();
                mSortBtn.setClickable(true);
                DiskApplication.getInstance().getBus().post("titleNameClick:1");// 点击刷新title
                mFileListView.setPullRefreshEnable(true);
            }
            if (!mBackStack.isEmpty() && getActivity() != null) {
                mFileListView.collapse();
                HashMap<String, String> backInfo = mBackStack.pop();// 取得父目录
                mCurrentPid = backInfo.get("pid");
                mCurrentPname = backInfo.get("pname");
                index = Integer.parseInt(backInfo.get("index"));
                type = FileCategoryHelper.FileCategory.ALL + "";
                buildDummyData();
                return true;
            } else if (mBackStack.isEmpty()) {
                // 如果行为栈为空，关闭主界面
                mMainActivity.finish();
            }
        }
        return flag;
    }

    /**
     * 下一页
     */
    private void loadMore() {
        // Runs only while the adapter holds fewer than total items. For example, with total 45:
        // after 20 shown it requests page 2, after 40 page 3, and at 45 it stops.
        // ListResponseListener(1) appends the page, and no spinner is shown.
        if (mFileItemAdapter.getCount() < total) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            page = page + 1;
            String order = "asc";
            String isHide = "";
            isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
            if (isSettingHide == true) {
                isHide = "1";
            } else {
                isHide = "0";
            }
            // The sort comes from the "sort" preference that onSortItemClick writes, and asc is
            // used only for "fname".
            String sort = SharedPreferencesHelper.getSharedPreferences().getString("sort", "fname");
            if (!"fname".equals(sort)) {
                order = "desc";
            }
            params.put("pid", mCurrentPid);
            params.put("page", page + "");
            params.put("limit", "20");
            params.put("by", sort);
            params.put("is_hide", isHide);
            params.put("order", order);
            final String mListUrl = buildURL(params);
            final JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mListUrl, null, new ListResponseListener(1), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
        }
    }

    private void loadSearchMore(String value) {
        // Advances searchPage and requests the next search page, only when online and while fewer
        // than searchTotal results are shown.
        if (checkInternet()) {
            if (mFileItemAdapter.getCount() < searchTotal) {
                searchPage = searchPage + 1;
                doSearchRequest(value, 1);
            }
        }
    }

    /**
     * tag 0 marks a fresh page-1 load that replaces the list; tag 1 marks a load-more page that is
     * appended.
     */
    private class ListResponseListener implements Response.Listener<JSONObject> {
        private int tag;

        public ListResponseListener(int tag) {
            super();
            this.tag = tag;
        }

        @Override
        public void onResponse(final JSONObject response) {
            // On the very first list response the flag is cleared before getVerfiy runs, so the
            // space check is requested once.
            boolean first = SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst_space", true);
            if (first) {
                SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                edit.putBoolean("launchappfirst_space", false);
                edit.commit();
                getVerfiy();
            }

            // The clear happens before the error code is checked, so a failed fresh load leaves an
            // empty listing on screen.
            if (tag == 0) {
                mFileListData.clear();
            }
            final int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    total = data.optInt("total");
                    JSONArray mListData = data.optJSONArray("list");
                    JSONArray mPathData = data.optJSONArray("path");
                    // The first path entry is taken as the root folder id. It is stored, and
                    // mCurrentPid is re-normalized against it.
                    if (mPathData != null && mPathData.length() > 0) {
                        String rootID = mPathData.optJSONObject(0).optString("fid");
                        SharedPreferencesHelper.commitROOTPID(rootID);
                        mCurrentPid = Tools.checkRootID(mCurrentPid);
                    }
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject mJFileItem = mListData.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.getFileItem(mJFileItem);
                        // Each parsed row records the current folder as its parent and the
                        // logged-in user's id.
                        mFileItem.setParentId(mCurrentPid);
                        mFileItem.setUserID(LoginUtils.getInstance().getUID());
                        mFileListData.add(mFileItem);
                    }
                    // Only fresh loads are cached, so the cache holds the first page's items for
                    // this folder.
                    if (tag == 0 && "文件".equals(classifyValue)) {
                        FileTable.insertCacheBulk(getActivity(), mListData, mCurrentPid);
                    }
                    hideProgressBar();
                    updateUI(tag);
                    if (errorFlag) {
                        onCloudClick();
                        errorFlag = false;
                    }

                } else {
                    hideProgressBar();
                    updateUI(tag);
                    ToastUtils.showShort(R.string.data_error);
                }

            } else {
                hideProgressBar();
                updateUI(tag);
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 7);
            }
        }
    }

    /**
     * 组装请求URL,基于category字段进行补充
     *
     * @param params
     * @return
     */
    private String buildURL(Map<String, String> params) {
        if (!type.equals(FileCategoryHelper.FileCategory.ALL + "") && !type.equals(FileCategoryHelper.FileCategory.FAV + "")) {
            params.put("category", type);
        } else if (type.equals(FileCategoryHelper.FileCategory.FAV + "")) {
            params.put("is_mark", "1");
        }
        if (moveTopFlag) {
            moveTopFlag = false;
        } else {
            DiskApplication.getInstance().getBus().post("isCancelBtnShown");
        }
        return AppConstants.DISK_LIST_URL + "?" + LetvSign.signForParams(params, getActivity());
    }

    /**
     * 分页判断列表加载完毕
     */
    private void onLoadOver() {
        // Ends both pull animations and updates the refresh-time label; it is called before every
        // redraw.
        mFileListView.stopRefresh();
        mFileListView.stopLoadMore();
        mFileListView.setRefreshTime(getResources().getString(R.string.refresh_time_tips));
    }

    /**
     * 检测分页情况
     *
     * @param totalCount
     */
    private void checkFooter(int totalCount) {
        // Load-more is offered only while online and while the adapter shows fewer than totalCount
        // items. For example, 20 shown of 45 enables it, and 45 of 45 disables it.
        if (mFileItemAdapter != null && mFileItemAdapter.getCount() < totalCount && checkInternet()) {
            mFileListView.setPullLoadEnable(true, mFileItemAdapter.getAdapterData());
        } else {
            mFileListView.setPullLoadEnable(false, mFileItemAdapter.getAdapterData());
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh checks the user with LoginUtils, clears any search and reloads the
        // folder from the top.
        LoginUtils.getInstance().checkBlackUser(mMainActivity);
        clearSearchText();
        index = 0;
        showEmptyView(false);
        buildDummyData();
    }

    /**
     * 开始移动时隐藏emptyframe
     */
    @Override
    public void onStartMove() {
        // Hides the empty view when the list starts being pulled.
        showEmptyView(false);
    }

    /**
     * 加载更多
     */
    private boolean loadMoreFlag = false;

    @Override
    public void onLoadMore() {
        if (searchEditText != null && searchEditText.getText().length() == 0) {
            loadMore();
            loadMoreFlag = true;
        } else {
            loadSearchMore(searchEditText.getText().toString());
        }
    }

    /**
     * 详细按钮响应
     */
    @Override
    public void onClick(View view) {
        // Dispatches clicks from the upload button, the header controls and the select-mode bottom
        // bar.
        switch (view.getId()) {
            case R.id.upload_btn:
                showUploadPop();
                break;
            case R.id.moreDeleteButton:
                deleteMore();
                break;
            case R.id.category_btn:
                showCategoryPop();
                break;
            case R.id.searchSortLayout:
                showSortPop();
                break;
            case R.id.clearConditionButton:
                clearSearchText();
                break;

            case R.id.shareTitleButton:
                shareMore();
                break;
            case R.id.cloudDownloadTitleButton:
                downloadMore();
                break;
            case R.id.moreMoveButton:
                moveMore();
                break;
        }
    }

    private void showUploadPop() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjitianjia");
        // The add popup toggles open or closed. Any open search is cleared either way.
        if (uploadPop.isShowing()) {
            uploadPop.dismiss();
        } else {
            mFileListView.collapse();
            uploadPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
        clearSearchText();
    }

    private void showSortPop() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjipaixu");
        // The sort popup drops down from the category button rather than the sort button itself.
        if (sortPop.isShowing() && sortPop.isOutsideTouchable()) {
            sortPop.dismiss();
        } else {
            mFileListView.collapse();
            sortPop.showAsDropDown(mCategoryBtn);
        }
        clearSearchText();
    }

    private void showCategoryPop() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjileibie");
        if (categoryPop.isShowing() && categoryPop.isOutsideTouchable()) {
            categoryPop.dismiss();
        } else {
            mFileListView.collapse();
            categoryPop.showAsDropDown(mCategoryBtn);
        }
        clearSearchText();
    }

    public void recoveryUI(boolean searchFocusFlag) {
        // Puts the folder listing back after a search. true uses the adapter's search-restore
        // update, false a plain update. The footer is re-checked against the folder total.
        if (mFileItemAdapter != null) {
            if (searchFocusFlag) {
                mFileItemAdapter.updateAdapterSearch(mFileListData, true);
            } else {
                mFileItemAdapter.updateAdapter(mFileListData);
            }
            showEmptyView(mFileListData.size() == 0 ? true : false);
            onLoadOver();
            checkFooter(total);
        }
    }

    private void showEmptyView(boolean show) {
        if (emptyView2 != null) {
            emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private class SearchOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            // The analytics event is logged for every key event received. Enter is consumed: empty
            // text restores the folder, and any other text starts a search.
            AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjisousuo");
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (searchEditText != null && searchEditText.getText().length() == 0) {
                    recoveryUI(true);
                } else {
                    search(searchEditText.getText().toString());
                }
                return true;
            }
            return false;
        }
    }

    private void search(final String key) {
        // A new search disables pull-to-refresh, empties previous results and restarts at page 1.
        if (checkInternet()) {
            mFileListView.setPullRefreshEnable(false);
            mFileListView.collapse();
            mSearchFileListData.clear();
            searchPage = 1;
            doSearchRequest(key, 0);
            showProgressBar();
        }
    }

    private void doSearchRequest(String key, final int tag) {
        String isHide = "";
        isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        if (isSettingHide == true) {
            isHide = "1";
        } else {
            isHide = "0";
        }
        Map<String, String> params = LetvSign.commonParams(getActivity());
        // Surrounding whitespace is trimmed from non-empty keywords. No pid is sent, and each
        // result's parent id is set to the folder currently open.
        if (StringUtils.isNotEmpty(key)) {
            key = key.trim();
        }
        DiskApplication.getInstance().getBus().post("resetTitleName:文件");
        params.put("kw", key);
        params.put("page", searchPage + "");
        params.put("is_hide", isHide);
        params.put("limit", "20");
        final String mSearchUrl = AppConstants.DISK_SEARCH_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
        final JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(Request.Method.GET, mSearchUrl, null, new SearchResponseListener(tag),
                errorListener);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * 清除搜索条件
     */
    private void clearSearchText() {
        // Setting empty text fires the TextWatcher, which runs recoveryUI, so clearing also
        // restores the folder list.
        if (searchEditText != null && searchEditText.getText().length() != 0) {
            searchEditText.setText("");
            formatTitle();
        }
    }

    /**
     * Disables the search, sort and category controls while select mode is on; enableHeader
     * reverses it.
     */
    private void unableHeader() {
        searchEditText.setEnabled(false);
        searchEditText.setClickable(false);
        mSortBtn.setEnabled(false);
        mSortBtn.setClickable(false);
        mCategoryBtn.setEnabled(false);
        mCategoryBtn.setClickable(false);
    }

    private void enableHeader() {
        searchEditText.setEnabled(true);
        searchEditText.setClickable(true);
        mSortBtn.setEnabled(true);
        mSortBtn.setClickable(true);
        mCategoryBtn.setEnabled(true);
        mCategoryBtn.setClickable(true);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread and handles messages posted by the adapter and the favorite
            // callback.
            switch (msg.what) {
                case RENEW:// 点击收藏或取消收藏，刷新当前页面
                    cancelOrBackButton();
                    buildDummyData();
                    break;
                case DELETE:// 删除文件后， 刷新当前页面
                    cancelOrBackButton();
                    buildDummyData();
                    break;
                case DOWNFOLDERSIZE:
                    ToastUtils.showShort(String.format(DiskApplication.getInstance().getApplicationContext()
                            .getResources().getString(R.string.do_downfolder_msg2), msg.arg1));
                    break;
                case ITEMCOLOR:
                    if (mFileListView != null) {
                        int item = msg.getData().getInt("item");
                        int firvisible = mFileListView.getFirstVisiblePosition();
                        // Subtracting 2 turns the adapter position into a child index. For
                        // example, item 8 with first visible 3 gives 3-2=1, then 8-1=7.
                        firvisible = firvisible -2;
                        //被系统滑动改变之前的位置
                        View v1 = mFileListView.getChildAt(item - firvisible).findViewById(R.id.disk_item_color);
                        if (v1 != null) {
                            v1.setSelected(true);
                        }
                        View v2 = mFileListView.getChildAt(item - firvisible).findViewById(R.id.expandable_toggle_button);
                        if (v2 != null) {
                            v2.setSelected(true);
                        }
                    }
                    break;

                case ITEMCOLORCOLLAPSE:
                    // Uses the same adjustment. The try block catches the exception thrown when
                    // the computed child is not on screen.
                    try {
                        if (mFileListView != null) {
                            //顶部刷新近来为2 ，收起后减去
                            int itemColl = msg.getData().getInt("item");
                            int itemCollOld = msg.getData().getInt("itemOld");
                            int mFirstVisiblePosition = mFileListView.getFirstVisiblePosition();
                            mFirstVisiblePosition = mFirstVisiblePosition - 2;
                            if (itemCollOld == itemColl) {
                                    mFileListView.getChildAt(itemColl - mFirstVisiblePosition).findViewById(R.id.disk_item_color)
                                            .setSelected(false);
                                    mFileListView.getChildAt(itemColl - mFirstVisiblePosition)
                                            .findViewById(R.id.expandable_toggle_button).setSelected(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class SearchResponseListener implements Response.Listener<JSONObject> {
        int tag = 0;

        public SearchResponseListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(final JSONObject response) {
            // A nonzero error code leaves the previous search results on screen. tag 0 replaces
            // the results and tag 1 appends the next page.
            hideProgressBar();
            final int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                if (tag == 0) {
                    mSearchFileListData.clear();
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    searchTotal = data.optInt("total");
                    JSONArray mListData = data.optJSONArray("list");
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject mJFileItem = mListData.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.getFileItem(mJFileItem);
                        mFileItem.setParentId(mCurrentPid);
                        mSearchFileListData.add(mFileItem);
                    }
                }
                updateSearchUI(mSearchFileListData);
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 12);
            }
        }
    }

    /**
     * 刷新标题
     */
    private void formatTitle() {
        // In select mode it posts "formatShareSelectCount,<selected>,<total>", for example
        // "formatShareSelectCount,3,20". Otherwise it posts the current folder name.
        if (comeCheckFlag) {
            DiskApplication.getInstance().getBus()
                    .post("formatShareSelectCount," + selecedCount + "," + mFileItemAdapter.getCount());
        } else {
            DiskApplication.getInstance().getBus().post("resetTitleName:" + mCurrentPname);
        }
    }

    /**
     * 删除文件对话框点击确定回调接口
     */
    private class mFileDeleteListener implements CommonDialog.OnBtClickListener {
        @Override
        public void onLeftBtClick() {
        }

        @Override
        public void onRightBtClick() {
            // The right button confirms and deletes mFileItem; the left button does nothing.
            deleteFileItem();
        }
    }

    /**
     * 重命名时EditText回调接口
     */
    private class FileModifyListener implements DialogInterface.OnClickListener {
        private EditText editText;

        public FileModifyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
            // The name is trimmed first, so a name of only spaces counts as empty and shows the
            // rename error.
            String fileName = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(fileName)) {
                reNameFileItem(fileName);
                dialog.cancel();
            } else {
                ToastUtils.showShort(R.string.dialog_rename_error1);
            }
        }
    }

    /**
     * 重命名服务器响应
     */
    class ReNameResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            final int mErrorCode = response.optInt("errorCode");
            // On success the folder reloads and the search is cleared; errors go to
            // ErrorCodeManager with context 5.
            if (mErrorCode == 0) {
                buildDummyData();
                clearSearchText();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 5);
            }
        }
    }

    /**
     * 新建文件夹服务器响应
     */
    class AddNewFolderResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            FileItem mFileItem = new FileItem();
            JSONObject data = response.optJSONObject("data");
            final int mErrorCode = response.optInt("errorCode");
            // Success needs both errorCode 0 and a data object; otherwise the code goes to
            // ErrorCodeManager with context 6.
            if ((mErrorCode == 0) && (data != null)) {
                mFileItem.getFileItem(data);
                buildDummyData();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 6);
            }
        }
    }

    class FavIndexResponseListener implements Response.Listener<JSONObject> {
        String fav = "0";

        public FavIndexResponseListener(String fav) {
            super();
            this.fav = fav;
        }

        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            final int mErrorCode = response.optInt("errorCode");
            // Besides starting a reload, it writes the new favorite value into mFileItem and
            // redraws the adapter straight away, so the row changes before the reload replies.
            if (mErrorCode == 0) {
                buildDummyData();
                if (fav.equals("0")) {
                    mFileItem.setFavorite("0");
                    ToastUtils.showShort(R.string.is_not_fav1);
                } else {
                    mFileItem.setFavorite("1");
                    ToastUtils.showShort(R.string.is_fav1);
                }
                mFileItemAdapter.updateAdapter(mFileListData);
                clearSearchText();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 10);
            }
        }
    }

    class FavCheckIndexResponseListener implements Response.Listener<JSONObject> {
        String fav = "0";

        public FavCheckIndexResponseListener(String fav) {
            super();
            this.fav = fav;
        }

        @Override
        public void onResponse(final JSONObject response) {
            hideProgressBar();
            // On success, RENEW makes myHandler leave select mode and reload; any other code is
            // ignored without a message.
            final int mErrorCode = response.optInt("errorcode");
            if (mErrorCode == 0) {
                myHandler.sendEmptyMessage(FilelistFragment.RENEW);
                if (fav.equals("0")) {
                    ToastUtils.showShort(R.string.is_not_fav1);
                } else {
                    ToastUtils.showShort(R.string.is_fav1);
                }
                clearSearchText();
                cancelOrBackButton();
            }
        }
    }

    public void setUplaodImageButton() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's saved state comes back through the savedInstanceState passed to its
        // constructor in onCreateView.
        mFileItemAdapter.save(outState);
    }

    /**
     * 分享返回按钮
     */
    @Override
    public void onShareCancelClick() {
        if (sharePop.isShowing()) {
            sharePop.dismiss();
        }
    }

    /**
     * Taken from the host in onActivityCreated and used for every share request.
     */
    public SharedTerraceHelper shareTerraceHelper;

    /**
     * 上传结束的回调
     */
    @Override
    public void uploadEnd(final UploadJob uplaodJob) {
        // Waits 1500 ms after an upload ends before reloading the folder.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                buildDummyData();
            }
        }, 1500);
    }

    /**
     * 选中状态变化
     */
    @Override
    public void notifySelectedStateChanged(int count) {
        // Stores the adapter's checked count and refreshes the select-mode title with it.
        selecedCount = count;
        formatTitle();
    }

    @Override
    public void viewControlOnClick(final String param) {
        // Reloads the folder regardless of param.
        buildDummyData();
    }

    @Override
    public void onAddCancelClick() {
        if (uploadPop.isShowing()) {
            uploadPop.dismiss();
        }
    }

    private void checkAction() {
        // Select mode needs at least one row. When entered, all rows become checkable, refresh is
        // disabled, the upload button is swapped for the bottom bar, the header is locked and the
        // title-bar back button is hidden.
        if (mFileItemAdapter.getCount() == 0) {
            ToastUtils.showShort("至少选中一项");
        } else {
            AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjiduoxuan");
            comeCheckFlag = true;
            mFileItemAdapter.allItemCheckable(-1L, true);
            mFileListView.setPullRefreshEnable(false);
            mFileListView.collapse();
            uploadBtn.setVisibility(View.GONE);
            menumorecheck.setVisibility(View.VISIBLE);
            unableHeader();// 不可以排序和筛选分类
            DiskApplication.getInstance().getBus().post("resetTitleName:" + getActivity().getString(R.string.lecloud_check_pro));
            DiskApplication.getInstance().getBus().post("titleNameClick:0");// 点击刷新title
            mFileItemAdapter.setMoreAction(false);
            if (uploadPop.isShowing()) {
                uploadPop.dismiss();
            }
            DiskApplication.getInstance().getBus().post("backBtnGone");
        }
    }

    private void selectAll() {
        AnalyticsUtils.getInstance().onEvent(mMainActivity, "bzhuyedianjiquanxuan");
        // When every row is checked, all rows are unchecked; otherwise all rows are checked.
        if (mFileItemAdapter.getCheckedItemCount() == mFileItemAdapter.getCount()) {
            mFileItemAdapter.disSelectAll();
        } else {
            mFileItemAdapter.selectAll();
        }

    }

    public void cancelOrBackButton() {
        // Undoes everything checkAction set and restores the folder name as title.
        comeCheckFlag = false;
        menumorecheck.setVisibility(View.GONE);
        enableHeader();
        mFileListView.setPullRefreshEnable(true);
        mFileItemAdapter.onCancelCheck();
        DiskApplication.getInstance().getBus().post("resetTitleName:" + mCurrentPname);
        uploadBtn.setVisibility(View.VISIBLE);
        mFileItemAdapter.setMoreAction(true);
        DiskApplication.getInstance().getBus().post("backBtnVisible");
    }

    public boolean isComeCheckFlag() {
        return comeCheckFlag;
    }

    public void moveMore() {
        // The destination picker gets the checked ids and the parent id of the first row in the
        // adapter's data.
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            Intent mIntent = new Intent(getActivity(), FolderListActivity.class);
            mIntent.putExtra("BASEURL", AppConstants.DISK_MOVE_MULTI_URL);
            mIntent.putExtra("FIDS", mFileItemAdapter.getFid());
            mIntent.putExtra("PID", mFileItemAdapter.getAdapterData().get(0).getParentId());
            moveTopFlag = true;
            startActivity(mIntent);
            cancelOrBackButton();
        } else {
            ToastUtils.showShort("至少选中一项");
        }

    }

    public void downloadMore() {
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            doDownloadMore();
        } else {
            ToastUtils.showShort("至少选中一项");
        }

    }

    public void shareMore() {
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            if (sharePop.isShowing()) {
                sharePop.dismiss();
            } else {
                if (checkInternet()) {
                    lp.alpha = 0.3f;
                    getActivity().getWindow().setAttributes(lp);
                    // An empty media type here means the music share path is chosen from the
                    // adapter's checked items, not from the popup.
                    sharePopView.setShareMedia("");
                    sharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                }
            }
        } else {
            ToastUtils.showShort("至少选中一项");
        }
    }

    public void deleteMore() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjiduoxuan");
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            // The adapter shows its own confirmation dialog for the checked items.
            mFileItemAdapter.showDeleteDialog();
        } else {
            ToastUtils.showShort("至少选中一项");
        }
    }

    @Override
    public void onActionShareItemClick(final String clickFlag) {

        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("choosethirdparty", true);
        edit.commit();
        // With checked items, the music share is used for the two chat tags only when exactly one
        // item is checked and the adapter reports "MUS". Without checked items, mFileItem is
        // shared and the media type stored in the popup decides. Select mode ends only if the
        // popup was still showing.
        if (mFileItemAdapter.getCheckedItemCount() != 0) {
            if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag))
                    && (mFileItemAdapter.getCheckedItemCount() <= 1 && "MUS".equals(mFileItemAdapter.getMediaType()))) {// 微信音乐分享接口
                shareTerraceHelper.doShareWeiXinMusic(mFileItemAdapter.getFid(), clickFlag);
            } else {
                shareTerraceHelper.doShare(mFileItemAdapter.getFid(), clickFlag, 1);
            }
        } else {
            if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag)) && "MUS".equals(sharePopView.getShareMedia())) {
                shareTerraceHelper.doShareWeiXinMusic(mFileItem.getId(), clickFlag);
            } else {
                shareTerraceHelper.doShare(mFileItem.getId(), clickFlag, 1);
            }
        }
        if (sharePop.isShowing()) {
            sharePop.dismiss();
            cancelOrBackButton();
        }
    }

    private void downFileTips(final FileItem item) {
        // The right button dismisses and queues a download job built from the fragment's
        // mFileItem; the left button only dismisses.
        final CommonDialog tips = new CommonDialog(getActivity(), "提示", "该文件无法预览,但是你可以下载后用其他应用打开,是否下载");
        tips.mSure.setText("下载");
        tips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {

            @Override
            public void onRightBtClick() {
                tips.dissmiss();
                DiskApplication.getInstance().getUpdownloadFileManager()
                        .addDownloadJobQueue(getActivity(),
                                UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
            }

            @Override
            public void onLeftBtClick() {
                tips.dissmiss();
            }
        });
        tips.show();
    }

    public void onEventMainThread(final CommonEvents event) {
        // greenrobot EventBus delivers to this method on the main thread; "refreshData" is matched
        // case-insensitively and reloads the folder.
        if ("refreshData".equalsIgnoreCase(event.getEventsName())) {
            buildDummyData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void getVerfiy() {
        // Sends only the common signed parameters; the reply goes to mVerfiyListener.
        Map<String, String> params = LetvSign.commonParams(getActivity());
        final String mShareListUrl = AppConstants.DISK_HIDE_SPACE_VERIFT_URL + "?"
                + LetvSign.signForParams(params, getActivity());
        final JsonObjectRequest mListRequest = new JsonObjectRequest(Request.Method.GET, mShareListUrl, null,
                mVerfiyListener, errorListener);
        DiskApplication.getInstance().addToRequestQueue(mListRequest);
    }

    // status = 0 时弹出空间提示对话框
    final Response.Listener<JSONObject> mVerfiyListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            // A missing errorCode reads as -1 and is handled as an error with context 27. Within a
            // successful reply, a status of 0 records the two statistics events and shows
            // SpaceDialog.
            int errorCode = response.optInt("errorCode", -1);
            if (errorCode == 0) {
                int status = response.optJSONObject("data").optInt("status", -1);
                if (status == 0) {
                    StatisticsUtil.statisticsInfo(getActivity(), "LetvInfinite");
                    StatisticsUtil.doActionInfo(getActivity(), "0");
                    SpaceDialog dialog = new SpaceDialog(getActivity());
                    dialog.show();
                }
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), errorCode, 27);
            }
        }
    };

}
