// Stand-in for the support library's RecyclerView (android.support.v7.widget), which isn't served:
// a small working vertical list. The adapter's items are bound to views made by its view holders and
// stacked in a vertically scrolling column (a ScrollView); every change the adapter reports
// (notifyDataSetChanged, notifyItem...) binds the items again, reusing each position's holder while
// its view type stays the same. scrollToPosition brings the item into view at the next layout,
// scrolling as little as needed. Unlike the library, all items are bound, not only the visible ones.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    private ScrollView mScrollView;
    private LinearLayout mItemsLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private Adapter mAdapter;
    private LayoutManager mLayoutManager;
    private int mPendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScrollView = new ScrollView(context);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mItemsLayout, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mScrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (mLayoutManager != null) {
            mLayoutManager.mRecyclerView = null;
        }
        mLayoutManager = layoutManager;
        if (layoutManager != null) {
            // A manager already attached to another list is silently moved to this one; the
            // library throws IllegalArgumentException instead.
            layoutManager.mRecyclerView = this;
        }
        requestLayout();
    }

    /** The list's size doesn't depend on its items (a hint; the list lays out the same either way). */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mHolders.clear();
        mItemsLayout.removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        bindItems();
    }

    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mScrollView.canScrollVertically(direction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPendingScrollPosition != NO_POSITION) {
            int position = mPendingScrollPosition;
            mPendingScrollPosition = NO_POSITION;
            if (position < mHolders.size()) {
                View item = mHolders.get(position).itemView;
                int visibleTop = mScrollView.getScrollY();
                int visibleHeight = mScrollView.getHeight();
                if (item.getTop() < visibleTop) {
                    mScrollView.scrollTo(0, item.getTop());
                } else if (item.getBottom() > visibleTop + visibleHeight) {
                    mScrollView.scrollTo(0, item.getBottom() - visibleHeight);
                }
            }
        }
    }

    /** Binds every item of the adapter, making or replacing holders where needed. */
    @SuppressWarnings("unchecked")
    private void bindItems() {
        int count = mAdapter != null ? mAdapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            int viewType = mAdapter.getItemViewType(i);
            ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
            if (holder == null || holder.mItemViewType != viewType) {
                // The parent passed is the inner vertical LinearLayout, whereas the library passes
                // the RecyclerView itself.
                ViewHolder created = mAdapter.onCreateViewHolder(mItemsLayout, viewType);
                created.mItemViewType = viewType;
                if (holder != null) {
                    mItemsLayout.removeViewAt(i);
                    mHolders.set(i, created);
                } else {
                    mHolders.add(created);
                }
                mItemsLayout.addView(created.itemView, i);
                holder = created;
            }
            mAdapter.onBindViewHolder(holder, i);
        }
        while (mHolders.size() > count) {
            int last = mHolders.size() - 1;
            mHolders.remove(last);
            mItemsLayout.removeViewAt(last);
        }
    }

    /**
     * Position of the last item shown (completely: wholly shown) in the list's window, or NO_POSITION
     * if none is or the list isn't laid out yet.
     */
    int findLastVisibleItemPosition(boolean completely) {
        int visibleHeight = mScrollView.getHeight();
        if (visibleHeight == 0) {
            return NO_POSITION;
        }
        int visibleTop = mScrollView.getScrollY();
        int visibleBottom = visibleTop + visibleHeight;
        for (int i = mHolders.size() - 1; i >= 0; i--) {
            View item = mHolders.get(i).itemView;
            boolean shown = completely
                    ? item.getTop() >= visibleTop && item.getBottom() <= visibleBottom
                    : item.getTop() < visibleBottom && item.getBottom() > visibleTop;
            if (shown) {
                return i;
            }
        }
        return NO_POSITION;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final ArrayList<RecyclerView> mRecyclerViews = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<RecyclerView>(mRecyclerViews)) {
                recyclerView.bindItems();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Places the list's items; the list itself lays them out in a vertical column. */
    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;
    }
}
