/*
 * Adapter for device contacts sorted into letter groups, used by a PinnedHeaderListView. A row
 * shows its group letter only when it starts a group. With a SectionIndexer that has sections, the
 * indexer decides this; otherwise each row's groupFlag is compared with the row before it. The
 * pinned header asks the indexer whether the next row opens a new section and, if so, is pushed
 * up. The scroll callbacks are empty.
 */
package com.letv.cloud.disk.p2pShare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.letv.cloud.commonlibs.widget.PinnedHeaderListView;
import com.letv.cloud.disk.R;

import java.util.ArrayList;

/**
 * 手机通讯录列表, 按姓名首字母分组; 每组第一项显示字母标题
 */
public class LocalContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * 列表中的一项: 姓名、所在分组的字母、号码(多个号码换行)
     */
    public static class ShowItem {
        /**
         * All three fields default to "", so equals and setText see a string unless a caller
         * assigns null.
         */
        public String name = "";
        public String groupFlag = "";
        public String desc = "";
    }

    private Context context;
    private SectionIndexer mIndexer;
    private ArrayList<ShowItem> mContactArrayList = new ArrayList<ShowItem>();

    public LocalContactsAdapter(Context context, SectionIndexer indexer) {
        this.context = context;
        this.mIndexer = indexer;
    }

    public void setContactArrayList(ArrayList<ShowItem> contactArrayList) {
        // A null list becomes empty, and the caller's list object is kept. Nothing is notified
        // here, so the caller must call notifyDataSetChanged.
        this.mContactArrayList = contactArrayList == null ? new ArrayList<ShowItem>() : contactArrayList;
    }

    @Override
    public int getCount() {
        return mContactArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_local_contacts, parent, false);
            holder.mGroup = (TextView) convertView.findViewById(R.id.tv_local_contact_group);
            holder.mName = (TextView) convertView.findViewById(R.id.tv_local_contact_name);
            holder.mDesc = (TextView) convertView.findViewById(R.id.tv_local_contact_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShowItem item = mContactArrayList.get(position);
        // Fallback rule. With groupFlags A, A, B, rows 0 and 2 show their letter and row 1 does
        // not.
        boolean first = position == 0
                || !item.groupFlag.equals(mContactArrayList.get(position - 1).groupFlag);
        // When the indexer has sections it overrides the fallback: a row is first when its section
        // starts at its own position. A negative section hides the letter.
        if (mIndexer != null && mIndexer.getSections() != null && mIndexer.getSections().length > 0) {
            int section = mIndexer.getSectionForPosition(position);
            first = section >= 0 && mIndexer.getPositionForSection(section) == position;
        }
        // Visibility is set on every bind because a recycled row may have shown the letter before.
        holder.mGroup.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.mGroup.setText(item.groupFlag);
        holder.mName.setText(item.name);
        holder.mDesc.setText(item.desc);
        return convertView;
    }

    /**
     * 顶部固定的字母标题: 下一项是新的分组时被它推上去
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // Positions outside the list return 0 without touching the indexer.
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        // For example, if row 4 is in section 1 and section 2 starts at row 5, then 5 equals 4 + 1
        // and the header is pushed up; otherwise it stays fully visible.
        int nextSection = mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position) + 1);
        return nextSection == position + 1 ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    /**
     * The header shows the group letter of the given position; the alpha argument is not used.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.tv_local_contact_group)).setText(mContactArrayList.get(position).groupFlag);
    }

    /**
     * Both scroll callbacks are intentionally empty; the adapter only satisfies the listener
     * interface.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private static final class ViewHolder {
        TextView mGroup;
        TextView mName;
        TextView mDesc;
    }
}
