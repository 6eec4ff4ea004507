/*
 * Shows a list of FileItem entries in a ListView, one row per item built from the
 * item_folder_browse layout. getView inflates a row once, caches its child views in a ViewHolder
 * stored as the row's tag, and on each bind sets a folder drawable or a media-type icon, the name
 * and the formatted update time. updateAdapter swaps in a new list and asks the view to redraw.
 */
package com.letv.cloud.disk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.FileIconHelper;
import com.letv.cloud.disk.uitls.Tools;

import java.util.ArrayList;

/**
 * 分享列表的适配器
 *
 */
public class ShareListAdapter extends BaseAdapter {

    private ArrayList<FileItem> mList;// 数据列表

    private Context context;

    private FileIconHelper mFileIconHelper;// 文件mime类型辅助类

    public ShareListAdapter(Context context, ArrayList<FileItem> list) {

        this.mList = list;
        this.context = context;
        mFileIconHelper = new FileIconHelper(context);

    }

    /**
     * Keeps the caller's list object itself and triggers a redraw, so getCount and getView read
     * the new rows on the next layout pass.
     */
    public void updateAdapter(ArrayList<FileItem> arrayList) {
        this.mList = arrayList;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list yields zero rows; getItem and getView index mList directly and rely on the
        // ListView asking only for positions below this count.
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final FileItem mFileItem = mList.get(position);
        ViewHolder viewholder;

        // Only a fresh row is inflated and searched with findViewById; a recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null) {

            viewholder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder_browse, null);

            viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewholder.mFileImageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
            viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            viewholder.mModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
            convertView.setTag(viewholder);
        } else {

            viewholder = (ViewHolder) convertView.getTag();

        }

        // Folders get the fixed folder drawable; other items let FileIconHelper pick an icon from
        // their media type.
        if (mFileItem.isDir()) {
            viewholder.mFileImage.setImageResource(R.drawable.mycloud_list_folder);
        } else {
            mFileIconHelper.setIcon(mFileItem.getMediaType(), viewholder.mFileImage);
        }

        viewholder.mFileName.setText(mFileItem.getName());
        viewholder.mModifiedTime.setText(Tools.formatDateString(context, mFileItem.getUpdateTime()));


        return convertView;
    }

    private final static class ViewHolder {
        public ImageView mFileImage, mFileImageFrame;
        public TextView mFileName, mModifiedTime;
    }

}
