/*
 * RecyclerView adapter for share-message contacts: one row per ShareFileUser, then a load-more
 * footer at index mUserList.size(). The footer exists only when the list is non-empty. Its
 * visibility, spinner and text come from mHideFooter and mFooterLoading. Tapping the footer marks
 * it loading and calls onLoadMoreClick; changeItem on the footer position later sets or clears
 * that state. addItem and removeItem edit the held list in place and send per-item notifications,
 * so animations stay in step.
 */
package com.letv.cloud.disk.p2pShare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.DateUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.p2pShare.controller.ShareFileUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享消息的联系人列表: 每个联系人一行(头像、名字、最近一条分享、时间、未读数), 最后一行"加载更多"
 */
public class ShareUserListAdapter extends RecyclerView.Adapter<ShareUserListAdapter.ItemHolder> {

    /**
     * 点击联系人或"加载更多"
     */
    public interface OnShareFileUserItemclickListener {
        void onItemClick(View view, ShareFileUser shareFileUser);

        void onLoadMoreClick();
    }

    /**
     * Chosen by getItemViewType; the footer is the only TYPE_FOOTER position.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<ShareFileUser> mUserList = new ArrayList<ShareFileUser>();
    private OnShareFileUserItemclickListener mListener;
    /** 全部记录已加载时隐藏"加载更多" */
    private boolean mHideFooter = false;
    /** "加载更多"正在加载 */
    private boolean mFooterLoading = false;
    private DisplayImageOptions options;

    public ShareUserListAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.share_user_head)
                .showImageForEmptyUri(R.drawable.share_user_head)
                .showImageOnFail(R.drawable.share_user_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setOnShareFileUserItemclickListener(OnShareFileUserItemclickListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list becomes empty; otherwise the caller's list is kept, so addItem and removeItem
     * change that same object. notifyDataSetChanged rebinds every row, including the footer.
     */
    public void updateUserList(List<ShareFileUser> list) {
        mUserList = list == null ? new ArrayList<ShareFileUser>() : list;
        notifyDataSetChanged();
    }

    /**
     * position may range from 0 to the current size; inserting before the footer shifts the footer
     * down by one.
     */
    public void addItem(ShareFileUser user, int position) {
        mUserList.add(position, user);
        notifyItemInserted(position);
    }

    /**
     * Removes only the first element equal to user by equals; an absent user changes nothing.
     */
    public void removeItem(ShareFileUser user) {
        int index = mUserList.indexOf(user);
        if (index != -1) {
            mUserList.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * 刷新一行; 位置是"加载更多"一行时, loading 表示是否正在加载
     */
    public void changeItem(int position, boolean loading) {
        // The footer sits at index size. With 10 users, changeItem(10, false) clears the loading
        // state, while changeItem(3, x) only redraws row 3 and ignores x.
        if (position == mUserList.size()) {
            mFooterLoading = loading;
        }
        notifyItemChanged(position);
    }

    public void setHideFooter(boolean hideFooter) {
        this.mHideFooter = hideFooter;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 items, so no footer shows; n users give n + 1 items.
        return mUserList.isEmpty() ? 0 : mUserList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mUserList.size() ? TYPE_FOOTER : TYPE_USER;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new ItemHolder(inflater.inflate(R.layout.item_share_user_footer, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_share_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // GONE hides the footer view, but it still counts as an item.
            holder.itemView.setVisibility(mHideFooter ? View.GONE : View.VISIBLE);
            holder.mLoading.setVisibility(mFooterLoading ? View.VISIBLE : View.GONE);
            holder.mName.setText(mFooterLoading ? R.string.share_user_loading : R.string.share_user_load_more);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While loading, further taps are ignored, so onLoadMoreClick fires once per
                    // load.
                    if (mListener != null && !mFooterLoading) {
                        // The loading state is set and the footer redrawn before the listener
                        // runs, so the spinner appears even if the listener loads synchronously.
                        changeItem(mUserList.size(), true);
                        mListener.onLoadMoreClick();
                    }
                }
            });
            return;
        }
        final ShareFileUser user = mUserList.get(position);
        // type 1: 我分享给对方; 2: 对方分享给我
        boolean fromOther = user.getType() != null && user.getType() == 2;
        holder.mName.setText(fromOther ? user.getF_name() : user.getT_name());
        ImageLoader.getInstance().displayImage(fromOther ? user.getF_head() : user.getT_head(),
                holder.mHead, options);
        holder.mSummary.setText(user.getSummary());
        // A null ctime shows an empty time instead of calling the formatter.
        holder.mTime.setText(user.getCtime() == null ? "" : DateUtils.yyyy_MM_DD_format(user.getCtime()));
        int newCount = user.getNew_count() == null ? 0 : user.getNew_count();
        holder.mNewCount.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
        // 0 hides the badge, 1 to 99 show the number, and anything above shows "99+"; 150, for
        // example, shows "99+".
        holder.mNewCount.setText(newCount > 99 ? "99+" : String.valueOf(newCount));
        // The listener is read at click time, so setting it after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, user);
                }
            }
        });
    }

    /**
     * Both view types share this holder. The footer bind uses only mLoading and mName; user rows
     * use every field except mLoading.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mHead;
        TextView mName;
        TextView mSummary;
        TextView mTime;
        TextView mNewCount;
        ProgressBar mLoading;

        public ItemHolder(View itemView) {
            super(itemView);
            mHead = (ImageView) itemView.findViewById(R.id.iv_share_user_head);
            mName = (TextView) itemView.findViewById(R.id.tv_share_user_name);
            mSummary = (TextView) itemView.findViewById(R.id.tv_share_user_summary);
            mTime = (TextView) itemView.findViewById(R.id.tv_share_user_time);
            mNewCount = (TextView) itemView.findViewById(R.id.tv_share_user_new_count);
            mLoading = (ProgressBar) itemView.findViewById(R.id.pb_share_user_loading);
        }
    }
}
