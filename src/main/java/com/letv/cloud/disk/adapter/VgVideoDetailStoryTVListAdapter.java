/*
 * Feeds a grid of episode cells from a list of FileItem, showing the data in pages. Only limit ×
 * index items are exposed unless maxFlag is set, in which case all are shown. Each cell shows the
 * item's series text, and a tap on its layout passes that item to the optional click listener.
 * Callers grow the page with setIndex or lift the cap with setMaxFlag.
 */
package com.letv.cloud.disk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.listener.ViewSerialOnClickListener;

import java.util.List;

//电视剧详情gridView的适配器类
@SuppressLint("ResourceAsColor")
public class VgVideoDetailStoryTVListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FileItem> mData;
    private Context context = null;
    private int limit = 10;//获取的列表项数
    private int index = 1;//加载更多时的页码
    private boolean maxFlag = false;//最大加载标识
    private ViewSerialOnClickListener<FileItem> viewOnClickListener;

    /**
     * Without a listener, tapping a cell does nothing. The context field also stays null here.
     */
    public VgVideoDetailStoryTVListAdapter(Context context, List<FileItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public VgVideoDetailStoryTVListAdapter(Context context, List<FileItem> data, ViewSerialOnClickListener<FileItem> viewOnClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.viewOnClickListener = viewOnClickListener;
    }

    @Override
    public int getCount() {
        // Example with limit 10 and index 2: 25 items give 20, 15 items give 15, and with maxFlag
        // set all 25 are shown.
        int temp = limit * index;
        if(maxFlag){
            temp = mData.size();
        }else{
            if(mData.size()-temp>0){
                temp = limit * index;
            }else{
                temp = mData.size();
            }
        }
        return temp;
    }

    @Override
    public FileItem getItem(int location) {
        return mData.get(location);
    }

    @Override
    public long getItemId(int location) {
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // 获得容器
            viewHolder = new ViewHolder();
            // 获得组件，实例化组件
            convertView = mInflater.inflate(R.layout.vg_movie_tv_count_adapter, null);
            viewHolder.tvSetName = (TextView) convertView
                    .findViewById(R.id.tvSetName);
            viewHolder.tvSetNameLayout = (LinearLayout) convertView.findViewById(R.id.tvSetNameLayout);
            // 绑定组件
            convertView.setTag(viewHolder);
        } else {
            // 获得组件，实例化组件
            viewHolder = (ViewHolder) convertView.getTag();
            // 重置控件
            resetViewCache(viewHolder);
        }
        // The series text is padded with two spaces on each side.
        viewHolder.tvSetName.setText("  " + mData.get(position).getSeries() + "  ");
        viewHolder.tvSetNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOnClickListener != null) {
                    // The item is read from mData at click time, using the position captured when
                    // the cell was bound.
                    viewOnClickListener.onClickCallBack(mData.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * 重置组件
     */
    private void resetViewCache(ViewHolder viewcache) {
        viewcache.tvSetName.setText(null);
    }

    class ViewHolder {
        public TextView tvSetName;
        public LinearLayout tvSetNameLayout;
    }

    public void addItem(FileItem content) {
        mData.add(content);
    }
    /**
     * Only swaps the list reference; it does not refresh the grid, so notifyDataSetChanged must
     * follow for the change to show.
     */
    public void setItem(List<FileItem> content) {
        this.mData = content;
    }


    public void removeItem(FileItem content) {
        mData.remove(content);
    }

    public void removeAllItems() {
        mData.clear();
    }

    public List<FileItem> getAllItems() {
        return mData;
    }

    /**
     * Applies the same paging cap as getCount. The returned subList is a view backed by mData, not
     * a separate copy.
     */
    public List<FileItem> getItems() {
        int temp = limit * index;
        if(maxFlag){
            temp = mData.size();
        }else{
            if(mData.size()-temp>0){
                temp = limit * index;
            }else{
                temp = mData.size();
            }
        }
        return mData.subList(0,temp);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Raising the index by one exposes the next limit items on the next refresh.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getMaxFlag(){
        return maxFlag;
    }

    public void setMaxFlag(boolean max){
        this.maxFlag = max;
    }

}
