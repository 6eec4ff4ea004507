package com.letv.cloud.disk.view.actionlistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter so that each row can open a hidden part of itself (its "expandable"
 * view) when its toggle button is clicked. One row is open at a time: opening a row closes
 * the one that was open. Subclasses say which view of a row is the toggle button and which is
 * the expandable part.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

    /**
     * All data calls go straight to this adapter. Only getView adds the open and close behaviour.
     */
    protected final ListAdapter wrapped;

    /** The position of the open row, or -1. */
    private int mLastOpenPosition = -1;
    /** The row view showing the open position, while it is on screen. */
    private View mLastOpenItem;
    /**
     * May be null. Every call site checks it.
     */
    private OnItemExpandCollapseListener mExpandCollapseListener;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The view of a row that opens and closes it.
     */
    public abstract View getExpandToggleButton(View parent);

    /**
     * The part of a row that is shown while the row is open.
     */
    public abstract View getExpandableView(View parent);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        // Runs on every bind, since a recycled row view may have shown the open row for another
        // position.
        enableFor(view, position);
        return view;
    }

    /**
     * Makes the toggle button of the given row open and close it, and shows the row as it is.
     */
    public void enableFor(final View parent, final int position) {
        View toggle = getExpandToggleButton(parent);
        final View target = getExpandableView(parent);
        if (target == null) {
            return;
        }
        if (position == mLastOpenPosition) {
            target.setVisibility(View.VISIBLE);
            mLastOpenItem = parent;
        } else {
            target.setVisibility(View.GONE);
            // A recycled view that held the open row now shows another position. Forgetting it
            // keeps collapseLastOpen from hiding this row's part.
            if (mLastOpenItem == parent) {
                mLastOpenItem = null;
            }
        }
        if (toggle != null) {
            // The listener is replaced on each bind, so it always holds the row's current
            // position.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (target.getVisibility() == View.VISIBLE) {
                        collapse(parent, target, position);
                    } else {
                        // Closes the other open row first, so only one is ever open. Its
                        // onCollapse comes before this row's onExpand.
                        if (mLastOpenPosition != -1) {
                            collapseLastOpen();
                        }
                        target.setVisibility(View.VISIBLE);
                        mLastOpenPosition = position;
                        mLastOpenItem = parent;
                        if (mExpandCollapseListener != null) {
                            mExpandCollapseListener.onExpand(parent, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes the open row, if any. Returns whether a row was open.
     */
    public boolean collapseLastOpen() {
        if (mLastOpenPosition == -1) {
            return false;
        }
        int position = mLastOpenPosition;
        View item = mLastOpenItem;
        // Cleared before the listener runs, so the listener sees no row open.
        mLastOpenPosition = -1;
        mLastOpenItem = null;
        // If the open row is off screen, only the state is cleared and onCollapse is not called,
        // yet true is still returned.
        if (item != null) {
            View target = getExpandableView(item);
            if (target != null) {
                target.setVisibility(View.GONE);
            }
            if (mExpandCollapseListener != null) {
                mExpandCollapseListener.onCollapse(item, position);
            }
        }
        return true;
    }

    private void collapse(View parent, View target, int position) {
        target.setVisibility(View.GONE);
        mLastOpenPosition = -1;
        mLastOpenItem = null;
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onCollapse(parent, position);
        }
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    /**
     * Told when a row opens or closes; itemView is the row.
     */
    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }
}
