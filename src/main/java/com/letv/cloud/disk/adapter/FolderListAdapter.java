/*
 * Shows a plain list of folders. Each row has the fixed folder icon, the folder's name and the
 * time from getcTime formatted for display. updateAdapter replaces the backing list and rebinds,
 * and a null list shows no rows.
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

public class FolderListAdapter extends BaseAdapter {
    private ArrayList<FileItem> mList;
    private Context context;
    private FileIconHelper mFileIconHelper;

    public FolderListAdapter(Context context,
            ArrayList<FileItem> list) {
        mList = list;
        this.context = context;
        mFileIconHelper = new FileIconHelper(context);
    }

    public void updateAdapter(ArrayList<FileItem> arrayList) {
        mList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem mFileItem = null;
        // A position past the end leaves mFileItem null; the row is then returned as inflated or
        // recycled, keeping any text it showed before.
        if (mList != null && mList.size() > position) {
            mFileItem = mList.get(position);
        }
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            // Inflated with a null parent, so the XML root layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder_browse, null);
            viewholder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewholder.mFileImageFrame = (ImageView) convertView
                    .findViewById(R.id.file_image_frame);
            viewholder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            viewholder.mModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        if (mFileItem != null) {
            viewholder.mFileName.setText(mFileItem.getName());
            // Every row here is a folder, so the icon is fixed rather than chosen per file type.
            viewholder.mFileImage.setImageResource(R.drawable.mycloud_list_folder);
            viewholder.mModifiedTime.setText(Tools.formatDateString(
                    context, mFileItem.getcTime()));
        }
        return convertView;
    }

    private static final class ViewHolder {
        public ImageView mFileImage;
        public ImageView mFileImageFrame;
        public TextView mFileName;
        public TextView mModifiedTime;
    }

}
