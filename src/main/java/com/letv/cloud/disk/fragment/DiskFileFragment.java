/*
 * Drives a cloud-disk file browser screen that lists one folder at a time. It loads the folder
 * from a paged list endpoint, caches the first page for offline use, and lets the user open
 * folders, search, sort, filter by category, and run single-item or multi-select actions (share,
 * download, move, delete, rename, hide, favorite). Navigation state is held in mCurrentPid and
 * mCurrentPname plus an application-wide back stack of parent entries. buildDummyData requests
 * page 1 and loadMore appends later pages; every list response or request error ends in updateUI,
 * and successful searches end in updateSearchUI, which redraw the adapter, footer and title.
 * Mutating requests answer through Volley listeners that mostly reload the folder, and myHandler
 * receives messages from the adapter for reloads and row highlighting. Selection mode is entered
 * by checkAction and left by cancelOrBackButton, which flip the same title buttons, header
 * controls and bottom bar in opposite directions.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.StorageUtils;
import com.letv.cloud.commonlibs.utils.StringUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.activity.AlbumListActivity;
import com.letv.cloud.disk.activity.BaseActivity;
import com.letv.cloud.disk.activity.DownLoadActivity;
import com.letv.cloud.disk.activity.FileBrowseActivity;
import com.letv.cloud.disk.activity.FolderListActivity;
import com.letv.cloud.disk.activity.MyUploadActivity;
import com.letv.cloud.disk.activity.OrangeFileActivity;
import com.letv.cloud.disk.activity.ShareManagerActivity;
import com.letv.cloud.disk.adapter.DiskFileItemAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.constants.ErrorCodeManager;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.database.FileTable;
import com.letv.cloud.disk.dialog.ConfirmDialog;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.listener.ButtonOnClickListener;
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
import com.letv.cloud.disk.view.FileListSearchHeader;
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

@SuppressLint("HandlerLeak")
public class DiskFileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudAddBottom.ActionOnClickListener,
        CloudTopClassifyView.LeCloudTopClassifyClickListener, ActionSlideExpandableListView.OnActionClickListener, BottomDialog.OnBottomDialogClick,
        OrangeFileActivity.IBackPressedListener, XListView.IXListViewListener, UploadManager.NotifyUpLoadEnd, CloudShareView.ActionOnClickShareListener,
        SelectedStateChanged, TopDialog.ViewControlOnClick, CloudSortView.LeCloudSortOnClickListener {

    /**
     * Static, so any code can raise it while this screen is in the background; onResume reloads
     * the current folder, clears the search text and then resets it to false, so each request
     * causes one reload.
     */
    public static boolean isNeedRefresh = false;

    public static boolean isNeedHeader = false;
    public static boolean isNeedHeaderFlag = false;
    /**
     * Divisor applied to finger movement while dragging the search header, so the header moves
     * slower than the finger: a 36 px drag changes the visible height by 36 / 1.8 = 20 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    //下载文件夹
    private final int DOWNFOLDERSIZE = 101;
    /**
     * Assigned from getActivity() in onCreate and static, so it is shared by all instances and
     * holds whichever activity last created one; it is used for analytics events, the Activity
     * cast in the scroll listener and the input method service lookup.
     */
    private static Context mContext;

    /**
     * Hosting activity, captured in onActivityCreated; it receives this fragment as its back-press
     * listener, and onBack finishes it when there is no parent folder to return to.
     */
    private OrangeFileActivity mMainActivity;
    private View mRootView, emptyView2;

    /**
     * Bottom bar with the multi-select actions; checkAction shows it and cancelOrBackButton hides
     * it, and onBack returns false while it is visible so back does not navigate during selection.
     */
    private View menumorecheck;

    private ImageView uploadBtn;
    private DiskFileItemAdapter mFileItemAdapter;
    private FileItem mFileItem;
    /**
     * Rows of the folder being shown, in server order. A page-1 response clears it, later pages
     * append, offline mode replaces it with the cached rows, and recoveryUI puts it back in the
     * adapter after a search is cleared.
     */
    private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
    private ActionSlideExpandableListView mFileListView;
    /**
     * Id of the folder being listed; it starts at the stored root id and is passed through
     * Tools.checkRootID before every page-1 request and after the root id is refreshed from a
     * response.
     */
    private String mCurrentPid = SharedPreferencesHelper.getROOTPID();
    private String mCurrentPname = AppConstants.TITLES[0];

    private TextView mSortType, mCategoryType;
    private PopupWindow uploadPop, sortPop, categoryPop, sharePop;
    private CloudSortView sortPopView;
    private CloudTopClassifyView categoryPopView;
    private CloudShareView sharePopView;
    private View mSortBtn, mCategoryBtn;
    /**
     * Window attributes of the activity, read once in onCreateView; opening the share popup dims
     * the window by setting alpha to 0.3, and the share popup's dismiss listener writes 1 back.
     */
    private WindowManager.LayoutParams lp;

    private LinearLayout topTab;
    private RelativeLayout topTabUp, topTabDown, topTabShare;

    /**
     * Held by the application object, so it outlives this fragment; onCreateView clears it. Each
     * entry stores the parent folder's pid, pname and the clicked list position as strings, pushed
     * by onItemClick and popped by onBack.
     */
    private Stack<HashMap<String, String>> mBackStack = DiskApplication.getInstance().getmBackStack();
    /**
     * Category filter as a string; buildURL sends nothing for ALL, is_mark=1 for FAV and
     * category=<type> for any other value.
     */
    private String type;
    private ImageView clearConditionButton;

    /**
     * Last list page requested: buildDummyData resets it to 1 and loadMore increments it before
     * each request.
     */
    private int page = 1;
    /**
     * Item count the server reported for the current folder; checkFooter compares the adapter
     * count with it to decide whether pull-to-load-more stays enabled.
     */
    private int total = 0;

    /**
     * searchPage and searchTotal play the same roles as page and total, but for keyword search:
     * search resets the page to 1, loadSearchMore increments it, and SearchResponseListener stores
     * the reported total.
     */
    private int searchPage = 1;
    private int searchTotal = 0;
    /**
     * Height of the search header content, measured in a posted runnable after the first layout
     * pass and handed to the header as its full height.
     */
    private int mHeaderViewHeight;

    private ArrayList<FileItem> mSearchFileListData = new ArrayList<FileItem>();

    private int index = 0;

    private Intent mIntent;
    /**
     * Tag of the last sort option picked; onCloudClick reads it to update the sort label and popup
     * selection once the reloaded list has arrived.
     */
    String clickFlag;
    private LinearLayout searchHeaderContent;

    private ImageView imgHeaderDownloadRedpoint, imgHeaderUploadRedpoint;
    public SharedTerraceHelper shareTerraceHelper;
    private boolean isShowHeader;
    private FileListSearchHeader searchHeader;
    private boolean headerViewFlag = false;

    /**
     * Not reassigned in this class; ListResponseListener writes the offline cache only while it
     * still equals its initial literal.
     */
    private String classifyValue = "文件";

    /**
     * True while multi-select mode is active; formatTitle then shows the selection count instead
     * of the folder name, and updateUI leaves the select button hidden.
     */
    public boolean comeCheckFlag = false;

    /**
     * Set by moveMore before opening the move screen; the next buildURL consumes it and skips its
     * reset of the select and cancel buttons once.
     */
    private boolean moveTopFlag = false;
    private int selecedCount = 0;
    private boolean isSettingHide;

    /**
     * Raw Y of the previous touch event, or -1 when no gesture is tracked; the touch listener
     * subtracts it from the current Y to get the per-move delta for the header drag.
     */
    private float mLastY = -1;
    /**
     * Raised by onSortItemClick so that the next successful list response calls onCloudClick to
     * refresh the sort label, after which the flag is cleared.
     */
    boolean errorFlag = false;


    public EditText searchEditText;

    /**
     * Builds a fragment whose arguments hold the given value under the originally_name key.
     */
    public static DiskFileFragment newInstance(String position) {
        DiskFileFragment mDiskFileFragment = new DiskFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("originally_name", position);
        mDiskFileFragment.setArguments(bundle);
        return mDiskFileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registers with EventBus so onEventMainThread receives CommonEvents; onDestroy performs
        // the matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an OrangeFileActivity; registering as its back-pressed
        // listener routes the hardware back key into onBack.
        mMainActivity = (OrangeFileActivity) getActivity();
        mMainActivity.setBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_disk_file, container, false);
        // The adapter must exist before initView, which wires it to the list view; myHandler is
        // already set by its field initializer, so the adapter can post RENEW, DELETE and
        // highlight messages back here.
        mFileItemAdapter = new DiskFileItemAdapter(savedInstanceState, (BaseActivity) getActivity(), mFileListData, myHandler);
        lp = getActivity().getWindow().getAttributes();
        initView(inflater, container);
        // The back stack lives in the application object, so a freshly built view starts at the
        // root without stale parent entries.
        mBackStack.clear();
        // The popups are built after initView because initSortPop hands mSortType, assigned in
        // initView, to the sort view.
        initUploadPop();
        initSortPop();
        initSharePop();
        initCategoryPop();
        // Loads page 1 of the current folder, or the offline cache when there is no connection.
        buildDummyData();
        return mRootView;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        initTitleView(mRootView);
        FrameLayout fragment_disk = (FrameLayout) mRootView.findViewById(R.id.fragment_disk);
        topTab = (LinearLayout) mRootView.findViewById(R.id.lecloud_file_top_tabs);
        topTabUp = (RelativeLayout) mRootView.findViewById(R.id.top_tab_up);
        topTabDown = (RelativeLayout) mRootView.findViewById(R.id.top_tab_down);
        imgHeaderDownloadRedpoint = (ImageView) mRootView.findViewById(R.id.img_header_download_redpoint);
        imgHeaderUploadRedpoint = (ImageView) mRootView.findViewById(R.id.img_header_upload_redpoint);
        topTabShare = (RelativeLayout) mRootView.findViewById(R.id.top_tab_share);
        topTabUp.setOnClickListener(this);
        topTabDown.setOnClickListener(this);
        topTabShare.setOnClickListener(this);
        emptyView2 = mRootView.findViewById(R.id.empty_view);
        mFileListView = (ActionSlideExpandableListView) mRootView.findViewById(R.id.file_disk_list);
        mFileItemAdapter.setAdapterView(mFileListView);
        mFileListView.setItemExpandCollapseListener(mFileItemAdapter);
        mFileItemAdapter.setOnItemClickListener(this);
        mFileItemAdapter.setSelectedStateChanged(this);
        // Routes the share, download and more buttons inside an expanded row to onActionClick.
        mFileListView.setItemActionListener(this, R.id.item_share_lay, R.id.item_download_lay, R.id.item_more_lay);
        mCurrentPid = SharedPreferencesHelper.getROOTPID();
        mCurrentPname = AppConstants.TITLES[0];
        // Load-more stays off until a response reports a total larger than the rows shown;
        // checkFooter switches it on.
        mFileListView.setPullLoadEnable(false, 0);

        mFileListView.setXListViewListener(this);
        mFileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a drag collapses any expanded row, and every scroll-state change drops
                // focus from the focused view, such as the search box.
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

        // The list starts unfiltered; onItemClick and onBack also reset the filter to ALL when
        // changing folders.
        type = FileCategoryHelper.FileCategory.ALL + "";

        searchHeader = new FileListSearchHeader(getActivity());
        mSortBtn = searchHeader.findViewById(R.id.searchSortLayout);
        mSortType = (TextView) searchHeader.findViewById(R.id.sort_txt);

        mCategoryBtn = searchHeader.findViewById(R.id.category_btn);
        mCategoryType = (TextView) searchHeader.findViewById(R.id.category_txt);
        clearConditionButton = (ImageView) searchHeader.findViewById(R.id.clearConditionButton);
        searchEditText = (EditText) searchHeader.findViewById(R.id.searchEditText);
        searchHeaderContent = (LinearLayout) searchHeader.findViewById(R.id.filelist_header_content);
        // The header content stays invisible until resetHeaderHeight makes it visible after the
        // first list update or a finished drag.
        searchHeaderContent.setVisibility(View.INVISIBLE);
        mFileListView.addHeaderView(searchHeader);
        headerViewFlag = true;

        // Posted so the height is read after the first layout pass; reading it directly would
        // return 0 because the view has not been measured yet.
        searchHeader.post(new Runnable() {
            @Override
            public void run() {
                mHeaderViewHeight = searchHeaderContent.getHeight();
                searchHeader.setmHeight(mHeaderViewHeight);
            }
        });

        mFileListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first event after a reset seeds the tracked position, so the first move
                // delta is measured from a real point instead of -1.
                if (mLastY == -1) {
                    mLastY = event.getRawY();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Positive delta means the finger moved down; the tracked position is
                        // updated on every move, so each delta covers only one event.
                        final float deltaY = event.getRawY() - mLastY;
                        mLastY = event.getRawY();
                        // The header is only dragged when the list has rows and its first position
                        // is showing; otherwise the event falls through to normal list scrolling.
                        if (mFileItemAdapter.getCount() > 0 && mFileListView.getFirstVisiblePosition() == 0) {
                            // Pulling down grows the header while it is shorter than its full
                            // height; pushing up shrinks it only while some of it is still
                            // visible, and both cases consume the event.
                            if (deltaY > 0) {
                                if (searchHeader.getHeight() < searchHeader.getmHeight()) {
                                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                                    return true;
                                }
                            } else {
                                if (searchHeader.getHeight() < searchHeader.getmHeight() && searchHeader.getVisiableHeight() > 0) {
                                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                                    return true;
                                }
                            }
                        }
                        break;
                    // Actions other than down, move and up, such as cancel, drop the tracked
                    // position; each case breaks or returns, so the default sitting before the up
                    // case changes nothing.
                    default:
                        mLastY = -1;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing a header that is neither hidden nor full height calls
                        // resetHeaderHeight and consumes the event; any other release just
                        // refreshes the empty view from the folder rows.
                        if (searchHeader.getHeight() > 0 && searchHeader.getHeight() < searchHeader.getmHeight()) {
                            resetHeaderHeight();
                            return true;
                        } else {
                            showEmptyView(mFileListData.size() == 0);
                        }
                        break;
                }
                return false;
            }
        });

        // Consuming the long click stops it from also being handled as a normal click.
        mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        searchEditText.setOnKeyListener(new SearchOnKeyListener());

        mSortBtn.setOnClickListener(this);
        mCategoryBtn.setOnClickListener(this);
        clearConditionButton.setOnClickListener(this);
        clearConditionButton.setVisibility(View.GONE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setHint(searchEditText, s);
                // When the text becomes empty, the clear button hides, pull-to-refresh comes back
                // if the list's refresh header is not showing, and recoveryUI(true) restores the
                // folder rows in place of the search results.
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

        // Shows the icon hint before any text is typed.
        setHint(searchEditText, null);

        menumorecheck = fragment_disk.findViewById(R.id.lecloud_bottom_disk);
        mRootView.findViewById(R.id.shareTitleButton).setOnClickListener(this);
        mRootView.findViewById(R.id.cloudDownloadTitleButton).setOnClickListener(this);
        mRootView.findViewById(R.id.moreMoveButton).setOnClickListener(this);
        mRootView.findViewById(R.id.moreDeleteButton).setOnClickListener(this);

        uploadBtn = (ImageView) mRootView.findViewById(R.id.upload_btn);
        uploadBtn.setOnClickListener(this);
    }

    /**
     * The float delta is truncated toward zero before it is added, so a delta of -5.5 shrinks the
     * visible height by 5.
     */
    private void updateHeaderHeight(float delta) {
        searchHeader.setVisiableHeight((int) delta + searchHeader.getVisiableHeight());
    }

    private void resetHeaderHeight() {
        searchHeader.setVisiableHeight(0);
        searchHeaderContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the red dots on the download and upload tabs from stored flags; download_flag is
     * raised by downLoadHint and cleared by hintDownLoad when the download tab opens, and
     * upload_flag is only cleared here, by hintUpLoad.
     */
    private void upOrDownHint() {

        boolean downLoadFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("download_flag", false);
        if (downLoadFlag) {
            imgHeaderDownloadRedpoint.setVisibility(View.VISIBLE);
        } else {
            imgHeaderDownloadRedpoint.setVisibility(View.INVISIBLE);
        }

        boolean upLoadFlag = SharedPreferencesHelper.getSharedPreferences().getBoolean("upload_flag", false);
        if (upLoadFlag) {
            imgHeaderUploadRedpoint.setVisibility(View.VISIBLE);
        } else {
            imgHeaderUploadRedpoint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initTitleView(View mRootView) {
        // All four title buttons go to onClick; the base call comes first because it supplies the
        // widgets wired here.
        super.initTitleView(mRootView);
        checkBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        titleNameText.setText("文件");
    }

    /**
     * With text present the hint is cleared; otherwise the hint's first character, a space, is
     * replaced by the search icon through an ImageSpan over [0, 1). The drawable's bounds are set
     * to its intrinsic size because an ImageSpan draws nothing for a drawable with empty bounds.
     */
    private void setHint(EditText et, Editable s) {
        if (s != null && s.length() > 0) {
            et.setHint("");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.lecloud_search);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            SpannableString spannable = new SpannableString("  搜索");
            ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannable.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            et.setHint(spannable);
        }
    }

    /**
     * Full-screen focusable popup holding the add actions; the background drawable is set so that
     * touches outside it and the back key dismiss it.
     */
    private void initUploadPop() {
        CloudAddBottom view = new CloudAddBottom(getActivity(), this);
        uploadPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        uploadPop.setBackgroundDrawable(new BitmapDrawable());
        uploadPop.setFocusable(true);
        uploadPop.setOutsideTouchable(true);
    }

    public void initSortPop() {
        sortPopView = new CloudSortView(getActivity(), this);
        sortPopView.initView(mSortType);
        sortPop = new PopupWindow(sortPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPop.setAnimationStyle(R.style.AnimationUpToDownFade);
        sortPop.setBackgroundDrawable(new BitmapDrawable());
        sortPop.setFocusable(true);
        sortPop.setOutsideTouchable(true);
    }

    /**
     * Matches the screen width and sits at the bottom when shown; its dismiss listener undoes the
     * dimming applied when it opens, whichever way it closes.
     */
    public void initSharePop() {
        sharePopView = new CloudShareView(getActivity(), this);
        sharePop = new PopupWindow(sharePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePop.setAnimationStyle(R.style.AnimationFade);
        sharePop.setFocusable(true);
        sharePop.setOutsideTouchable(true);
        sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Drop-down popup listing categories; a pick calls onTopClassifyItemClick.
     */
    public void initCategoryPop() {
        categoryPopView = new CloudTopClassifyView(getActivity(), this);
        categoryPop = new PopupWindow(categoryPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        upOrDownHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().onPageStart("DiskFileFragment");
        upOrDownHint();
        // Refresh requested from outside: reload the folder, clear the search box, then lower the
        // flag.
        if (isNeedRefresh) {
            buildDummyData();
            clearSearchText();
            isNeedRefresh = false;
        }
    }

    /**
     * Otto subscriber registered in onAttach; only the literal request string triggers a red-dot
     * refresh, and other strings are ignored.
     */
    @Subscribe
    public void getPostString(String string) {
        if ("hintOrShowUpdownloadFlag".equals(string)) {
            upOrDownHint();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // getItem goes through the list's own adapter, which accounts for the search header row,
        // so arg2 maps to the right FileItem.
        mFileListView.collapse();
        mFileItem = (FileItem) arg0.getAdapter().getItem(arg2);
        if (mFileItem != null) {
            // Opening a folder pushes the current folder and clicked position, makes the folder
            // current, resets the category filter and reloads from page 1; a file is opened by
            // Tools.openFile with the adapter's full data list.
            if (mFileItem.isDir()) {
                // The title is not clickable inside subfolders; onBack makes it clickable again
                // when it pops the last parent entry.
                titleNameText.setClickable(false);
                HashMap<String, String> backInfo = new HashMap<String, String>();
                backInfo.put("pid", mCurrentPid);
                backInfo.put("pname", mCurrentPname);
                backInfo.put("index", arg2 + "");
                mBackStack.push(backInfo);
                mCurrentPid = mFileItem.getId();
                mCurrentPname = mFileItem.getName();
                type = FileCategoryHelper.FileCategory.ALL + "";
                categoryPopView.setAll();
                mCategoryType.setText("全部");
                backBtn.setVisibility(View.VISIBLE);
                mFileListView.setSelection(0);
                buildDummyData();
                mFileListView.setPullRefreshEnable(true);
                mFileItemAdapter.itemFlag = -1;
            } else {
                Tools.openFile(getActivity(), mFileItem, mFileItemAdapter.getAdapterData());
            }
        }
    }

    /**
     * A new category filter clears the search and restarts the listing at page 1 with that filter.
     */
    @Override
    public void onTopClassifyItemClick(String mType, String value) {
        clearSearchText();
        type = mType;
        mCategoryType.setText(value);
        index = 0;
        buildDummyData();
        dismissPopupWindow();
    }

    public void dismissPopupWindow() {
        uploadPop.dismiss();
        sortPop.dismiss();
        sharePop.dismiss();
        categoryPop.dismiss();
    }

    /**
     * Main reload for the current folder. Online, it sends a page-1 list request that replaces
     * mFileListData when it answers; offline, it swaps in the cached rows and redraws at once.
     * Callers include navigation, sort and category changes, refresh, every successful mutation
     * and the RENEW and DELETE handler messages.
     */
    public void buildDummyData() {

        mCurrentPid = Tools.checkRootID(mCurrentPid);
        // is_hide is sent as 1 when the user has chosen to show hidden files, otherwise 0;
        // loadMore and doSearchRequest apply the same rule.
        isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        String isHide;
        if (isSettingHide) {
            isHide = "1";
        } else {
            isHide = "0";
        }
        // Offline handling.
        if (!checkInternet()) {
            // Offline, total is not updated, but updateUI's footer check also requires
            // connectivity, so load-more stays off.
            mFileListData = FileTable.getFileListCacheByAttr(getActivity(), mCurrentPid);
            // The select button is restored only when the cancel button is hidden, that is,
            // outside selection mode.
            if (!cancelBtn.isShown()) {
                checkBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
            }
            updateUI(0);
        } else {
            // Stops pending image loads before the list is replaced, so thumbnails for the old
            // rows stop loading.
            ImageLoader.getInstance().stop();
            page = 1;
            String order = "asc";
            // Name order is ascending and any other sort key is descending, so fname gives
            // order=asc and utime gives order=desc.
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
            String mListUrl = buildURL(params);
            // Method 0 is a GET in Volley; tag 0 tells ListResponseListener to clear the list
            // before adding rows and to scroll to the top.
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, new ListResponseListener(0), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
            // The matching hideProgressBar runs in ListResponseListener or errorListener.
            showProgressBar();
        }

        if (mFileListView != null) {
            mFileListView.collapse();
        }

    }

    /**
     * Runs after a sort change once the reloaded list has arrived, setting the sort label and the
     * selected option in the sort popup from clickFlag; an unknown tag changes nothing but the
     * analytics event.
     */
    public void onCloudClick() {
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
     * Redraws the folder listing from mFileListData. formatTitle runs before the isAdded check, so
     * the title updates even when the rest is skipped. tag 1 marks an appended page and keeps the
     * scroll position; any other tag scrolls back to the first row.
     */
    private void updateUI(int tag) {
        formatTitle();
        if (!isAdded()) return;
        if (mFileItemAdapter == null) return;
        onLoadOver();
        mFileItemAdapter.updateAdapter(mFileListData);
        showEmptyView(mFileListData.size() == 0);
        // A header reporting state 0 gets its visible height reset and its content shown.
        if (searchHeader.getmState() == 0) {
            resetHeaderHeight();
        }

        // An empty list hides the select button; the whole search header hides only while the
        // category label is the one set together with categoryPopView.setAll(), so an empty
        // filtered result still leaves the header available to change the filter.
        if (mFileItemAdapter.getCount() == 0) {
            checkBtn.setVisibility(View.GONE);
            if ("全部".equals(mCategoryType.getText())) {
                searchHeader.setVisibility(View.GONE);
            }
        } else {
            searchHeader.setVisibility(View.VISIBLE);
            if (!comeCheckFlag) {
                checkBtn.setVisibility(View.VISIBLE);
            }
        }

        // The upload, download and share tabs show only when the current folder is the stored
        // root.
        if (TextUtils.equals(mCurrentPid, SharedPreferencesHelper.getROOTPID())) {
            topTab.setVisibility(View.VISIBLE);
        } else {
            topTab.setVisibility(View.GONE);
        }

        if (!loadMoreFlag) {
            loadMoreFlag = false;
        }

        if (tag != 1) {
            // Posted to the title view's queue so the selection runs after the adapter update has
            // been processed.
            titleNameText.post(new Runnable() {
                @Override
                public void run() {
                    mFileListView.setSelection(0);
                }
            });

        }
        checkFooter(total);
    }

    /**
     * Shows search results in the shared adapter without touching mFileListData, and sizes the
     * footer from searchTotal.
     */
    private void updateSearchUI(ArrayList<FileItem> mSearchData) {
        if (!isAdded()) return;
        onLoadOver();
        showEmptyView(mSearchData.size() == 0);
        mFileItemAdapter.updateAdapter(mSearchData);
        checkFooter(searchTotal);
    }


    /**
     * Handles the add popup: the picture and file choices open pickers with the current folder's
     * id and name, and the create choice opens the new-folder dialog; the popup closes afterwards
     * in every case.
     */
    @Override
    public void onActionItemClick(String clickFlag) {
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

    /**
     * Saves the chosen sort key (utime or fname) under the sort preference and reloads from page
     * 1; errorFlag makes the next list response refresh the sort label.
     */
    @Override
    public void onSortItemClick(String clickFlag) {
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
    public void onActionClick(View itemView, View clickedView, int position, ListAdapter adapter) {
        // The FileItem is stored in a field because the more dialog, rename, delete, hide,
        // favorite and share callbacks that follow all act on mFileItem.
        mFileItem = (FileItem) adapter.getItem(position);
        mFileListView.collapse();
        switch (clickedView.getId()) {
            case R.id.item_share_lay:
                AnalyticsUtils.getInstance().onEvent(mContext, "bfenxiang");
                // The share button toggles the popup; opening it also needs a connection, dims the
                // window and tells the share view the item's media type.
                if (sharePop.isShowing()) {
                    sharePop.dismiss();
                } else if (checkInternet()) {
                    lp.alpha = 0.3f;
                    getActivity().getWindow().setAttributes(lp);
                    sharePopView.setShareMedia(mFileItem.getMediaType());
                    sharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.item_download_lay:
                AnalyticsUtils.getInstance().onEvent(mContext, "bxiazai");
                // network_switch_key defaults to true, so unless the user turns it off, downloads
                // are refused off Wi-Fi with a toast.
                boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
                if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                    ToastUtils.showShort(R.string.net_work_3g);
                } else if ("DIR".equals(mFileItem.getMediaType().toUpperCase())) {
                    if (checkInternet()) {
                        DiskApplication.getInstance().getUpdownloadFileManager().downloadFolder(getActivity(), mFileItem, true);
                    }
                } else if (TextUtils.isEmpty(mFileItem.getRemoteUrl()) || !mFileItem.isDownload()) {
                    ToastUtils.showShort(R.string.download_error1);
                    upOrDownHint();
                } else if (checkInternet()) {
                    // The file is queued only if free external storage is at least the file size;
                    // the download flags are then raised and the red dots redrawn.
                    if (StorageUtils.getSdcardAvailableSpace() >= mFileItem.getFileSize()) {
                        ToastUtils.showShort(getString(R.string.add_down_queue_toast_txt));
                        DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(getActivity(), UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
                        downLoadHint();
                        upLoadDownHint();
                        upOrDownHint();
                    } else {
                        ToastUtils.showShort(getString(R.string.down_load_notify_content_file_lack_space, mFileItem.getName()));
                    }
                }
                break;
            case R.id.item_more_lay:
                // Labels for the more dialog: hide state 1 switches the hide label to the show
                // one, and a favorite value of 1 or an empty value uses the second favorite label.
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

    /**
     * downLoadHint and upLoadDownHint raise stored flags after queuing a download; hintUpLoad and
     * hintDownLoad clear the tab red-dot flags when those tabs are opened.
     */
    private void downLoadHint() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("download_flag", true);
        edit.commit();
    }

    private void upLoadDownHint() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_down_flag", true);
        edit.commit();
    }

    private void hintUpLoad() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("upload_flag", false);
        edit.commit();
    }

    private void hintDownLoad() {
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("download_flag", false);
        edit.commit();
    }

    /**
     * Batch favorite request: sends the adapter's selected fids, the session token, app version,
     * channel and platform as a POST, and FavCheckIndexResponseListener handles the answer.
     */
    private void dofavorite(String fav) {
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

            JsonObjectPostRequest mDeleteIndexRequest = new JsonObjectPostRequest(AppConstants.DISK_FOV_MARK_MULTI_URL, map, new FavCheckIndexResponseListener(fav), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    //下载更多
    private void doDownloadMore() {
        // Off Wi-Fi, with the Wi-Fi-only switch on, nothing is queued; otherwise every checked
        // item goes through downloadFileitem, one toast confirms, and selection mode ends.
        if (checkInternet()) {
            boolean mNetsWitch = SharedPreferencesHelper.getSharedPreferences().getBoolean("network_switch_key", true);
            if (!NetWorkTypeUtils.isWifi() && mNetsWitch) {
                ToastUtils.showShort(R.string.net_work_3g);
            } else {
                ArrayList<FileItem> selectList = mFileItemAdapter.getFileItems();
                // Marks the download manager as being in batch mode before the per-item loop
                // starts.
                DiskApplication.getInstance().getUpdownloadFileManager().setIsMoreDownload(true);
                for (int i = 0; i < selectList.size(); i++) {
                    FileItem mFileItem = selectList.get(i);
                    downloadFileitem(mFileItem);
                }
                ToastUtils.showShort(getString(R.string.add_down_queue_toast_txt));
                cancelOrBackButton();
                upOrDownHint();
            }
        }
    }

    /**
     * Queues one item for a batch download: folders go to downloadFolder, and files need a remote
     * URL, the download mark, a connection and enough free space. Each failure shows its own toast
     * and the remaining items are still tried.
     */
    private void downloadFileitem(FileItem mFileItem) {
        if ("DIR".equals(mFileItem.getMediaType().toUpperCase())) {
            if (checkInternet()) {
                DiskApplication.getInstance().getUpdownloadFileManager().downloadFolder(getActivity(), mFileItem, false);
            }
        } else {
            if (!TextUtils.isEmpty(mFileItem.getRemoteUrl()) && mFileItem.isDownload()) {
                if (checkInternet()) {
                    if (StorageUtils.getSdcardAvailableSpace() < mFileItem.getFileSize()) {
                        ToastUtils.showShort(getString(R.string.down_load_notify_content_file_lack_space, mFileItem.getName()));
                    } else {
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

    /**
     * Toggles the favorite mark: a stored value of "1" sends 0, and any other value, including
     * null, sends 1; the sent value is passed to the listener so it can update the row and pick
     * the toast.
     */
    private void doFavorite() {
        if (!checkInternet()) return;
        String mFavorite;
        if ("1".equals(mFileItem.getFavorite())) {
            mFavorite = "0";
        } else {
            mFavorite = "1";
        }
        Map<String, String> params = LetvSign.commonParams(getActivity());
        params.put("fid", mFileItem.getId());
        params.put("is_mark", mFavorite);
        String mFavIndexUrl = AppConstants.DISK_FOV_MARK_URL + "?" + LetvSign.signForParams(params, getActivity());
        JsonObjectRequest mShareIndexRequest = new JsonObjectRequest(0, mFavIndexUrl, null, new FavIndexResponseListener(mFavorite), errorListener);
        DiskApplication.getInstance().addToRequestQueue(mShareIndexRequest);
        showProgressBar();
    }

    @Override
    public void onBottomDialogClick(int whichButton) {
        // Buttons of the more dialog: 1 delete, 2 move, 3 rename, 4 hide or show, 5 favorite; all
        // of them act on mFileItem.
        switch (whichButton) {
            case 1:
                AnalyticsUtils.getInstance().onEvent(mContext, "bshanchu");
                showDeleteDialog();
                break;
            case 2:
                AnalyticsUtils.getInstance().onEvent(mContext, "byidong");
                Intent mIntent = new Intent(getActivity(), FolderListActivity.class);
                // The move screen receives the single-item move endpoint, the item id and its
                // parent folder; moveMore uses the batch endpoint instead.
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
                // Hide state 0 sends is_hide=1 and state 1 sends 0; any other value sends nothing.
                int isHide = mFileItem.getIsHide();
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
        }
    }

    /**
     * Signed GET that sets one item's hidden flag; mHideIndexResponseListener reloads the folder
     * on success.
     */
    private void hideFileItem(String isHide) {
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            params.put("is_hide", isHide);
            String mDeleteIndexUrl = AppConstants.DISK_HIDE_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mDeleteIndexUrl, null, mHideIndexResponseListener, errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    private void showDeleteDialog() {
        // The item name is wrapped in quotes and substituted into the confirmation message; the
        // right button of the dialog calls deleteFileItem.
        String msg = String.format(getResources().getString(R.string.dialog_delete_msg), "\"" + mFileItem.getName() + "\"");
        CommonDialog mCommonDialog = new CommonDialog(getActivity(), getString(R.string.dialog_delete_title), msg, true);
        mCommonDialog.setOnBtClickListener(new mFileDeleteListener());
        mCommonDialog.show();
    }

    /**
     * Signed GET deleting mFileItem; mDeleteIndexResponseListener reloads the folder on success or
     * shows the server's message for one specific error code.
     */
    private void deleteFileItem() {
        AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            String mDeleteIndexUrl = AppConstants.DISK_DELETE_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mDeleteIndexUrl, null, mDeleteIndexResponseListener, errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    private void showReNameDialog() {
        EditText mFileNameET = new EditText(getActivity());
        // MaxLengthWatcher gets Integer.MAX_VALUE, so no practical length limit applies to the new
        // name.
        mFileNameET.addTextChangedListener(new MaxLengthWatcher(Integer.MAX_VALUE, mFileNameET, getActivity()));
        String oldName = mFileItem.getName();

        if (!TextUtils.isEmpty(oldName)) {
            if (oldName.length() > Integer.MAX_VALUE) {
                oldName.substring(0, Integer.MAX_VALUE);
            }
            // Prefills the current name with the cursor at its end, so the user can edit the tail
            // directly.
            mFileNameET.setText(oldName);
            mFileNameET.setSelection(oldName.length());
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_rename_title))
                .setView(mFileNameET)
                .setNegativeButton(getString(R.string.cancel_btn_text), null)
                .setPositiveButton(getString(R.string.confirm_btn_text), new FileModifyListener(mFileNameET))
                .show();
        popupInputMethodWindow();
    }

    private void popupInputMethodWindow() {
        // A zero-delay post runs after the current message, so the keyboard is forced up once the
        // dialog has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 0);
    }

    /**
     * Initialised at construction like all field initializers, so it is ready before any method
     * posts to it.
     */
    private Handler handler = new Handler();

    private void reNameFileItem(String mName) {
        if (checkInternet()) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            params.put("fid", mFileItem.getId());
            // The name is URI-encoded before signing, so spaces and reserved characters reach the
            // server escaped.
            params.put("fname", Uri.encode(mName));
            String mReNameUrl = AppConstants.DISK_RENAME_URL + "?" + LetvSign.signForParams(params, getActivity());
            JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mReNameUrl, null, new ReNameResponseListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
            showProgressBar();
        }
    }

    private void showAddNewFolderDialog() {
        // The dialog's ok callback passes the entered text to addNewFolder, and cancel does
        // nothing.
        new ConfirmDialog(getActivity(), R.layout.dialog_cloud_confirm, "message", new ButtonOnClickListener() {
            @Override
            public void cancel(Object obj) {
            }

            @Override
            public void ok(String obj) {
                addNewFolder(obj);
            }
        });
    }

    private void addNewFolder(String mName) {
        AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
        if (checkInternet()) {
            // An empty name shows a toast instead of a request; the name is not trimmed here,
            // unlike rename.
            if (!TextUtils.isEmpty(mName)) {
                Map<String, String> params = LetvSign.commonParams(getActivity());
                params.put("pid", mCurrentPid);
                params.put("fname", mName);
                String mAddNewFolderUrl = AppConstants.DISK_ADD_URL + "?" + LetvSign.signForParams(params, getActivity());
                JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mAddNewFolderUrl, null, new AddNewFolderResponseListener(), errorListener);
                DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
                showProgressBar();
            } else {
                ToastUtils.showShort(R.string.add_new_folder_error1);
            }
        }
    }

    /**
     * Back handling, checked in order: a non-empty search box is cleared, selection mode leaves
     * back unhandled, a stored parent folder is popped and loaded, and at the root the activity
     * finishes. Returns true only when the press was consumed here.
     */
    @Override
    public boolean onBack(BaseFragment fragment) {
        if (!(fragment instanceof DiskFileFragment)) return false;
        // The category label and popup are reset on every back press, even when the press is only
        // clearing a search.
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
        // Popping the last entry returns to the root, so sorting, the title and pull-to-refresh
        // are enabled again.
        if (!mBackStack.isEmpty() && mBackStack.size() == 1) {
            clearSearchText();
            mSortBtn.setClickable(true);
            titleNameText.setClickable(true);
            mFileListView.setPullRefreshEnable(true);
        }
        if (!mBackStack.isEmpty() && getActivity() != null) {
            mFileListView.collapse();
            HashMap<String, String> backInfo = mBackStack.pop();
            mCurrentPid = backInfo.get("pid");
            mCurrentPname = backInfo.get("pname");
            // Restores the stored position string into index; a non-numeric value would make
            // parseInt throw.
            index = Integer.parseInt(backInfo.get("index"));
            type = FileCategoryHelper.FileCategory.ALL + "";
            buildDummyData();
            return true;
        } else if (mBackStack.isEmpty()) {
            mMainActivity.finish();
        }
        return false;
    }

    private boolean loadMoreFlag = false;

    /**
     * Requests the next page only while fewer rows are shown than the server reported. For
     * example, with total 45, 20 rows give page 2, 40 give page 3, and 45 stop further requests.
     * Tag 1 makes the response append and keep the scroll position; no progress bar is shown for
     * it.
     */
    private void loadMore() {
        if (mFileItemAdapter.getCount() < total) {
            Map<String, String> params = LetvSign.commonParams(getActivity());
            page++;
            String order = "asc";
            isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
            String isHide;
            if (isSettingHide) {
                isHide = "1";
            } else {
                isHide = "0";
            }
            // The sort key here comes from the sort preference written by onSortItemClick,
            // defaulting to fname.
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
            String mListUrl = buildURL(params);
            JsonObjectRequest mListRequest = new JsonObjectRequest(0, mListUrl, null, new ListResponseListener(1), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mListRequest);
        }
    }

    /**
     * Offline, it just stops the footer spinner; online, it asks for the next search page only
     * while fewer rows than searchTotal are shown, and tag 1 appends to the results.
     */
    private void loadSearchMore(String value) {
        if (!checkInternet()) {
            onLoadOver();
        } else if (mFileItemAdapter.getCount() < searchTotal) {
            searchPage++;
            doSearchRequest(value, 1);
        }
    }

    /**
     * Adds the category filter, then signs all parameters and appends them to the list endpoint.
     * As a side effect it shows the select button when rows exist and hides the cancel button,
     * unless a move was just started or selection mode is on.
     */
    private String buildURL(Map<String, String> params) {


        if (!type.equals(FileCategoryHelper.FileCategory.ALL + "") && !type.equals(FileCategoryHelper.FileCategory.FAV + "")) {
            params.put("category", type);
        } else if (type.equals(FileCategoryHelper.FileCategory.FAV + "")) {
            params.put("is_mark", "1");
        }

        if (moveTopFlag) {
            moveTopFlag = false;
        } else if (!cancelBtn.isShown()) {
            if (mFileItemAdapter.getCount() > 0) {
                checkBtn.setVisibility(View.VISIBLE);
            }

            cancelBtn.setVisibility(View.GONE);
        }
        return AppConstants.DISK_LIST_URL + "?" + LetvSign.signForParams(params, getActivity());
    }

    private void onLoadOver() {
        // Ends both pull animations and updates the refresh-time text; every list and search
        // redraw calls it.
        mFileListView.stopRefresh();
        mFileListView.stopLoadMore();
        mFileListView.setRefreshTime(getResources().getString(R.string.refresh_time_tips));
    }

    /**
     * Load-more is on only when rows are still missing and there is a connection; for example, 20
     * of 45 online enables it, and 45 of 45 or any count offline disables it.
     */
    private void checkFooter(int totalCount) {
        if (mFileItemAdapter != null) {
            if (mFileItemAdapter.getCount() < totalCount && checkInternet()) {
                mFileListView.setPullLoadEnable(true, mFileItemAdapter.getAdapterData());
            } else {
                mFileListView.setPullLoadEnable(false, mFileItemAdapter.getAdapterData());
            }
        }
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs the current search when the box has text; otherwise it checks
        // the user's account status and reloads the folder from page 1.
        if (searchEditText != null && searchEditText.getText().length() != 0) {
            search(searchEditText.getText().toString());
        } else {
            LoginUtils.getInstance().checkBlackUser(mMainActivity);
            clearSearchText();
            index = 0;
            showEmptyView(false);
            buildDummyData();
        }
    }

    @Override
    public void onStartMove() {
        showEmptyView(false);
    }

    @Override
    public void onLoadMore() {

        // An empty search box pages the folder listing; otherwise the current keyword's results
        // are paged.
        if (searchEditText != null && searchEditText.getText().length() == 0) {
            loadMore();
            loadMoreFlag = true;
        } else {
            loadSearchMore(searchEditText.getText().toString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_btn:
                showUploadPop();
                break;

            case R.id.moreDeleteButton:
                deleteMore();
                break;

            // The management tabs do nothing while item checkboxes are shown; opening the upload
            // or download tab clears its red-dot flag first.
            case R.id.top_tab_up:
                if (!mFileItemAdapter.isCheckShowOrHidden()) {
                    hintUpLoad();
                    AnalyticsUtils.getInstance().onEvent(mContext, "cshangchuanguanli");
                    mIntent = new Intent(getActivity(), MyUploadActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.top_tab_down:
                if (!mFileItemAdapter.isCheckShowOrHidden()) {
                    hintDownLoad();
                    AnalyticsUtils.getInstance().onEvent(mContext, "cxiazaiguanli");
                    mIntent = new Intent(getActivity(), DownLoadActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.top_tab_share:
                if (!mFileItemAdapter.isCheckShowOrHidden()) {
                    AnalyticsUtils.getInstance().onEvent(mContext, "cfenxiangguanli");
                    mIntent = new Intent(getActivity(), ShareManagerActivity.class);
                    startActivity(mIntent);
                }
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

			/*管理文件*/

            case R.id.left_img:
                // The title bar's left and right controls: back, select all, enter selection mode
                // and leave it.
                onBack(this);
                break;
            case R.id.left_txt:
                selectAll();
                break;
            case R.id.right_img:
                checkAction();
                break;
            case R.id.right_txt:
                cancelOrBackButton();
                break;
        }
    }

    /**
     * Toggles the add popup; the search box is cleared either way.
     */
    private void showUploadPop() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjitianjia");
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
        // Toggles the sort popup, anchored under the category button; the search box is cleared
        // either way.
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
        // Toggles the category popup under the category button; the search box is cleared either
        // way.
        if (categoryPop.isShowing() && categoryPop.isOutsideTouchable()) {
            categoryPop.dismiss();
        } else {
            mFileListView.collapse();
            categoryPop.showAsDropDown(mCategoryBtn);
        }
        clearSearchText();
    }

    /**
     * Puts the folder rows back in the adapter after a search, redraws the empty view and footer
     * from mFileListData and total, and stops the pull animations. With true it calls the
     * adapter's search-aware update.
     */
    public void recoveryUI(boolean searchFocusFlag) {
        if (mFileItemAdapter != null) {
            if (searchFocusFlag) {
                mFileItemAdapter.updateAdapterSearch(mFileListData, true);
            } else {
                mFileItemAdapter.updateAdapter(mFileListData);
            }
            showEmptyView(mFileListData.size() == 0);
            onLoadOver();
            checkFooter(total);
        }
    }

    /**
     * Shows or hides the placeholder shown when the list is empty; it is skipped before the view
     * has been found.
     */
    private void showEmptyView(boolean show) {
        if (emptyView2 != null) {
            emptyView2.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private class SearchOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every key event is logged; key code 66 is KEYCODE_ENTER, which is consumed and
            // either restores the folder rows when the box is empty or starts a search.
            AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjisousuo");
            if (keyCode == 66) {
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

    /**
     * Builds a signed GET for one search page from the trimmed keyword, the current searchPage,
     * the hide flag and a limit of 20; no folder id is sent. tag 0 replaces results and 1 appends.
     */
    private void doSearchRequest(String key, int tag) {
        isSettingHide = SharedPreferencesHelper.getSharedPreferences().getBoolean("showhidefile", false);
        String isHide;
        if (isSettingHide) {
            isHide = "1";
        } else {
            isHide = "0";
        }
        Map<String, String> params = LetvSign.commonParams(getActivity());
        if (StringUtils.isNotEmpty(key)) {
            key = key.trim();
        }
        // The title is reset to the root literal while search results are shown.
        titleNameText.setText("文件");
        params.put("kw", key);
        params.put("page", "" + searchPage);
        params.put("is_hide", isHide);
        params.put("limit", "20");
        String mSearchUrl = AppConstants.DISK_SEARCH_INDEX_URL + "?" + LetvSign.signForParams(params, getActivity());
        JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(0, mSearchUrl, null, new SearchResponseListener(tag), errorListener);
        DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
    }

    /**
     * Handles a search page: tag 0 clears earlier results, then each returned item is parsed,
     * given mCurrentPid as its parent and added before the adapter is redrawn.
     */
    private class SearchResponseListener implements Response.Listener<JSONObject> {

        int tag = 0;

        public SearchResponseListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {
            JSONArray mListData;
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                if (tag == 0) {
                    mSearchFileListData.clear();
                }
                JSONObject data = response.optJSONObject("data");

                if (data != null) {
                    searchTotal = data.optInt("total");
                    mListData = data.optJSONArray("list");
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
                // On a server error the previous results stay in the adapter and the code is
                // passed to the shared error handler with context 12.
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 12);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void uploadEnd(UploadJob uplaodJob) {
        // Waits 1.5 seconds after an upload finishes before reloading, posting to a handler on the
        // calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buildDummyData();
            }
        }, 1500);
    }

    @Override
    public void onPause() {
        // Ends the analytics page started in onResume and hides any progress bar left by a pending
        // request.
        super.onPause();
        AnalyticsUtils.getInstance().onPageEnd("DiskFileFragment");
        hideProgressBar();
    }

    /**
     * Called by the adapter whenever the checked count changes; the count drives the selection
     * title.
     */
    @Override
    public void notifySelectedStateChanged(int mCount) {
        selecedCount = mCount;
        formatTitle();
    }

    /**
     * In selection mode the title shows the checked count and the select and back buttons hide;
     * otherwise it shows the folder name with both buttons visible.
     */
    private void formatTitle() {
        if (comeCheckFlag) {
            formatSelectCountTitle();
            checkBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
        } else {
            titleNameText.setText(mCurrentPname);
            checkBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 shows a prompt, 1 to 998 show the count, and 999 or more shows a capped label; the
     * select-all button switches to its deselect text when every row is checked.
     */
    private void formatSelectCountTitle() {
        if (selecedCount == 0) {
            titleNameText.setText(R.string.lecloud_check_pro);
        } else if (selecedCount < 999) {
            titleNameText.setText("已选择" + selecedCount + "个文件");
        } else {
            titleNameText.setText("已选择999+个文件");
        }

        if (selecedCount == mFileItemAdapter.getCount()) {
            selectAllBtn.setText("取消全选");
        } else {
            selectAllBtn.setText("全选");
        }
    }


    /**
     * Top dialog callback; any parameter just reloads the current folder.
     */
    @Override
    public void viewControlOnClick(String param) {
        buildDummyData();
    }

    /**
     * Asks the server whether to show the space dialog; ListResponseListener calls it once, on the
     * first launch, and mVerfiyListener handles the answer.
     */
    public void getVerfiy() {
        Map<String, String> params = LetvSign.commonParams(getActivity());
        String mShareListUrl = AppConstants.DISK_HIDE_SPACE_VERIFT_URL + "?" + LetvSign.signForParams(params, getActivity());
        JsonObjectRequest mListRequest = new JsonObjectRequest(0, mShareListUrl, null, mVerfiyListener, errorListener);
        DiskApplication.getInstance().addToRequestQueue(mListRequest);
    }

    /**
     * Batch share: requires at least one checked item, toggles the share popup, and opens it only
     * with a connection, with an empty media type since the items may differ.
     */
    public void shareMore() {
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            if (sharePop.isShowing()) {
                sharePop.dismiss();
            } else if (checkInternet()) {
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                sharePopView.setShareMedia("");
                sharePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            }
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

    /**
     * Batch move: the move screen gets the batch endpoint, the checked fids and the parent of the
     * adapter's first row; moveTopFlag spares the buttons from the next buildURL reset, and
     * selection mode ends before the move screen returns.
     */
    public void moveMore() {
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

    /**
     * Batch delete: the adapter shows its own confirmation dialog when at least one item is
     * checked.
     */
    public void deleteMore() {
        AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjiduoxuan");
        if (!mFileItemAdapter.getCheckedItems().isEmpty()) {
            mFileItemAdapter.showDeleteDialog();
        } else {
            ToastUtils.showShort("至少选中一项");
        }
    }

    @Override
    public void onAddCancelClick() {
        if (uploadPop.isShowing()) {
            uploadPop.dismiss();
        }
    }

    //进入管理模式
    private void checkAction() {
        // Selection mode needs at least one row. Entering it makes every row checkable, turns off
        // pull-to-refresh, hides the upload, select and back buttons, shows cancel, select-all and
        // the bottom bar, and locks the search, sort and category controls.
        if (mFileItemAdapter.getCount() == 0) {
            ToastUtils.showShort("至少选中一项");
        } else {
            AnalyticsUtils.getInstance().onEvent(mContext, "bzhuyedianjiduoxuan");
            comeCheckFlag = true;
            mFileItemAdapter.allItemCheckable(-1, true);
            mFileListView.setPullRefreshEnable(false);
            mFileListView.collapse();
            checkBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            selectAllBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            uploadBtn.setVisibility(View.GONE);
            menumorecheck.setVisibility(View.VISIBLE);
            unableHeader();
            titleNameText.setText(R.string.lecloud_check_pro);
            titleNameText.setClickable(false);
            mFileItemAdapter.setMoreAction(false);
            if (uploadPop.isShowing()) {
                uploadPop.dismiss();
            }
        }
    }

    private void selectAll() {
        AnalyticsUtils.getInstance().onEvent(mMainActivity, "bzhuyedianjiquanxuan");
        // Toggles: when every row is already checked they are all cleared, otherwise all are
        // checked.
        if (mFileItemAdapter.getCheckedItemCount() == mFileItemAdapter.getCount()) {
            mFileItemAdapter.disSelectAll();
        } else {
            mFileItemAdapter.selectAll();
        }
    }

    /**
     * Undoes everything checkAction changed, clears the adapter's checks and restores the folder
     * name; callers use it after finishing any batch action.
     */
    public void cancelOrBackButton() {
        comeCheckFlag = false;
        menumorecheck.setVisibility(View.GONE);
        enableHeader();
        mFileListView.setPullRefreshEnable(true);
        mFileItemAdapter.onCancelCheck();
        titleNameText.setText(mCurrentPname);
        checkBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        selectAllBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        uploadBtn.setVisibility(View.VISIBLE);
        mFileItemAdapter.setMoreAction(true);
    }

    public void setUplaodImageButton() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with the Otto bus for getPostString; onDetach performs the matching
        // unregister.
        DiskApplication.getInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DiskApplication.getInstance().getBus().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved state is delegated to the adapter, which received savedInstanceState in its
        // constructor.
        mFileItemAdapter.save(outState);
    }

    @Override
    public void onActionShareItemClick(String clickFlag) {
        // Records that a share target was chosen before the share is started.
        SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
        edit.putBoolean("choosethirdparty", true);
        edit.commit();

        // With checked items it shares their fids; the music path for the two tags is used only
        // when one item is checked and its media type is MUS. Otherwise it shares mFileItem from
        // the row button. shareTerraceHelper must have been set through setShareTerraceHelper
        // first.
        if (mFileItemAdapter.getCheckedItemCount() != 0) {
            if (("LeCloudShareWxFriendTag".equals(clickFlag) || "LeCloudShareWxFriendQuanTag".equals(clickFlag))
                    && mFileItemAdapter.getCheckedItemCount() <= 1 && "MUS".equals(mFileItemAdapter.getMediaType())) {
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
        // Closing the popup after a share also leaves selection mode.
        if (sharePop.isShowing()) {
            sharePop.dismiss();
            cancelOrBackButton();
        }
    }

    @Override
    public void onShareCancelClick() {
        if (sharePop.isShowing()) {
            sharePop.dismiss();
        }
    }

    public boolean isComeCheckFlag() {
        return comeCheckFlag;
    }

    private void downFileTips(FileItem item) {
        // Offers to download a file that cannot be previewed; the right button closes the dialog
        // and queues the current mFileItem.
        final CommonDialog tips = new CommonDialog(getActivity(), "提示", "该文件无法预览,但是你可以下载后用其他应用打开,是否下载");
        tips.mSure.setText("下载");
        tips.mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setOnBtClickListener(new CommonDialog.OnBtClickListener() {
            @Override
            public void onRightBtClick() {
                tips.dissmiss();
                DiskApplication.getInstance().getUpdownloadFileManager().addDownloadJobQueue(getActivity(), UpDownloadDatabaseUtils.fileItemToFileJobItem(mFileItem));
            }

            @Override
            public void onLeftBtClick() {
                tips.dissmiss();
            }
        });
        tips.show();
    }

    /**
     * EventBus calls methods with this name on the main thread; a refreshData event, matched
     * case-insensitively, reloads the folder.
     */
    public void onEventMainThread(CommonEvents event) {
        if ("refreshData".equalsIgnoreCase(event.getEventsName())) {
            buildDummyData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setShareTerraceHelper(SharedTerraceHelper shareTerraceHelper) {
        this.shareTerraceHelper = shareTerraceHelper;
    }

    /**
     * Starts a fresh search: collapses any open row, clears old results, resets to page 1 and asks
     * for tag 0 so the response replaces them.
     */
    private void search(String key) {
        if (checkInternet()) {
            mFileListView.collapse();
            mSearchFileListData.clear();
            searchPage = 1;
            doSearchRequest(key, 0);
            showProgressBar();
        }

    }

    /**
     * Does nothing when the box is already empty; otherwise emptying it fires the text watcher,
     * which restores the folder rows, and then the title is redrawn.
     */
    private void clearSearchText() {
        if (searchEditText != null && searchEditText.getText().length() != 0) {
            searchEditText.setText("");
            formatTitle();
        }
    }

    /**
     * Locks the search box, sort and category controls during selection mode; enableHeader
     * reverses each change.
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

    /**
     * After hiding or showing succeeds, the folder is reloaded and the search cleared; failures go
     * to the shared error handler with context 24.
     */
    final Response.Listener<JSONObject> mHideIndexResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                buildDummyData();
                clearSearchText();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 24);
            }
        }
    };

    /**
     * Error code 300102 shows the server's own message; other failures go to the shared error
     * handler with context 1.
     */
    final Response.Listener<JSONObject> mDeleteIndexResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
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
     * The right button confirms deletion of mFileItem; the left button only closes.
     */
    private class mFileDeleteListener implements CommonDialog.OnBtClickListener {
        @Override
        public void onLeftBtClick() {
        }

        @Override
        public void onRightBtClick() {
            deleteFileItem();
        }
    }

    private class FileModifyListener implements DialogInterface.OnClickListener {

        private EditText editText;

        public FileModifyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
            // The name is trimmed before the empty check, so a name of only spaces is rejected
            // with a toast.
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
     * Message codes posted to myHandler, public so the adapter can send them.
     */
    final public static int RENEW = 1;
    final public static int CANCEL = 2;
    final public static int DELETE = 3;
    final public static int ITEMCOLOR = 4;
    public final static int ITEMCOLORCOLLAPSE = 5;

    /**
     * Runs on the main looper and takes messages from the adapter and other code: RENEW and DELETE
     * leave selection mode and reload, CANCEL is ignored, and the two colour codes mark or unmark
     * a row.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RENEW:
                    cancelOrBackButton();
                    buildDummyData();
                    break;
                case CANCEL:
                    break;
                case DELETE:
                    cancelOrBackButton();
                    buildDummyData();
                    break;
                case ITEMCOLOR:
                    if (mFileListView != null) {
                        int item;
                        item =  msg.getData().getInt("item");
                        // Converts the message's item position into a child index of the visible
                        // rows as item - (first visible - 2); for example, item 5 with first
                        // visible 3 gives child 4.
                        int firvisible = mFileListView.getFirstVisiblePosition() - 2;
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
                    try {
                        if (mFileListView != null) {
                            int itemColl = 0;
                            int itemCollOld = 0;
                            itemColl = msg.getData().getInt("item");
                            itemCollOld = msg.getData().getInt("itemOld");
                            int mFirstVisiblePosition = mFileListView.getFirstVisiblePosition();
                            mFirstVisiblePosition -= 2;
                            // The row is unmarked only when the new and old positions match; any
                            // exception, such as a row scrolled off screen, is caught and printed.
                            if (itemCollOld == itemColl) {
                                mFileListView.getChildAt(itemColl - mFirstVisiblePosition).findViewById(R.id.disk_item_color).setSelected(false);
                                mFileListView.getChildAt(itemColl - mFirstVisiblePosition).findViewById(R.id.expandable_toggle_button).setSelected(false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case DOWNFOLDERSIZE:
                    // Puts arg1 into the folder-download message resource and shows it as a toast.
                    ToastUtils.showShort(String.format(DiskApplication.getInstance().getApplicationContext().getResources().getString(R.string.do_downfolder_msg2), msg.arg1));
                    break;
            }
        }

    };


    /**
     * After a rename succeeds the folder is reloaded and the search cleared; failures use error
     * context 5.
     */
    class ReNameResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                buildDummyData();
                clearSearchText();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 5);
            }
        }
    }

    class AddNewFolderResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            FileItem mFileItem = new FileItem();
            JSONObject data = response.optJSONObject("data");
            int mErrorCode = response.optInt("errorCode");
            // Reloads the folder only when the code is 0 and data is present; a 0 code without
            // data still goes to the error handler with context 6.
            if (mErrorCode == 0 && data != null) {
                mFileItem.getFileItem(data);
                buildDummyData();
            } else {
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 6);
            }
        }
    }

    class FavCheckIndexResponseListener implements Response.Listener<JSONObject> {
        String fav = "0";

        public FavCheckIndexResponseListener(String fav) {
            this.fav = fav;
        }

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            // Reads the lowercase errorcode key; optInt returns 0 when the key is absent, which
            // this branch takes as success. The RENEW message reloads the folder, and a toast
            // reflects the sent value.
            int mErrorCode = response.optInt("errorcode");
            if (mErrorCode == 0) {
                myHandler.sendEmptyMessage(RENEW);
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

    class FavIndexResponseListener implements Response.Listener<JSONObject> {
        String fav = "0";

        public FavIndexResponseListener(String fav) {
            this.fav = fav;
        }

        @Override
        public void onResponse(JSONObject response) {
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                // On success a reload is started and mFileItem's mark is updated locally, so the
                // adapter shows the new mark before the reload answers; the progress bar is then
                // hidden by the reload's own response.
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
                hideProgressBar();
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 10);
            }
        }
    }

    final Response.Listener<JSONObject> mVerfiyListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // -1 is the fallback when errorCode is missing; a status of 0 in data records
            // statistics and shows the space dialog.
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


    /**
     * Shared by every request here: it hides the progress bar, redraws the current rows with
     * updateUI(0), which also scrolls to the top, and shows a timeout toast only while the
     * fragment is attached.
     */
    final public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            updateUI(0);
            if (error instanceof TimeoutError && getActivity() != null) {
                ToastUtils.showShort(R.string.net_work_timeout_error);
            }
        }
    };

    /**
     * Handles a folder page; tag 0 replaces mFileListData and tag 1 appends to it, and the same
     * tag controls scrolling in updateUI.
     */
    private class ListResponseListener implements Response.Listener<JSONObject> {

        private int tag;

        public ListResponseListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onResponse(JSONObject response) {

            JSONArray mListData;
            JSONArray mPathData;
            // On the first response after a fresh install the stored flag is lowered and getVerfiy
            // runs, so the space check happens only once.
            boolean first = SharedPreferencesHelper.getSharedPreferences().getBoolean("launchappfirst_space", true);
            if (first) {
                SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
                edit.putBoolean("launchappfirst_space", false);
                edit.commit();
                getVerfiy();
            }
            int mErrorCode = response.optInt("errorCode");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    if (tag == 0) {
                        mFileListData.clear();
                    }
                    total = data.optInt("total");
                    mListData = data.optJSONArray("list");
                    mPathData = data.optJSONArray("path");

                    // The first path entry holds the root folder's id, which is stored, and the
                    // current pid is passed through checkRootID again in case the root changed.
                    if (mPathData != null && mPathData.length() > 0) {//更新根文件的ID
                        String rootID = mPathData.optJSONObject(0).optString("fid");
                        SharedPreferencesHelper.commitROOTPID(rootID);
                        mCurrentPid = Tools.checkRootID(mCurrentPid);
                    }


                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject mJFileItem = mListData.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.getFileItem(mJFileItem);
                        mFileItem.setParentId(mCurrentPid); //上级与请求的PID相同,因为可能会重置root
                        mFileItem.setUserID(LoginUtils.getInstance().getUID());
                        mFileListData.add(mFileItem);
                    }
                    // Only page 1 is written to the offline cache, keyed by the current folder id.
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
                // Server errors redraw the current rows and go to the shared error handler with
                // context 7.
                hideProgressBar();
                updateUI(tag);
                ErrorCodeManager.httpResponseManage(getActivity(), mErrorCode, 7);
            }

        }
    }
}
