/*
 * Shows the detail screen for a TV series and the actions on it. onCreate binds the views, then
 * doMovieDetail posts one request for every episode; MovieDetailResponseListener fills
 * mCloudFileItem and mFileListData, and updateUI fills the labels, the like state and the episode
 * grid. Saving, playing, liking and reporting each queue a network request. When isMem is "0", a
 * confirm dialog first joins the group through addGroup, and AddResponseListener then resumes the
 * save or play. Message 1 on mHandler resets the save view after saves, group adds and errors.
 */
package com.letv.cloud.disk.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.adapter.VgVideoDetailStoryTVListAdapter;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.CloudFileItem;
import com.letv.cloud.disk.database.FileItem;
import de.greenrobot.event.EventBus;
import com.letv.cloud.disk.event.bean.CommonEvents;
import com.letv.cloud.disk.listener.ViewSaveOnClickListener;
import com.letv.cloud.disk.listener.ViewSerialOnClickListener;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectPostRequest;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.PlayUtils;
import com.letv.cloud.disk.uitls.ToastLogUtil;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.view.ProgramDetailView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电视剧详情
 */
public class SerialDetailActivity extends VideoDetailBaseActivity implements View.OnClickListener {
    // 举报
    private TextView mSerialReport;
    // 集数列表
    private GridView videoSerialListGridView;
    /**
     * Episodes parsed from the detail response. updateUI passes the same list to ProgramDetailView
     * and to the grid adapter.
     */
    private ArrayList<FileItem> mFileListData = new ArrayList<FileItem>();
    // 展开更多剧集
    private LinearLayout videoDetailDown;
    private ImageView videoDetailDownImg;
    // 剧集列表适配器
    private VgVideoDetailStoryTVListAdapter vgVideoDetailStoryTVListAdapter;
    /**
     * Series detail from the last successful detail response, null until then. Code below that
     * reads it either tests for null or can only run after the episode grid has been built.
     */
    private CloudFileItem mCloudFileItem;
    private ViewSaveOnClickListener mCallback;
    private ProgramDetailView programDetailView;
    private TextView mLikeNumber;
    /**
     * Error codes for which a failed group add shows the "group deleted" toast. The values must
     * stay in ascending order, because AddResponseListener looks them up with Arrays.binarySearch.
     */
    private int[] mECode = new int[] {
            100006, 100007, 100008
    };

