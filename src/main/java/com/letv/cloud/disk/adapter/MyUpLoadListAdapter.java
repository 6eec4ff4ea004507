/*
 * Backs a multi-choice list of upload jobs. Each row shows one stored upload item's name, size,
 * icon or thumbnail, and a progress bar and label that depend on the job's status. The list is
 * loaded from the upload database through UpDownloadDatabaseUtils and is reloaded on the supplied
 * Handler whenever the upload manager reports a change. Rows in the uploading state take their
 * progress and speed from adapter-wide values set by setPro and setSpeed, not from the stored
 * item. Deletion, from the action-mode menu or from delMyUpLoadListItem, uses checked ids as list
 * positions. For each one it pauses if needed and removes the job, deletes its record, and then
 * reloads the list and signals the handler.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.view.RoundProgressBarWidthNumber;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.updownloadfile.UpDownloadDatabaseUtils;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileDao;
import com.letv.cloud.disk.updownloadfile.dao.UpDownloadFileItem;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.inf.IUploadManager;
import com.letv.cloud.disk.upload.inf.IUploadObserver;
import com.letv.cloud.disk.view.MyProgress;
import com.letv.cloud.disk.view.mclistview.MultiChoiceBaseAdapter;
import com.letv.cloud.disk.view.mclistview.NotifyAdapterSelected;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor registers this adapter as the upload manager's observer and as the base class's
 * selection listener, so both upload events and selection-mode changes come back into it.
 */
public class MyUpLoadListAdapter extends MultiChoiceBaseAdapter implements IUploadObserver, NotifyAdapterSelected {

    private Context context;
    private UpDownloadFileDao upDownloadFileDao;
    /**
     * Backing rows for every position. Both updateAdapter and each database reload replace this
     * reference rather than copying into it, so positions stay valid only until the next reload.
     */
    private ArrayList<UpDownloadFileItem> mList;
    private FileIconHelper mFileIconHelper;
    /**
     * When true, every row shows its checkbox; it is changed through notifyAdapterSelected or
     * setSelected.
     */
    private boolean isSelected = false;
    /**
     * Comes from the caller. Upload callbacks post their list reloads to it, and both delete paths
     * send it message 1 when they finish.
     */
    private Handler mHandler;
    /**
     * Only stored and returned by its accessors; row binding reads each item's own status instead.
     */
    private int status;
    private boolean isStop = false;

    /**
     * Shared by every row whose status is 2, so all such rows show the same speed text and the
     * same pro value. The setters do not redraw, so new values appear only when rows are next
     * bound.
     */
    private String speed = "0K/s";
    private int pro = 0;

