/*
 * Backs a list that shows two sections, each led by a header row: uploads still in progress, then
 * finished uploads. The constructor registers the adapter as an upload observer. Each
 * onUploadChanged call reads the progress of the first queued upload into pro. That job is marked
 * as uploading, or it moves to the finished list once progress reaches 100, and the list is then
 * redrawn. getView maps list positions onto the two backing lists and draws progress and status
 * per row. Selection mode (isShow) shows checkboxes whose picks collect in deleteList, which
 * delete() then removes from both lists and from the upload provider.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileJobItem;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.Tools;
import com.letv.cloud.disk.upload.UploadJob;
import com.letv.cloud.disk.upload.inf.IUploadManager;
import com.letv.cloud.disk.upload.inf.IUploadObserver;
import com.letv.cloud.disk.view.MyProgress;

import java.util.ArrayList;

/**
 * Row layout is: position 0 is the first header, then one row per uploading item, then the second
 * header, then one row per uploaded item.
 */
public class UpLoadListAdapter extends BaseAdapter implements IUploadObserver {
    private Context mContext;
    private ArrayList<FileJobItem> mUploadingList = null;
    private ArrayList<FileJobItem> mUploadedList = null;
    private FileIconHelper mFileIconHelper;
    private IJobCompleted mJobComplete;
    /**
     * Stays true until the first upload callback; until then, uploading rows draw each item's
     * stored progress instead of the shared pro value.
     */
    private boolean isFirst = true;
    /**
     * Set from outside; onUploadChanged treats a positive value as a 1-based row position in the
     * uploading section and marks that item paused (status 5). It is reset to -1024 after a
     * matched callback.
     */
    public int positon = -1024;
    /**
     * Set from outside; onUploadChanged treats a value of 0 or more as a 0-based index into
     * mUploadingList and marks that item paused. It is reset to -1024 after a matched callback.
     */
    public int listPosition = -1024;
    private ArrayList<UploadJob> waitQueueList = null;
    /**
     * Items checked for deletion; toggled by row checkboxes, filled by setSelectAll and emptied by
     * delete() or by any redraw while selection mode is off.
     */
    private ArrayList<FileJobItem> deleteList = new ArrayList<>();
    /**
     * Latest progress of the head queued upload, written by onUploadChanged; after the first
     * callback it is drawn on every row whose status is 2.
     */
    public int pro = 0;
    /**
     * Selection mode flag; when false, checkboxes are hidden and each item row redraw clears
     * deleteList.
     */
    private boolean isShow = false;
    private Display mDisplay;

    public UpLoadListAdapter(Context context, ArrayList<FileJobItem> uploading,
                             ArrayList<FileJobItem> uploaded, Display mDisplay) {
        mContext = context;
        isFirst = true;
        this.mUploadingList = uploading;
        this.mUploadedList = uploaded;
        this.mDisplay = mDisplay;
        // Registering here is what makes onUploadChanged fire, so progress updates reach this
        // adapter without the caller wiring anything.
        DiskApplication.getInstance().getUploadManager().registerUploadObserver(this);
        waitQueueList = DiskApplication.getInstance().getUploadManager().getProvider().getQueueWaitUploads();
        mFileIconHelper = new FileIconHelper(mContext);
    }

    public ArrayList<FileJobItem> getmUploadingList() {
        return mUploadingList;
    }

    public void setmUploadingList(ArrayList<FileJobItem> mUploadingList) {
        this.mUploadingList = mUploadingList;
    }

    public ArrayList<FileJobItem> getmUploadedList() {
        return mUploadedList;
    }

    public void setmUploadedList(ArrayList<FileJobItem> mUploadedList) {
        this.mUploadedList = mUploadedList;
    }

    public void setmJobComplete(IJobCompleted mJobComplete) {
        this.mJobComplete = mJobComplete;
    }

    public interface IJobCompleted {
        public void itemPro(int progress);
    }

    public void setCBShow() {
        isShow = true;
        notifyDataSetChanged();
    }

    public void setCBDismiss() {
        isShow = false;
        notifyDataSetChanged();
    }

    /**
     * Clearing first keeps items from appearing twice when select-all is pressed repeatedly; it
     * also turns on selection mode so the checked boxes are visible.
     */
    public void setSelectAll() {
        deleteList.clear();
        deleteList.addAll(mUploadedList);
        deleteList.addAll(mUploadingList);
        setCBShow();
    }

    public boolean getCBisShow() {
        return isShow;
    }


    /**
     * With nothing selected it shows a toast asking the user to pick tasks. Otherwise each
     * selected item is removed from whichever section holds it and deleted through the upload
     * provider, and the selection is emptied.
     */
    public void delete() {
        if (deleteList.isEmpty()) {
            ToastUtils.showShort("请选择需要删除的任务");
        }
        for (FileJobItem user : deleteList) {
            if (mUploadingList.contains(user)) {
                mUploadingList.remove(user);
            }
            if (mUploadedList.contains(user)) {
                mUploadedList.remove(user);
            }
            DiskApplication.getInstance().getUploadManager().getProvider().deleteJob(user);
            notifyDataSetChanged();
        }
        deleteList.clear();
    }