    // 分页大小 默认10
    private int limit = 10;
    /**
     * Sent as the page number of the detail request; nothing here changes it.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById needs it. The detail
        // request comes last because its response writes into those views.
        setContentView(R.layout.activity_serial_detail);
        initView();
        doMovieDetail();
    }

    @Override
    public void initView() {
        super.initView();
        mSerialReport = (TextView) findViewById(R.id.tv_movie_serial_report);
        videoSerialListGridView = (GridView) findViewById(R.id.videoSerialListGridView);
        programDetailView = (ProgramDetailView) findViewById(R.id.videoDetailView);
        mLikeNumber = (TextView) findViewById(R.id.tv_like_number);
        mCallback = new ViewSaveOnClickListener() {
            @Override
            public void onClickSaveCallBack(String playFlag) {
                // If the series is loaded and isMem is "0", the user must join the group first, so
                // the dialog carries no episode. Otherwise, including when nothing is loaded yet,
                // every episode ID in the adapter is saved at once.
                if (!(mCloudFileItem == null) && "0".equals(mCloudFileItem.getIsMem())) {
                    showAddDialog(null, false, playFlag);
                } else {
                    saveSerialDetail(getFids(), playFlag);
                }
            }

            @Override
            public void onClickReportCallBack() {

            }

            @Override
            public void onClickPlayCallBack() {

            }

            @Override
            public void onClickLike() {
                // Liking needs the file_id of the loaded series.
                if (mCloudFileItem == null) {
                    return;
                }
                if (!Tools.hasInternet(getApplicationContext())) {
                    ToastLogUtil.ShowNormalToast(getApplicationContext(), "请连接网络后重试");
                } else {
                    // Blocks repeated taps. praiseLike makes the button clickable again on both
                    // success and error.
                    programDetailView.mLike.setClickable(false);
                    int i;
                    // An isHelp of "1" means the series is already liked, so this tap sends -1 to
                    // unlike it; any other value sends +1. Only a +1 plays the floating "+1"
                    // animation.
                    if ("1".equals(mCloudFileItem.getIsHelp())) {
                        i = -1;
                    } else {
                        i = 1;
                    }
                    praiseLike(String.valueOf(i));
                    if ("1".equalsIgnoreCase(String.valueOf(i))) {
                        int[] start_location = new int[2];// 一个整型数组，用来存储控件在屏幕的X、Y坐标
                        // These window coordinates become the start point of the animation.
                        // addViewToAnimLayout places the text 30 px above them.
                        mLikeNumber.getLocationInWindow(start_location);// 获取点赞数控件在屏幕的X、Y坐标（也是动画开始的坐标）
                        TextView like = new TextView(SerialDetailActivity.this);// 动画显示的"+1"文字
                        like.setText("+1");
                        like.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        TextPaint paint = like.getPaint();
                        paint.setFakeBoldText(true);
                        like.setTextColor(Color.parseColor("#ff747e"));
                        setAnim(like, start_location);
                    }
                }
            }
        };
        programDetailView.setSaveViewClick(mCallback);
        videoDetailDown = (LinearLayout) findViewById(R.id.videoDetailDown);
        videoDetailDownImg = (ImageView) findViewById(R.id.videoDetailDownImg);
        // Shows film_name until updateUI replaces it with the name from the response.
        titleCloudGroudName.setText(film_name);
        programDetailView.videoPlay.setVisibility(View.GONE);
        videoDetailDown.setOnClickListener(this);
        // 举报
        mSerialReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportSerialDetail();
            }
        });
    }

    /**
     * 剧集详情
     */
    private void doMovieDetail() {
        // checkInternet gates the request; without a connection nothing is sent and no progress
        // bar appears.
        if (checkInternet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("file_id", film_id);
            map.put("isFilm", String.valueOf(0));
            map.put("platform", "android");
            // 直接获取全部集数
            map.put("limit", String.valueOf(Integer.MAX_VALUE));
            map.put("page", String.valueOf(page));
            map.put("time", "" + System.currentTimeMillis());
            map.put("group_id", groupid);
            // mListUrl is only written to the log. The request itself posts map to
            // DISK_MOVIE_DETAIL_INFO.
            String mListUrl = AppConstants.DISK_MOVIE_DETAIL_INFO + "?" + LetvSign.signForParams(map, this);
            MLog.i("disk_dev", "mListUrl=====" + mListUrl);
            JsonObjectPostRequest mMovieDetailRequest = new JsonObjectPostRequest(AppConstants.DISK_MOVIE_DETAIL_INFO,
                    map, new MovieDetailResponseListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mMovieDetailRequest);
            // The progress bar is hidden again by MovieDetailResponseListener or by errorListener.
            showProgressBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 剧集更多
            case R.id.videoDetailDown:
                downLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * 剧集更多
     */
    private void downLoadMore() {
        // Compares the adapter count with the series total. For example, count 8 with total "20"
        // sets the max flag to true, and count 20 with total "20" sets it to false. Any other case
        // leaves the flag as it is.
        if (vgVideoDetailStoryTVListAdapter != null && mCloudFileItem != null
                && vgVideoDetailStoryTVListAdapter.getCount() < Integer.valueOf(mCloudFileItem.getTotal())) {
            vgVideoDetailStoryTVListAdapter.setMaxFlag(true);
        } else if (vgVideoDetailStoryTVListAdapter != null && mCloudFileItem != null
                && vgVideoDetailStoryTVListAdapter.getCount() == Integer.valueOf(mCloudFileItem.getTotal())) {
            vgVideoDetailStoryTVListAdapter.setMaxFlag(false);
        }
        if (vgVideoDetailStoryTVListAdapter != null) {
            vgVideoDetailStoryTVListAdapter.notifyDataSetChanged();
        }
        // The adapter count may have just changed, so the arrow icon is recomputed.
        changeButtonStates();
    }

    /**
     * 切换按钮状态
     */
    private void changeButtonStates() {
        // Runs only once episodes, the adapter and the detail are all present. With 8 or fewer
        // episodes the arrow is left untouched.
        if (mFileListData != null && mFileListData.size() > 0 && vgVideoDetailStoryTVListAdapter != null
                && mCloudFileItem != null) {
            // 视频集数大于8
            if (mFileListData.size() > 8) {
                // 当前数据没达到最大值
                if (vgVideoDetailStoryTVListAdapter != null && mCloudFileItem != null
                        && limit != Integer.valueOf(mCloudFileItem.getTotal())
                        && vgVideoDetailStoryTVListAdapter.getCount() < Integer.valueOf(mCloudFileItem.getTotal())) {
                    videoDetailDownImg.setBackgroundResource(R.drawable.and_lewan_down_nom);
                    // 达到最大值
                } else if (vgVideoDetailStoryTVListAdapter != null && mCloudFileItem != null
                        && limit != Integer.valueOf(mCloudFileItem.getTotal())
                        && vgVideoDetailStoryTVListAdapter.getCount() == Integer.valueOf(mCloudFileItem.getTotal())) {
                    videoDetailDownImg.setBackgroundResource(R.drawable.and_lewan_up_nom);
                    // 达到集数限制，没有分页数据
                } else if (limit == Integer.valueOf(mCloudFileItem.getTotal())) {
                    videoDetailDownImg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The parameter shadows the field, but the only caller passes the field itself.
     */
    private void updateUI(CloudFileItem mCloudFileItem) {
        titleCloudGroudName.setText(mCloudFileItem.getFname());
        programDetailView.initDetail(mCloudFileItem, mFileListData, 0);
        // Like counts above 100000 display as "99999+". For example, "150000" shows "99999+",
        // while "100000" and non-digit strings show unchanged.
        if (!TextUtils.isEmpty(mCloudFileItem.getHelpCount()) && TextUtils.isDigitsOnly(mCloudFileItem.getHelpCount())
                && Integer.parseInt(mCloudFileItem.getHelpCount()) > 100000) {
            programDetailView.mLikeNum.setText("99999+");
        } else {
            programDetailView.mLikeNum.setText(mCloudFileItem.getHelpCount());
        }
        // The count is grey only when isHelp is "0" and uses the highlight colour otherwise. The
        // icon below is pressed only when isHelp is "1".
        if ("0".equals(mCloudFileItem.getIsHelp())) {
            programDetailView.mLikeNum.setTextColor(Color.parseColor("#969696"));
        } else {
            programDetailView.mLikeNum.setTextColor(Color.parseColor("#ff747e"));
        }
        // 剧集的具体信息
        if (!"".equals(mCloudFileItem.getDirector())) {
            videoDirector.setText("导演:  " + mCloudFileItem.getDirector().trim().replace("\t", ""));
        }
        if (!"".equals(mCloudFileItem.getToStar())) {
            videoToStar.setText("主演:  " + mCloudFileItem.getToStar().trim().replace("\t", ""));
        }
        if (!"".equals(mCloudFileItem.getPlot())) {
            videoPlot.setText("简介:  " + mCloudFileItem.getPlot().trim().replace("\t", ""));
        }
        // 喜欢按钮状态
        if ("1".equalsIgnoreCase(mCloudFileItem.getIsHelp())) {
            programDetailView.mLike.setImageResource(R.drawable.movie_like_press);
        } else {
            programDetailView.mLike.setImageResource(R.drawable.movie_like_default);
        }
        // 电视剧集数
        fillVideoStoryListData(mFileListData);
        // 箭头状态
        changeButtonStates();

    }

    /**
     * 电视剧集数
     */
    private void fillVideoStoryListData(List<FileItem> videoStoryList) {
        // A null or empty list leaves the grid as it is.
        if (videoStoryList != null && videoStoryList.size() > 0) {
            // The first call creates the adapter with the episode tap handler. Later calls swap in
            // the new list and reattach the adapter so the grid redraws.
            if (vgVideoDetailStoryTVListAdapter == null) {
                vgVideoDetailStoryTVListAdapter = new VgVideoDetailStoryTVListAdapter(this, videoStoryList,
                        new ViewSerialOnClickListener<FileItem>() {

                            @Override
                            public void onClickCallBack(FileItem mFileItem, int... params) {
                                // A non-member gets the join dialog carrying the tapped episode
                                // and the flag "playSave"; AddResponseListener then plays and
                                // saves it. A member plays the episode at once and saves only that
                                // one.
                                if ("0".equals(mCloudFileItem.getIsMem())) {
                                    showAddDialog(mFileItem, true, "playSave");
                                } else {
                                    PlayUtils.playVideo(SerialDetailActivity.this, mFileItem.getId(), mFileItem.getName(),
                                            "1", "");
                                    saveSerialDetail(mFileItem.getId(), "playSave");
                                }
                            }
                        });
                videoSerialListGridView.setAdapter(vgVideoDetailStoryTVListAdapter);
            } else {
                vgVideoDetailStoryTVListAdapter.setItem(videoStoryList);
                videoSerialListGridView.setAdapter(vgVideoDetailStoryTVListAdapter);
            }
        }
    }

    /**
     * Joins the IDs of the adapter's episodes with commas; for example, IDs a, b and c become
     * "a,b,c". It returns an empty string when there is no adapter or it holds no items.
     */
    private String getFids() {
        String fids = "";
        List<FileItem> getFidsList = vgVideoDetailStoryTVListAdapter == null ? null
                : vgVideoDetailStoryTVListAdapter.getItems();
        if (getFidsList == null || getFidsList.isEmpty()) {
            return fids;
        }
        for (int i = 0; i < getFidsList.size(); i++) {
            if (i == 0) {
                fids = getFidsList.get(i).getId();
            } else {
                fids = fids + "," + getFidsList.get(i).getId();
            }
        }
        return fids;
    }

    /**
     * 保存
     */
    private void saveSerialDetail(String fids, String playFlag) {
        // Sends the file IDs with flag 1, the folder name film_name and the session token.
        // playFlag travels to SaveSerialDetailResponseListener, where it selects the toast. No
        // progress bar is shown for this request.
        if (checkInternet()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("fids", fids);
            map.put("flag", String.valueOf(1));
            map.put("platform", "android");
            map.put("dir_name", film_name);
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            MLog.i("disk_dev", "mListUrl=====" + AppConstants.DISK_SAVE_MOVIE_INFO + "===fids==" + fids);
            JsonObjectPostRequest mMovieDetailRequest = new JsonObjectPostRequest(AppConstants.DISK_SAVE_MOVIE_INFO,
                    map, new SaveSerialDetailResponseListener(playFlag), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mMovieDetailRequest);
        }
    }

    /**
     * 举报
     */
    private void reportSerialDetail() {
        if (checkInternet()) {
            Map<String, String> map = new HashMap<String, String>();
            // An empty file_id is sent when the report is tapped before the detail has loaded.
            if (mCloudFileItem != null) {
                map.put("file_id", mCloudFileItem.getFile_id());
            } else {
                map.put("file_id", "");
            }
            map.put("platform", "android");
            map.put("time", "" + System.currentTimeMillis());
            map.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            JsonObjectPostRequest mMovieDetailRequest = new JsonObjectPostRequest(AppConstants.DISK_REPORT_MOVIE_INFO,
                    map, new ReportSerialDetailResponseListener(), errorListener);
            DiskApplication.getInstance().addToRequestQueue(mMovieDetailRequest);
            showProgressBar();
        }
    }

    /**
     * 剧集详情请求回调
     */
    class MovieDetailResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // The progress bar is hidden before the result is checked, so it also disappears on
            // server errors.
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            String msgs = response.optString("message");
            if (mErrorCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    // A fresh CloudFileItem is built from each response. Its episodes are appended
                    // to mFileListData, the same list the grid and the detail view use.
                    mCloudFileItem = new CloudFileItem();
                    mCloudFileItem.setCloudFileItem(data);
                    JSONArray mListData = data.optJSONArray("fileList");
                    for (int i = 0; i < mListData.length(); i++) {
                        JSONObject mJFileItem = mListData.optJSONObject(i);
                        FileItem mFileItem = new FileItem();
                        mFileItem.setCloudFileItemList(mJFileItem);
                        mFileListData.add(mFileItem);
                    }
                    hideProgressBar();
                    // The UI is filled only for a successful response that contains data. A
                    // non-zero errorCode shows the server message instead.
                    updateUI(mCloudFileItem);
                } else {
                    ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, R.string.data_error);
                }
            } else {
                ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, msgs);
            }
        }
    }

    /**
     * The shared error path for the detail, save, report and group-add requests. It resets the
     * save view and hides the progress bar; only timeouts show a toast, and other errors stay
     * silent.
     */
    public final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mHandler.sendEmptyMessage(1);
            hideProgressBar();
            if (error instanceof TimeoutError) {
                if (SerialDetailActivity.this != null)
                    ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, R.string.net_work_timeout_error);
            }
        }
    };

    class ReportSerialDetailResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            hideProgressBar();
            int mErrorCode = response.optInt("errorCode");
            String msgs = response.optString("message");
            if (mErrorCode == 0) {
                // The report counts as done only when errorCode is 0 and the message is "ok". The
                // button is then relabelled and disabled so it cannot be tapped again.
                if (msgs != null && "ok".equals(msgs)) {
                    mSerialReport.setText(R.string.lecloud_report_already);
                    mSerialReport.setClickable(false);
                    ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, R.string.lecloud_report_already_success);
                }
            } else {
                ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, msgs);
            }
        }
    }

    class SaveSerialDetailResponseListener implements Response.Listener<JSONObject> {
        private String playFlag;

        public SaveSerialDetailResponseListener(String playFlag) {
            this.playFlag = playFlag;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The save view is reset here and again through the message sent after success; both
            // paths call setVideoSaveIng.
            mHandler.sendEmptyMessage(1);
            int mErrorCode = response.optInt("errorCode");
            String msgs = response.optString("message");
            if (mErrorCode == 0) {
                JSONArray data = response.optJSONArray("data");
                // A missing or empty data array gives the "already saved" toast, but only for
                // playFlag "Save"; saves made while playing stay quiet. A non-empty array gives
                // the saved toast.
                if (data == null || data.length() == 0) {
                    if ("Save".equals(playFlag)) {
                        ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, R.string.lecloud_save_already_success);
                    }
                } else {
                    ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, R.string.lecloud_save_success);
                }
                Message mMessage = new Message();
                mMessage.what = 1;
                mHandler.sendMessage(mMessage);
            } else {
                // Any non-zero errorCode shows the "resource deleted" toast.
                ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, "该资源已被删除");
            }
        }
    }

    /**
     * Confirming runs addGroup with these arguments; cancelling only resets the save view.
     * mFileItem is null and saveAndPlayFlag is false when the whole series is being saved.
     */
    public void showAddDialog(final FileItem mFileItem, final boolean saveAndPlayFlag, final String playFlag) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_add_title))
                .setMessage(getResources().getString(R.string.dialog_add_msg1))
                .setNegativeButton(getString(R.string.cancel_btn_text), new FileAddCancelListener())
                .setPositiveButton(getString(R.string.confirm_btn_text), new FileAddListener(mFileItem, saveAndPlayFlag, playFlag)).show();
        dialog.setCanceledOnTouchOutside(false);
        // Any key event, down or up, resets the save view and dismisses the dialog. Returning
        // false lets the event continue to the default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                programDetailView.setVideoSaveIng();
                dialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Carries the episode, the play choice and the flag from the dialog into addGroup, so the
     * interrupted action can resume after the join succeeds.
     */
    private class FileAddListener implements DialogInterface.OnClickListener {
        private FileItem mFileItem;
        private boolean saveAndPlayFlag;
        private String playFlag;

        public FileAddListener(FileItem mFileItem, boolean saveAndPlayFlag, String playFlag) {
            this.mFileItem = mFileItem;
            this.saveAndPlayFlag = saveAndPlayFlag;
            this.playFlag = playFlag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addGroup(mFileItem, saveAndPlayFlag, playFlag);
        }
    }

    private class FileAddCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            programDetailView.setVideoSaveIng();
        }
    }

    /**
     * 添加资源群组
     */
    private void addGroup(final FileItem mFileItem, final boolean saveAndPlayFlag, final String playFlag) {
        if (checkInternet()) {
            // Builds a signed GET request (Volley method 0) that adds the user to groupid with
            // status 1.
            Map<String, String> params = LetvSign.commonParams(this);
            params.put("group_id", groupid);
            params.put("sso_tk", LoginUtils.getInstance().getSSoTk());
            // 添加状态
            params.put("status", "1");
            // 平台标识
            params.put("platform", "android");
            // 时间戳
            params.put("time", String.valueOf(System.currentTimeMillis()));
            String url = AppConstants.DISKADDGROUP + "?" + LetvSign.signForParams(params, this);
            JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                    new AddResponseListener(mFileItem, saveAndPlayFlag, playFlag), errorListener);
            DiskApplication.getInstance().addToRequestQueue(request);
        }
    }

    private class AddResponseListener implements Response.Listener<JSONObject> {
        private FileItem mFileItem;
        private boolean saveAndPlayFlag;
        private String playFlag;

        public AddResponseListener(FileItem mFileItem, boolean saveAndPlayFlag, String playFlag) {
            this.mFileItem = mFileItem;
            this.saveAndPlayFlag = saveAndPlayFlag;
            this.playFlag = playFlag;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The save view is reset whatever the outcome.
            mHandler.sendEmptyMessage(1);
            String message = response.optString("message");
            int errorCode = response.optInt("errorCode");
            // errorCode为0说明添加成功
            if (errorCode == 0) {
                // Marks the user as a member locally, so later saves skip the dialog. Other
                // listeners learn of the join through the "addGroup" event.
                isAdd = "1";
                mCloudFileItem.setIsMem("1");
                // 添加群组成功后发送添加成功的事件
                EventBus.getDefault().post(new CommonEvents<>("addGroup", "1"));
                // saveAndPlayFlag true came from an episode tap, so that episode is played and
                // saved. False came from the save button, so every episode ID in the adapter is
                // saved.
                if (saveAndPlayFlag) {
                    PlayUtils.playVideo(SerialDetailActivity.this, mFileItem.getId(), mFileItem.getName(), "1", "");
                    saveSerialDetail(mFileItem.getId(), playFlag);
                } else {
                    saveSerialDetail(getFids(), playFlag);
                }
            } else {
            	// Other failure codes fail silently.
            	if(Arrays.binarySearch(mECode, errorCode) >= 0){
                   ToastLogUtil.ShowNormalToast(SerialDetailActivity.this, "该资源群已被删除");
            	}
            }
        }
    }

    /**
     * Created on the main thread, so messages run on the UI thread. Message 1 moves the save view
     * out of its saving state and is sent by errorListener, the save response and the group-add
     * response.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 移除save
                case 1:
                    programDetailView.setVideoSaveIng();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume and pause pair to the analytics session.
        AnalyticsUtils.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.getInstance().onPause(this);
    }

    /**
     * Each call builds a new overlay on the decor view and positions the view there. The view
     * fades 0→1→0, starting after 200 ms, while rising 40 px. The whole set runs for 1500 ms with
     * deceleration.
     */
    private void setAnim(View v, int[] start_location) {// 开始动画
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画视图添加到动画层
        View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f);// 透明度
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "translationY", -40);// 上移

        AnimatorSet animSet = new AnimatorSet();// 动画集合
        anim3.setStartDelay(200);
        animSet.play(anim4).with(anim3);

        animSet.setDuration(1500);// 动画时间
        animSet.setInterpolator(new DecelerateInterpolator());// 减速
        animSet.start();
        // 动画监听事件
        animSet.addListener(new Animator.AnimatorListener() {
            // 动画开始
            public void onAnimationStart(Animator animation) {
                programDetailView.mLike.setClickable(false);
            }

            // 动画结束
            public void onAnimationEnd(Animator animation) {
                // 移除动画区域
                anim_mask_layout.removeAllViews();
                programDetailView.mLike.setClickable(true);
            }

            // 动画取消
            public void onAnimationCancel(Animator arg0) {
                programDetailView.mLike.setClickable(true);
            }

            public void onAnimationRepeat(Animator arg0) {

            }
        });

    }

    private ViewGroup anim_mask_layout;// 动画层
    private ViewGroup createAnimLayout() {
        // The full-screen transparent layout is added to the window's decor view, so the animated
        // text can be drawn above the whole screen at window coordinates.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Turns the window coordinates into margins inside the full-screen overlay. For example,
     * location (200, 500) gives leftMargin 200 and topMargin 470.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y - 30;
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Sends a signed GET request with val "1" to like or "-1" to unlike. On success, the
     * response's data string is the new count. It updates isHelp, the count with the same "99999+"
     * cap as updateUI, the icon and the colour. A non-zero errorCode leaves the UI unchanged.
     */
    private void praiseLike(final String val) {
        Map<String, String> params = LetvSign.commonParams(this);
        params.put("file_id", mCloudFileItem.getFile_id());
        params.put("val", val);
        String url = AppConstants.DISK_ALBUM_LIKE + "?" + LetvSign.signForParams(params, this);
        JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int errorCode = response.optInt("errorCode");
                        if (errorCode == 0) {
                            String count = response.optString("data");
                            if ("1".equals(val)) {
                                mCloudFileItem.setIsHelp("1");
                                mCloudFileItem.setHelpCount(count);
                                if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)
                                        && Integer.parseInt(count) > 100000) {
                                    programDetailView.mLikeNum.setText("99999+");
                                } else {
                                    programDetailView.mLikeNum.setText(count);
                                }

                                programDetailView.mLike.setImageResource(R.drawable.movie_like_press);
                                programDetailView.mLikeNum.setTextColor(Color.parseColor("#ff747e"));
                            } else {
                                mCloudFileItem.setIsHelp("0");
                                mCloudFileItem.setHelpCount(count);
                                if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)
                                        && Integer.parseInt(count) > 100000) {
                                    programDetailView.mLikeNum.setText("99999+");
                                } else {
                                    programDetailView.mLikeNum.setText(count);
                                }
                                programDetailView.mLikeNum.setTextColor(Color.parseColor("#969696"));
                                programDetailView.mLike.setImageResource(R.drawable.movie_like_default);
                            }
                        }
                        // The like button is enabled again on every response here, whatever the
                        // errorCode, and on network errors below.
                        programDetailView.mLike.setClickable(true);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        programDetailView.mLike.setClickable(true);
                    }
                });
        DiskApplication.getInstance().addToRequestQueue(request);
    }
}