    /**
     * Registers for upload callbacks, which arrive in onUploadChanged, and sets itself as the
     * NotifyAdapterSelected target, so selection-mode toggles call notifyAdapterSelected.
     */
    public MyUpLoadListAdapter(Bundle savedInstanceState, Context context, ArrayList<UpDownloadFileItem> list, Handler myHandel) {
        super(savedInstanceState);
        this.mList = list;
        this.context = context;
        this.upDownloadFileDao = DiskApplication.getInstance().getUpDownloadFileDao();
        DiskApplication.getInstance().getUploadManager().registerUploadObserver(this);
        mFileIconHelper = new FileIconHelper(context);
        this.mHandler = myHandel;
        this.setNotifyAdapterSelected(this);

        initImageLoader();
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Progress value for uploading rows; getViewImpl passes it to both the linear and the round
     * progress bar.
     */
    public void setPro(int pro) {
        this.pro = pro;
    }

    /**
     * Each option set uses a single drawable for its loading, empty-URI and failure states, caches
     * in memory and on disk, and decodes as RGB_565. getViewImpl picks one of them by the item's
     * media type.
     */
    private DisplayImageOptions options1;
    private DisplayImageOptions options2;
    private DisplayImageOptions options3;
    private DisplayImageOptions options4;
    private DisplayImageOptions options5;
    private DisplayImageOptions options6;
    private DisplayImageOptions options7;
    private DisplayImageOptions options8;

    private void initImageLoader() {
        // Used for PIC items; the default image shows until the local file decodes, and also if
        // decoding fails.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_folder)
                .showImageForEmptyUri(R.drawable.mycloud_list_folder)
                .showImageOnFail(R.drawable.mycloud_list_folder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Used for MOV items, whose thumbnail comes from the item's preview URI.
        options3 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_video_default)
                .showImageForEmptyUri(R.drawable.img_video_default)
                .showImageOnFail(R.drawable.img_video_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Fallback for media types that match none of the named cases in getViewImpl.
        options4 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_file)
                .showImageForEmptyUri(R.drawable.mycloud_list_file)
                .showImageOnFail(R.drawable.mycloud_list_file)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // MUS rows pass an empty URI, so the loader shows this set's empty-URI drawable, the audio
        // icon.
        options5 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_audio)
                .showImageForEmptyUri(R.drawable.mycloud_list_audio)
                .showImageOnFail(R.drawable.mycloud_list_audio)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // DOC rows also pass an empty URI, so this set's file icon is what is displayed.
        options6 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_file)
                .showImageForEmptyUri(R.drawable.mycloud_list_file)
                .showImageOnFail(R.drawable.mycloud_list_file)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // APP rows show this set's app icon through the same empty-URI path.
        options7 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_app)
                .showImageForEmptyUri(R.drawable.mycloud_list_app)
                .showImageOnFail(R.drawable.mycloud_list_app)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // ZIP rows show this set's archive icon through the same empty-URI path.
        options8 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mycloud_list_zip)
                .showImageForEmptyUri(R.drawable.mycloud_list_zip)
                .showImageOnFail(R.drawable.mycloud_list_zip)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Takes the caller's list by reference. A later onUploadChanged calls clear on whatever list
     * is current, which would also empty the caller's list.
     */
    public void updateAdapter(ArrayList<UpDownloadFileItem> arrayList) {
        this.mList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Per-row loading listener that holds the row's holder and item, so a failed load can fall
     * back to a type icon.
     */
    class DiskImageLoadingListener extends SimpleImageLoadingListener {
        private ViewHolder mViewHolder;
        private UpDownloadFileItem item;

        public DiskImageLoadingListener(ViewHolder mViewHolder, UpDownloadFileItem item) {
            this.mViewHolder = mViewHolder;
            this.item = item;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The item's media type string, such as "MUS", goes to FileIconHelper.setIcon and is
            // drawn into mFileImage. DIR, PIC and MOV items keep the failure drawable of their
            // option set.
            if (!"DIR".equals(item.getMediatype()) && !"PIC".equals(item.getMediatype()) && !"MOV".equals(item.getMediatype())) {
                mFileIconHelper.setIcon(item.getMediatype(), mViewHolder.mFileImage);
            }
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }

    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so the list draws no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. That is why both delete paths can use checked ids
        // directly as indexes into mList.
        return position;
    }

    /**
     * Holds the row's child views after first inflation and is stored as the view's tag, so
     * recycled rows skip the findViewById lookups.
     */
    private static final class ViewHolder {
        public TextView mFileName;
        public TextView mModifiedTime;
        public TextView mSizeText;
        public ImageView mFileImage;
        public ImageView pauseImage;
        public CheckBox mCheckBox;
        public MyProgress mMyProgress;
        public RelativeLayout mStatusLay;
        public TextView mStatusText;
        public TextView mStatusTxt;
        public ImageView fileImageIcon;
        public FrameLayout picMovIcon;
        public LinearLayout mRightInfoLayout;
        public RoundProgressBarWidthNumber roundProgressBarWidthNumber;
    }

    @Override
    public void onUploadChanged(IUploadManager uploadManager, final UploadJob job) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // jobs still uploading are refreshed through setPro/setSpeed instead
                if (job.getStatus() != 2) {
                    // Clears the current list before the reference is replaced, which also empties
                    // a list the caller passed in.
                    mList.clear();
                    mList = UpDownloadDatabaseUtils.initUploadData(upDownloadFileDao);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reloads unconditionally for callers that need a refresh regardless of job status, and does
     * nothing while no list is set.
     */
    public void onUploadChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mList == null) {
                    return;
                }
                mList.clear();
                mList = UpDownloadDatabaseUtils.initUploadData(upDownloadFileDao);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getViewImpl(int position, View rootView, ViewGroup parent) {
        UpDownloadFileItem mFileJobItem = mList.get(position);
        ViewHolder holder;
        // First use of this row view: inflate the layout and cache its children in a ViewHolder.
        if (rootView == null) {
            holder = new ViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.item_upload_browse, parent, false);
            holder.mFileName = (TextView) rootView.findViewById(R.id.file_name);
            holder.mModifiedTime = (TextView) rootView.findViewById(R.id.modified_time);
            holder.mStatusLay = (RelativeLayout) rootView.findViewById(R.id.status_lay);
            holder.mStatusText = (TextView) rootView.findViewById(R.id.text_status);
            holder.mCheckBox = (CheckBox) rootView.findViewById(android.R.id.checkbox);
            holder.mStatusTxt = (TextView) rootView.findViewById(R.id.status_txt);
            holder.mSizeText = (TextView) rootView.findViewById(R.id.id_up_load_file_size);
            holder.mMyProgress = (MyProgress) rootView.findViewById(R.id.mypb_uploading1);
            // The progress bar style and paint are set once per inflated view, not on each bind.
            holder.mMyProgress.setStyle(0);
            holder.mMyProgress.setProgressPaintStyle(Paint.Style.FILL);
            holder.fileImageIcon = (ImageView) rootView.findViewById(R.id.file_image_icon);
            holder.picMovIcon = (FrameLayout) rootView.findViewById(R.id.pic_mov_icon);
            holder.mFileImage = (ImageView) rootView.findViewById(R.id.file_image);
            holder.mRightInfoLayout = (LinearLayout) rootView.findViewById(R.id.id_down_load_right_info_layout);
            holder.pauseImage = (ImageView) rootView.findViewById(R.id.operation_image);
            holder.roundProgressBarWidthNumber = (RoundProgressBarWidthNumber) rootView.findViewById(R.id.id_down_load_file_round_progress);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        // Checkbox visibility follows selection mode for every row.
        if (isSelected) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The section header shows on the row whose index equals the number of unfinished jobs.
        // For example, with 3 unfinished and 5 finished jobs, row 3 shows the upload_end text
        // followed by (5), and every other row hides the header. Both counts are queried from the
        // database on each bind.
        if (position == UpDownloadDatabaseUtils.getUnCompletedUploadFileJob(upDownloadFileDao).size()) {
            StringBuilder sb = new StringBuilder(context.getString(R.string.upload_end));
            sb.append("(").append(UpDownloadDatabaseUtils.getCompletedUploadFileJob(upDownloadFileDao).size()).append(")");
            holder.mStatusLay.setVisibility(View.VISIBLE);
            holder.mStatusText.setText(sb.toString());
        } else {
            holder.mStatusLay.setVisibility(View.GONE);
        }
        String fileName = mFileJobItem.getName();
        // First sets a type icon from the file name's extension; for pictures and videos, the
        // image loader below then draws over mFileImage.
        mFileIconHelper.setIcon(Tools.getExtFromFilename(fileName), holder.mFileImage);

        holder.mFileName.setText(fileName);
        // A missing stored progress is treated as 0.
        int mProgresize = 0;
        if (mFileJobItem.getProgresize() == null) {
        } else {
            mProgresize = mFileJobItem.getProgresize().intValue();
        }
        int status = mFileJobItem.getStatus();
        // Completed rows replace the right-hand info with the formatted timestamp. getTimestamp
        // and getSize are unboxed here, so both must be non-null.
        if (status == 3) {
            holder.mRightInfoLayout.setVisibility(View.GONE);// 完成隐藏ImageView和TextView
            holder.mModifiedTime.setVisibility(View.VISIBLE);// 完成显示修改时间
            holder.mModifiedTime.setText(Tools.formatDateString(context, mFileJobItem.getTimestamp().longValue()));
        } else {
            holder.mModifiedTime.setVisibility(View.GONE);
            holder.mRightInfoLayout.setVisibility(View.VISIBLE);
        }
        // The stored size is formatted for display by Tools.convertStorage.
        holder.mSizeText.setText(Tools.convertStorage(mFileJobItem.getSize().longValue()));
        // Status 5 is shown as paused: the stored progress in the linear bar, the round bar
        // hidden, and the retry icon shown.
        if (status == 5) {
            holder.mMyProgress.setVisibility(View.VISIBLE);
            holder.mMyProgress.setProgressColor(Color.parseColor("#e9e9e9"));
            holder.mMyProgress.setProgress(mProgresize, false);
            // 已暂停，橙色字体
            holder.mStatusTxt.setTextColor(Color.parseColor("#fe973c"));
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText("已暂停");
            holder.roundProgressBarWidthNumber.setVisibility(View.GONE);
            holder.roundProgressBarWidthNumber.setProgress(mProgresize);
            holder.pauseImage.setVisibility(View.VISIBLE);// 显示重试图标
            holder.pauseImage.setImageResource(R.drawable.upload_failed);
        } else if (status == 2) {
            holder.mMyProgress.setVisibility(View.VISIBLE);
            holder.mMyProgress.setProgressColor(Color.parseColor("#91cff2"));
            holder.mMyProgress.setProgress(pro, false);
            holder.roundProgressBarWidthNumber.setProgress(pro);
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText(speed);
            holder.mStatusTxt.setTextColor(Color.parseColor("#4fb638"));
            holder.roundProgressBarWidthNumber.setVisibility(View.VISIBLE);
            holder.pauseImage.setVisibility(View.GONE);// 上传中隐藏按钮

        } else if (status == 3) {// 已完成
            holder.mMyProgress.setVisibility(View.GONE);
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText("已完成");
            holder.mStatusTxt.setTextColor(Color.parseColor("#666666"));
        } else if (status == 1) {
            holder.mMyProgress.setVisibility(View.VISIBLE);
            holder.mMyProgress.setProgressColor(Color.parseColor("#e9e9e9"));
            holder.mMyProgress.setProgress(mProgresize, false);
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText("等待中");
            holder.mStatusTxt.setTextColor(Color.parseColor("#666666"));
            holder.roundProgressBarWidthNumber.setVisibility(View.VISIBLE);
            holder.roundProgressBarWidthNumber.setProgress(mProgresize);
            holder.pauseImage.setVisibility(View.GONE);// 等待隐藏按钮
        } else if (status == 6) {// 上传失败，红色字体
            holder.mMyProgress.setVisibility(View.VISIBLE);
            holder.mMyProgress.setProgressColor(Color.parseColor("#e9e9e9"));
            holder.mMyProgress.setProgress(mProgresize, false);
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText("上传失败");
            holder.mStatusTxt.setTextColor(Color.parseColor("#d3393c"));
            holder.roundProgressBarWidthNumber.setVisibility(View.GONE);
            holder.roundProgressBarWidthNumber.setProgress(mProgresize);
            holder.pauseImage.setVisibility(View.VISIBLE);// 显示重试图标
            holder.pauseImage.setImageResource(R.drawable.upload_failed);
        } else {
            holder.mMyProgress.setVisibility(View.VISIBLE);
            holder.mMyProgress.setProgressColor(Color.parseColor("#e9e9e9"));
            holder.mMyProgress.setProgress(mProgresize, false);
            holder.mStatusTxt.setVisibility(View.VISIBLE);
            holder.mStatusTxt.setText("上传失败");
            holder.mStatusTxt.setTextColor(Color.parseColor("#d3393c"));
            holder.roundProgressBarWidthNumber.setVisibility(View.GONE);
            holder.roundProgressBarWidthNumber.setProgress(mProgresize);
            holder.pauseImage.setVisibility(View.VISIBLE);// 显示重试图标
            holder.pauseImage.setImageResource(R.drawable.upload_failed);
        }
        if ("PIC".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.VISIBLE);
            holder.fileImageIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file://" + mFileJobItem.getPath(), holder.mFileImage, options1, new DiskImageLoadingListener(holder, mFileJobItem));
        } else if ("MOV".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.VISIBLE);
            holder.fileImageIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mFileJobItem.getPreview(), holder.mFileImage, options3, new DiskImageLoadingListener(holder, mFileJobItem));
        } else if ("MUS".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.GONE);
            holder.fileImageIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.fileImageIcon, options5, new DiskImageLoadingListener(holder, mFileJobItem));
        } else if ("DOC".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.GONE);
            holder.fileImageIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.fileImageIcon, options6, new DiskImageLoadingListener(holder, mFileJobItem));
        } else if ("APP".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.GONE);
            holder.fileImageIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.fileImageIcon, options7, new DiskImageLoadingListener(holder, mFileJobItem));
        } else if ("ZIP".equals(mFileJobItem.getMediatype())) {
            holder.picMovIcon.setVisibility(View.GONE);
            holder.fileImageIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.fileImageIcon, options8, new DiskImageLoadingListener(holder, mFileJobItem));
        } else {
            holder.picMovIcon.setVisibility(View.GONE);
            holder.fileImageIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("", holder.fileImageIcon, options4, new DiskImageLoadingListener(holder, mFileJobItem));
        }
        return rootView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Checked ids are positions, as getItemId shows. mList is not changed inside the
                // loop, so each index still points at its checked row until the reload that
                // follows.
                if (getCheckedItems().size() > 0) {
                    Iterator<Long> iterator = getCheckedItems().iterator();
                    long selectIndex;
                    while (iterator != null && iterator.hasNext()) {
                        Long checkItem = iterator.next();
                        selectIndex = checkItem;
                        // Turns the long id into an int index through its decimal string; for
                        // example, 4L becomes "4" and then 4.
                        UpDownloadFileItem upJobItem = mList.get(Integer.parseInt("" + selectIndex));
                        if (upJobItem.getStatus().intValue() != 3) {
                            // unfinished jobs are paused before removal
                            DiskApplication.getInstance().getUpdownloadFileManager().pauseUploadJob(upJobItem);
                        }
                        // Each job is removed from the upload file manager and from the database,
                        // then unchecked, so every processed id leaves the checked set.
                        DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upJobItem);
                        UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao, upJobItem);
                        setItemChecked(selectIndex, false);
                    }
                    // Reloads from the database so positions match the remaining records, then
                    // tells the handler's owner with message 1.
                    mList = UpDownloadDatabaseUtils.initUploadData(upDownloadFileDao);
                    notifyDataSetChanged();
                    mHandler.sendEmptyMessage(1);
                }
                break;
        }
        return false;
    }

    /**
     * Same deletion sequence as the menu_delete action, for callers outside action mode.
     */
    public void delMyUpLoadListItem() {
        if (getCheckedItems().size() > 0) {
            Iterator<Long> iterator = getCheckedItems().iterator();
            long selectIndex;
            while (iterator != null && iterator.hasNext()) {
                Long checkItem = iterator.next();
                selectIndex = checkItem;
                UpDownloadFileItem upJobItem = mList.get(Integer.parseInt("" + selectIndex));
                if (upJobItem.getStatus().intValue() != 3) {
                    // unfinished jobs are paused before removal
                    DiskApplication.getInstance().getUpdownloadFileManager().pauseUploadJob(upJobItem);
                }
                DiskApplication.getInstance().getUpdownloadFileManager().removeUploadJob(upJobItem);
                UpDownloadDatabaseUtils.deleteItem(upDownloadFileDao, upJobItem);
                setItemChecked(selectIndex, false);
            }
            mList = UpDownloadDatabaseUtils.initUploadData(upDownloadFileDao);
            notifyDataSetChanged();
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_share, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }


    @Override
    public void notifyAdapterSelected(boolean isNotifySelected) {
        setSelected(isNotifySelected);
        notifyDataSetChanged();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns true only when the manager's queue is non-null and non-empty and its first job's key
     * matches this job's key; otherwise it returns false.
     */
    private boolean isUpLoading(UploadJob job) {
        List<UploadJob> uploadJobList = DiskApplication.getInstance().getUploadManager().getQueuedUploads();
        boolean isUpLoading = false;
        if (uploadJobList != null && uploadJobList.size() > 0 && uploadJobList.get(0).getFileJobItem().getJobKey() == job.getFileJobItem().getJobKey()) {
            isUpLoading = true;
        }
        return isUpLoading;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }
}
