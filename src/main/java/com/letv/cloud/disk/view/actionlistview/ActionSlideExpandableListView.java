package com.letv.cloud.disk.view.actionlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.letv.cloud.disk.R;
import com.letv.cloud.disk.view.XListView;

/**
 * An {@link XListView} whose rows open a hidden action bar (the view with id
 * R.id.expandable) when their toggle button (R.id.expandable_toggle_button) is clicked. Clicks on
 * the action buttons named in {@link #setItemActionListener} go to an {@link OnActionClickListener}.
 */
public class ActionSlideExpandableListView extends XListView {

    private WrapperAdapter mWrapperAdapter;
    private AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener mExpandCollapseListener;
    private OnActionClickListener mActionListener;
    private int[] mButtonIds;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The given adapter is wrapped so its rows get the toggle. A null adapter passes through
        // as null.
        mWrapperAdapter = adapter == null ? null : new WrapperAdapter(adapter);
        if (mWrapperAdapter != null) {
            // A listener set before setAdapter carries over to the new wrapper.
            mWrapperAdapter.setItemExpandCollapseListener(mExpandCollapseListener);
        }
        super.setAdapter(mWrapperAdapter);
    }

    public void setItemExpandCollapseListener(
            AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
        // Also applies to the wrapper in use, if there is one.
        if (mWrapperAdapter != null) {
            mWrapperAdapter.setItemExpandCollapseListener(listener);
        }
    }

    /**
     * Clicks on the views with the given ids, inside a row, go to the listener.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        mActionListener = listener;
        // The ids are read on each bind. Rows already on screen keep their old listeners until
        // they are bound again.
        mButtonIds = buttonIds;
    }

    /**
     * Closes the open row, if any.
     */
    public void collapse() {
        if (mWrapperAdapter != null) {
            mWrapperAdapter.collapseLastOpen();
        }
    }

    /**
     * Told when an action button of a row is clicked: position is the row's position in the
     * given adapter (the one handed to setAdapter).
     */
    public interface OnActionClickListener {
        void onActionClick(View itemView, View clickedView, int position, ListAdapter adapter);
    }

    private class WrapperAdapter extends AbstractSlideExpandableListAdapter {

        WrapperAdapter(ListAdapter wrapped) {
            super(wrapped);
        }

        @Override
        public View getView(final int position, View convertView, android.view.ViewGroup parent) {
            final View itemView = super.getView(position, convertView, parent);
            // mButtonIds stays null until setItemActionListener, and then no action listeners are
            // set.
            if (mButtonIds != null && itemView != null) {
                for (int id : mButtonIds) {
                    View button = itemView.findViewById(id);
                    if (button != null) {
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActionListener != null) {
                                    // wrapped is the adapter given to setAdapter. position is its
                                    // own position, with no header offset.
                                    mActionListener.onActionClick(itemView, v, position, wrapped);
                                }
                            }
                        });
                    }
                }
            }
            return itemView;
        }

        @Override
        public View getExpandToggleButton(View parent) {
            return parent.findViewById(R.id.expandable_toggle_button);
        }

        @Override
        public View getExpandableView(View parent) {
            return parent.findViewById(R.id.expandable);
        }
    }
}
