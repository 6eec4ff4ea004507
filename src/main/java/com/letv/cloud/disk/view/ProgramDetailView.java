/*
 * Shows one film's detail card and routes its taps to a listener. Every constructor runs
 * initGallery, which inflates the card and wires the play, save and like taps. initDetail then
 * fills the text fields and the poster, and keeps the file list that gates playback. Taps on play
 * and like call mCallback directly, so setSaveViewClick must run before the user can reach them. A
 * save tap shows the saving label and disables the button until setVideoSaveIng restores it.
 */
package com.letv.cloud.disk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.umeng.AnalyticsUtils;
import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.CloudFileItem;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.listener.ViewSaveOnClickListener;
import com.letv.cloud.disk.uitls.CloudFilmImageLogoHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ProgramDetailView extends LinearLayout implements View.OnClickListener {
    private ImageView videoImage;
    ViewGroup group;
    LayoutInflater inflater;
    public ImageView mLike;
    public TextView mLikeNum;
    View mainLayout;
    /**
     * Replaced only when initDetail gets a non-empty list, so a later null or empty call keeps the
     * earlier list; the play tap reads it to decide whether playback is possible.
     */
    private ArrayList<FileItem> mFileListData;
    public TextView videoPublisher;

    private TextView videoActors;
    public TextView videoTime;
    public TextView videoRelease;
    private TextView videoContentType;
    private TextView videoTimeLength;
    public LinearLayout videoPlay;
    private LinearLayout videoTimeLengthLayout;
    private LinearLayout videoSave;
    private TextView videoSaveTextView;
    /**
     * Receives the play, save and like events; set through setSaveViewClick.
     */
    private ViewSaveOnClickListener mCallback;
    private Context mContext;

    /**
     * Inflates with attachToRoot false so the root takes layout params from this view, then adds
     * it once; calling this again would add a second copy of the card.
     */
    public void initGallery() {
        inflater = LayoutInflater.from(getContext());
        mainLayout = inflater.inflate(R.layout.activity_movie_detail_share, this, false);

        videoSave = (LinearLayout) mainLayout
                .findViewById(R.id.videoSave);
        videoTimeLengthLayout = (LinearLayout) mainLayout
                .findViewById(R.id.videoTimeLengthLayout);
        mLike = (ImageView) mainLayout
                .findViewById(R.id.Iv_like);
        videoContentType = (TextView) mainLayout
                .findViewById(R.id.videoContentType);
        videoTimeLength = (TextView) mainLayout
                .findViewById(R.id.videoTimeLength);
        videoRelease = (TextView) mainLayout
                .findViewById(R.id.videoRelease);
        videoSaveTextView = (TextView) mainLayout
                .findViewById(R.id.videoSaveTextView);
        videoActors = (TextView) mainLayout
                .findViewById(R.id.videoActors);
        videoPublisher = (TextView) mainLayout
                .findViewById(R.id.videoPublisher);
        videoTime = (TextView) mainLayout
                .findViewById(R.id.videoTime);
        videoImage = (ImageView) mainLayout.findViewById(R.id.videoImg);
        videoPlay = (LinearLayout) mainLayout.findViewById(R.id.videoPlay);
        mLikeNum = (TextView) mainLayout
                .findViewById(R.id.tv_like_number);
        addView(mainLayout);
        videoSave.setOnClickListener(this);
        videoPlay.setOnClickListener(this);
        mLike.setOnClickListener(this);
    }

    /**
     * With a non-empty list, the first item's duration becomes the text, e.g. "90" gives "90分钟"
     * and an empty duration gives "". Flag 1 shows that text; flag 0 hides the row; any other flag
     * leaves the row visible and its text unchanged.
     */
    public void initDetail(CloudFileItem film, ArrayList<FileItem> fileListData,
                           int MovieOrSerialFlag) {
        if (film != null) {
            videoActors.setText(film.getArea());
            videoContentType.setText(film.getType());
            videoPublisher.setText(film.getVideoPublisher());
            videoTime.setText(film.getVideoTime());
            videoRelease.setText(film.getReleaseTime());
            // A null or empty list hides the duration row whatever the flag is.
            if (null == fileListData || 0 == fileListData.size()) {
                videoTimeLengthLayout.setVisibility(View.GONE);
            } else {
                String durations = "";
                // Only the first file's duration is read.
                if (!"".equals(fileListData.get(0).getDuration())) {
                    durations = fileListData.get(0).getDuration() + "分钟";
                }
                if (1 == MovieOrSerialFlag) {
                    videoTimeLength.setText(durations);
                } else if (MovieOrSerialFlag == 0) {
                    videoTimeLengthLayout.setVisibility(View.GONE);
                    videoTimeLength.setText(durations);
                }
            }
            // Passes the default drawable to the helper, which then sets the film's poster on the
            // image view.
            CloudFilmImageLogoHelper helper = new CloudFilmImageLogoHelper(R.drawable.movie_list_default);
            helper.setFilmLogo(film, videoImage);
        }
        // Stored even when film is null, so playback can still be allowed.
        if (fileListData != null && 0 != fileListData.size()) {
            mFileListData = fileListData;
        }

    }

    public void setSaveViewClick(ViewSaveOnClickListener callback) {
        mCallback = callback;

    }

    public ProgramDetailView(Context context) {
        super(context);
        mContext = context;
        initGallery();

    }

    public ProgramDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initGallery();
    }

    public ProgramDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initGallery();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the tapped child, since this view listens to all three children.
        switch (v.getId()) {
            case R.id.videoPlay:
                AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
                if (!Tools.hasInternet(getContext())) {
                    ToastUtils.showShort("请连接网络后重试");
                } else {
                    // Play reaches the listener only when there is a network connection and a
                    // non-empty file list; otherwise a short toast is shown instead.
                    if (null == mFileListData || 0 == mFileListData.size()) {
                        ToastUtils.showShort("视频可能已下线");
                    } else {
                        mCallback.onClickPlayCallBack();
                    }
                }
                break;
            // Logs the same analytics event as play, then saves only when there is a network
            // connection.
            case R.id.videoSave:
                AnalyticsUtils.getInstance().onEvent(mContext, "dobackup");
                if (!Tools.hasInternet(getContext())) {
                    ToastUtils.showShort("请连接网络后重试");
                } else {
                    videoSave();
                }
                break;
            case R.id.Iv_like:
                mCallback.onClickLike();
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing unless the label, the button and the listener all exist. The button stays
     * disabled, which blocks repeat saves until setVideoSaveIng runs.
     */
    public void videoSave() {
        if (videoSaveTextView != null && videoSave != null && mCallback != null) {
            videoSaveTextView.setText(R.string.lecloud_video_detail_saveing_button);
            videoSave.setClickable(false);
            mCallback.onClickSaveCallBack("Save");
        }
    }

    /**
     * Puts back the normal save label and re-enables the button after a save.
     */
    public void setVideoSaveIng() {
        videoSaveTextView.setText(R.string.lecloud_video_detail_save_button);
        videoSave.setClickable(true);
    }

}