    // Two extra rows: the "uploading" and "uploaded" section headers
    @Override
    public int getCount() {
        return mUploadingList.size() + mUploadedList.size() + 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The two header rows cannot be clicked; with 3 uploading items they sit at positions 0
        // and 4.
        return !(position == 0 || position == mUploadingList.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        FileJobItem item = null;
        // Example with 3 uploading and 2 uploaded items: positions 1 to 3 map to uploading indexes
        // 0 to 2, and positions 5 and 6 map to uploaded indexes 0 and 1 (position minus 5). The
        // headers return null.
        if (position == 0 || position == (mUploadingList.size() + 1)) {
            item = null;
        } else if (position <= mUploadingList.size()) {
            item = mUploadingList.get(position - 1);
        } else if (position > (mUploadingList.size() + 1)) {
            item = mUploadedList.get(position - 1 - mUploadingList.size() - 1);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Header rows are built fresh on every call instead of being recycled, with a fixed height
        // of 70 pixels.
        if (position == 0) {
            view = new TextView(mContext);
            ((TextView) view).setTextColor(Color.parseColor("#666666"));
            view.setBackgroundColor(Color.parseColor("#f6f6f6"));
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);
            ((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
            view.setLayoutParams(param);
            ((TextView) view).setText("上传中");
        } else if (position == mUploadingList.size() + 1) {
            view = new TextView(mContext);
            ((TextView) view).setTextColor(Color.parseColor("#666666"));
            view.setBackgroundColor(Color.parseColor("#f6f6f6"));
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);
            ((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
            view.setLayoutParams(param);
            ((TextView) view).setText("上传完成");
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            // Same position-to-index mapping as getItem, minus the header cases handled above.
            final FileJobItem item;
            if (position <= mUploadingList.size()) {
                int newposition = position - 1;
                item = mUploadingList.get(newposition);
            } else {
                int newposition = position - 1 - mUploadingList.size() - 1;
                item = mUploadedList.get(newposition);
            }
            // A recycled header is a plain TextView, so the instanceof check keeps it from being
            // reused as an item row and read for a ViewHolder tag it does not have.
            if (convertView != null && convertView instanceof LinearLayout) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.fragment_up_load_list_item_loading, null);
                holder.mSelectCB = (CheckBox) view.findViewById(R.id.id_up_load_item_check);
                holder.mFileTypeIV = (ImageView) view
                        .findViewById(R.id.id_up_load_file_type_icon);
                holder.mFielNameTV = (TextView) view
                        .findViewById(R.id.id_up_load_file_name);
                holder.mFileSizeTV = (TextView) view
                        .findViewById(R.id.id_up_load_file_size);
                holder.mFileDataTV = (TextView) view
                        .findViewById(R.id.id_up_load_file_date);
                holder.mProgressBar = (ProgressBar) view
                        .findViewById(R.id.id_up_load_file_progressbar);
                holder.mProgressPromptTV = (TextView) view
                        .findViewById(R.id.id_up_load_file_progress);
                holder.mDownStatusPromptTV = (TextView) view
                        .findViewById(R.id.id_up_load_file_status);
                holder.mMyprogress = (MyProgress) view
                        .findViewById(R.id.mypb_uploading);
                holder.mMyprogress.setStyle(0);
                holder.mMyprogress.setProgressPaintStyle(Paint.Style.FILL);
                holder.mMyprogress.setProgressColor(Color.parseColor("#91cff2"));
                holder.mMyprogress.setInitialProgressColor(Color.GRAY);
                view.setTag(holder);
            }
            mFileIconHelper.setIcon(Tools.getExtFromFilename(item.getName()), holder.mFileTypeIV);
            holder.mFielNameTV.setText(item.getName());
            holder.mFileSizeTV.setText(Tools.convertStorage(item.getSize()));
            holder.mFileDataTV.setText(Tools.formatDateString(mContext, item.getTimestamp()));
            // Progress values are drawn as percentages out of 100.
            holder.mProgressBar.setMax(100);
            // Status 2: uploading
            if (item.getStatus() == 2) {
                // After the first callback, the shared pro value is drawn and also written back to
                // the item. This way the item's stored progress stays current if it later turns
                // waiting or paused, since those rows draw the stored value.
                if (isFirst) {
                    holder.mProgressBar.setProgress((int) item.getProgresize());
                    holder.mMyprogress.setProgress((int) item.getProgresize());
                    holder.mProgressPromptTV.setText((int) item.getProgresize() + "%");
                } else {
                    holder.mProgressBar.setProgress(pro);
                    holder.mMyprogress.setProgress(pro);
                    holder.mProgressPromptTV.setText(pro + "%");
                    item.setProgresize(pro);
                }
            }
            // Status 1: waiting, status 5: paused
            if (item.getStatus() == 1 || item.getStatus() == 5) {
                holder.mProgressBar.setProgress((int) item.getProgresize());
                holder.mMyprogress.setProgress((int) item.getProgresize());
                holder.mProgressPromptTV.setText((int) item.getProgresize() + "%");
            }
            // Status 3: uploaded
            if (item.getStatus() == 3) {
                holder.mProgressBar.setVisibility(View.GONE);
            } else {
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }
            // Statuses other than 1, 2, 3 and 5 leave the status text a recycled row already had.
            switch (item.getStatus()) {
                case 1:
                    holder.mDownStatusPromptTV.setText("等待上传");
                    break;
                case 2:
                    holder.mDownStatusPromptTV.setText("正在上传");
                    break;
                case 3:
                    holder.mDownStatusPromptTV.setText("上传完成");
                    break;
                case 5:
                    holder.mDownStatusPromptTV.setText("暂停上传");
                    break;
                default:
                    break;
            }
            // The listener captures the row position at bind time and looks the item up again when
            // clicked, toggling its membership in deleteList.
            holder.mSelectCB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (position <= mUploadingList.size()) {
                        int newposition = position - 1;
                        FileJobItem newJob = mUploadingList.get(newposition);
                        if (deleteList.contains(newJob)) {
                            deleteList.remove(newJob);
                        } else {
                            deleteList.add(newJob);
                        }
                    } else {
                        int newposition = position - 1 - mUploadingList.size() - 1;
                        FileJobItem newJob = mUploadedList.get(newposition);
                        if (deleteList.contains(newJob)) {
                            deleteList.remove(newJob);
                        } else {
                            deleteList.add(newJob);
                        }
                    }
                }
            });
            // The checkbox state is rebuilt from deleteList on every redraw, because recycled rows
            // carry the previous row's checked state.
            if (deleteList.contains(item)) {
                holder.mSelectCB.setChecked(true);
            } else {
                holder.mSelectCB.setChecked(false);
            }
            // Leaving selection mode discards any selection on the next redraw of an item row.
            if (isShow) {
                holder.mSelectCB.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectCB.setVisibility(View.GONE);
                holder.mSelectCB.setChecked(false);
                deleteList.clear();
            }
        }
        return view;
    }

    /**
     * Caches the item row's child views so recycled rows skip repeated findViewById calls.
     */
    class ViewHolder {
        public TextView mFielNameTV;
        public TextView mFileSizeTV;
        public ImageView mFileTypeIV;
        public TextView mFileDataTV;
        public ProgressBar mProgressBar;
        public TextView mProgressPromptTV;
        public TextView mDownStatusPromptTV;
        public CheckBox mSelectCB;
        public MyProgress mMyprogress;
    }

    @Override
    public void onUploadChanged(IUploadManager manager, UploadJob mUpload) {
        isFirst = false;
        ArrayList<UploadJob> upLoadJobList = manager.getProvider().getQueuedUploads();
        if (upLoadJobList != null && upLoadJobList.size() > 0) {
            UploadJob mUploadJob = upLoadJobList.get(0);
            FileJobItem mFileJobItem = mUploadJob.getFileJobItem();
            int mProgress = mUploadJob.getmProgress();
            pro = mProgress;
            System.out.println("coderpropro" + pro);
            // At 100 the listener is told, and the matching job moves from the uploading list to
            // the end of the uploaded list with status 3.
            if (mProgress == 100) {
                mJobComplete.itemPro(mProgress);
                for (int i = 0; i < mUploadingList.size(); i++) {
                    if (mFileJobItem.getJobKey().equals(mUploadingList.get(i).getJobKey())) {
                        // The loop breaks right after removing, so the index is never used against
                        // the shortened list.
                        FileJobItem job = mUploadingList.remove(i);
                        job.setStatus(3);
                        mUploadedList.add(job);
                        positon = -1024;
                        listPosition = -1024;
                        break;
                    }
                }
            } else {
                // While in progress, the matching item is marked uploading (status 2) and any item
                // named by positon or listPosition is marked paused.
                for (int i = 0; i < mUploadingList.size(); i++) {
                    FileJobItem job = mUploadingList.get(i);
                    if (mFileJobItem.getJobKey().equals(job.getJobKey())) {
                        job.setStatus(2);
                        if (positon != 1024) {
                            // positon counts rows below the first header, so it is shifted down by
                            // one; positon 2 pauses mUploadingList index 1.
                            if (positon > 0 && positon - 1 < mUploadingList.size()) {
                                mUploadingList.get(positon - 1).setStatus(5);
                            }
                        }
                        if (listPosition != 1024) {
                            if (listPosition >= 0) {
                                mUploadingList.get(listPosition).setStatus(5);
                            }
                        }
                        positon = -1024;
                        listPosition = -1024;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
