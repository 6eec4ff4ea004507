package com.letv.cloud.disk.view.mclistview;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import java.util.Set;
import java.util.TreeSet;

/**
 * A BaseAdapter whose items can be checked. While its check mode is on, a click on an item
 * toggles it instead of opening it, and every row shows whether it is checked (through its
 * android.R.id.checkbox and, when the row itself is Checkable, through the row).
 * Subclasses write their rows in {@link #getViewImpl} and handle the check actions through the
 * {@link ActionMode.Callback} methods.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String KEY_CHECKED_ITEMS = "mca__checked_items";
    private static final String KEY_CHECK_MODE = "mca__check_mode";

    /**
     * Positions in this adapter, header rows excluded. The TreeSet keeps them sorted and unique.
     */
    private final TreeSet<Long> mCheckedItems = new TreeSet<Long>();
    private boolean mCheckMode = false;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private SelectedStateChanged mSelectedStateChanged;
    private NotifyAdapterSelected mNotifyAdapterSelected;
    private InterceptSelected mInterceptSelected;

    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the keys that save() writes.
            long[] checked = savedInstanceState.getLongArray(KEY_CHECKED_ITEMS);
            if (checked != null) {
                for (long position : checked) {
                    mCheckedItems.add(position);
                }
            }
            // Restored without telling NotifyAdapterSelected.
            mCheckMode = savedInstanceState.getBoolean(KEY_CHECK_MODE, false);
        }
    }

    /**
     * Keeps the checked items and the check mode in the given state, for the constructor.
     */
    public void save(Bundle outState) {
        if (outState == null) {
            return;
        }
        long[] checked = new long[mCheckedItems.size()];
        int i = 0;
        for (Long position : mCheckedItems) {
            // Unboxed in ascending order.
            checked[i++] = position;
        }
        outState.putLongArray(KEY_CHECKED_ITEMS, checked);
        outState.putBoolean(KEY_CHECK_MODE, mCheckMode);
    }

    /**
     * Shows this adapter in the given view and takes over its item clicks and long clicks.
     */
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        // This adapter takes both click listeners, replacing any set on the view. Other code gets
        // clicks through setOnItemClickListener.
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(this);
        adapterView.setOnItemLongClickListener(this);
    }

    /**
     * The listener told of item clicks outside check mode.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelectedStateChanged(SelectedStateChanged selectedStateChanged) {
        mSelectedStateChanged = selectedStateChanged;
    }

    public void setNotifyAdapterSelected(NotifyAdapterSelected notifyAdapterSelected) {
        mNotifyAdapterSelected = notifyAdapterSelected;
    }

    public void setInterceptSelected(InterceptSelected interceptSelected) {
        mInterceptSelected = interceptSelected;
    }

    /**
     * Whether the check mode is on (check boxes shown).
     */
    public boolean isCheckShowOrHidden() {
        return mCheckMode;
    }

    /**
     * Turns the check mode on or off for all items; a position of 0 or more is checked too.
     */
    public void allItemCheckable(long position, boolean checkable) {
        if (checkable) {
            setCheckMode(true);
            // A negative position turns check mode on with nothing checked, so the views are
            // refreshed here. setItemChecked refreshes them itself when it changes something.
            if (position >= 0) {
                setItemChecked(position, true);
            } else {
                notifyDataSetChanged();
            }
        } else {
            onCancelCheck();
        }
    }

    /**
     * Leaves the check mode and unchecks every item.
     */
    public void onCancelCheck() {
        // SelectedStateChanged is told only if items were actually unchecked.
        boolean hadChecked = !mCheckedItems.isEmpty();
        mCheckedItems.clear();
        setCheckMode(false);
        if (hadChecked) {
            fireSelectedStateChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Leaves the check mode if it is on.
     */
    public void onCancelCheckMode() {
        // Also runs when items are checked while the mode is off, as the constructor can restore
        // them.
        if (mCheckMode || !mCheckedItems.isEmpty()) {
            onCancelCheck();
        }
    }

    public void selectAll() {
        // Each item fires its own callback and notifyDataSetChanged, so n items mean up to n of
        // each.
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, true);
        }
    }

    public void disSelectAll() {
        for (int i = 0; i < getCount(); i++) {
            setItemChecked(i, false);
        }
    }

    /**
     * Checks or unchecks the item at the given position (of this adapter); checking an item
     * turns the check mode on.
     */
    public void setItemChecked(long position, boolean checked) {
        // add and remove report whether the set changed, so repeat calls tell no one.
        boolean changed = checked ? mCheckedItems.add(position) : mCheckedItems.remove(position);
        // Unchecking never turns the mode off, even when no item is left checked.
        if (checked && !mCheckMode) {
            setCheckMode(true);
        }
        if (changed) {
            fireSelectedStateChanged();
            notifyDataSetChanged();
        }
    }

    public boolean isChecked(long position) {
        return mCheckedItems.contains(position);
    }

    /**
     * A copy of the checked positions, in ascending order.
     */
    public Set<Long> getCheckedItems() {
        // A copy: changing it leaves this adapter as it is.
        return new TreeSet<Long>(mCheckedItems);
    }

    /**
     * A copy of the checked positions, in ascending order.
     */
    public Set<Long> getCheckedIds() {
        // The same positions as getCheckedItems, not getItemId values.
        return new TreeSet<Long>(mCheckedItems);
    }

    public int getCheckedItemCount() {
        return mCheckedItems.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        // getView gets this adapter's position, matching the set's keys.
        boolean checked = isChecked(position);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        // getViewImpl must not return null.
        View checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox instanceof Checkable) {
            ((Checkable) checkBox).setChecked(checked);
        }
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int adapterPosition = position;
        if (parent instanceof ListView) {
            // ListView positions count header rows, such as XListView's pull header. Subtracting
            // them gives this adapter's positions.
            adapterPosition -= ((ListView) parent).getHeaderViewsCount();
        }
        boolean intercepted = mInterceptSelected != null && mInterceptSelected.interceptSelected();
        if (mCheckMode && !intercepted) {
            // Clicks on headers or footers fall outside 0 to getCount() - 1, and in check mode
            // they are ignored.
            if (adapterPosition >= 0 && adapterPosition < getCount()) {
                setItemChecked(adapterPosition, !isChecked(adapterPosition));
            }
        } else if (mOnItemClickListener != null) {
            // The listener gets the ListView's position, headers included.
            mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int adapterPosition = position;
        if (parent instanceof ListView) {
            adapterPosition -= ((ListView) parent).getHeaderViewsCount();
        }
        // A long click on a header or footer is not consumed.
        if (adapterPosition < 0 || adapterPosition >= getCount()) {
            return false;
        }
        // Turns check mode on with this item checked. Returning true keeps the normal click from
        // following.
        allItemCheckable(adapterPosition, true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Closing the action mode leaves check mode and unchecks every item.
        onCancelCheck();
    }

    private void setCheckMode(boolean checkMode) {
        // NotifyAdapterSelected is told only on a real change.
        if (mCheckMode != checkMode) {
            mCheckMode = checkMode;
            if (mNotifyAdapterSelected != null) {
                mNotifyAdapterSelected.notifyAdapterSelected(checkMode);
            }
        }
    }

    private void fireSelectedStateChanged() {
        if (mSelectedStateChanged != null) {
            // Reports the count after the change.
            mSelectedStateChanged.notifySelectedStateChanged(mCheckedItems.size());
        }
    }
}
