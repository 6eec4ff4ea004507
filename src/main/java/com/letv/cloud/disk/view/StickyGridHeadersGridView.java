/*
 * Wraps the caller's adapter in GridAdapter, which flattens the sections into a list of cells so
 * that each header and each section's end fall on a row boundary; that list is rebuilt whenever
 * the data or the column count changes. Header cells widen their header across the row, disabled
 * empty cells fill the rest, and dispatchDraw paints a separately measured copy of the top
 * section's header over the grid. The item click listener the caller sets is held aside and
 * reached through an inner listener that maps grid positions back to the caller's positions.
 */
package com.letv.cloud.disk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose items are grouped in sections, each under a header row as wide as the grid.
 * It shows a {@link StickyGridHeadersSimpleAdapter} (items with the same header id, next to each
 * other, make a section) or a {@link StickyGridHeadersBaseAdapter}. With sticky headers on,
 * the header of the top section stays at the top of the grid while it scrolls. Item clicks give
 * the position in the caller's adapter, or -1 for a header.
 */
public class StickyGridHeadersGridView extends GridView {

    private GridAdapter mGridAdapter;
    private boolean mAreHeadersSticky = true;
    private boolean mStickyHeaderIsTranscluent = false;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Cached header view drawn as the sticky header, and the section it was built for; -1 forces
     * it to be fetched again.
     */
    private View mStickyHeader;
    private int mStickySection = -1;
    /**
     * Column count the cell list was last built for; it starts at 1 and changes only through
     * updateNumColumns.
     */
    private int mNumColumns = 1;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Lets header cells draw past their own column into the empty cells of their row.
        setClipChildren(false);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener == null || mGridAdapter == null) {
                    return;
                }
                // Maps a grid cell to the caller's position: clicks on empty cells are dropped,
                // while a click on a header reaches the listener with position -1.
                int itemPosition = mGridAdapter.getItemPosition(position);
                if (itemPosition == -1 && mGridAdapter.isFiller(position)) {
                    return;
                }
                mOnItemClickListener.onItemClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        StickyGridHeadersBaseAdapter baseAdapter;
        if (adapter == null) {
            baseAdapter = null;
        } else if (adapter instanceof StickyGridHeadersBaseAdapter) {
            baseAdapter = (StickyGridHeadersBaseAdapter) adapter;
        } else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            baseAdapter = new SimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
        } else {
            // Any other adapter is rejected because the grid needs section data to place headers.
            throw new IllegalArgumentException("The adapter must be a StickyGridHeadersSimpleAdapter "
                    + "or a StickyGridHeadersBaseAdapter");
        }
        // A header cached for the old adapter must not be drawn for the new one.
        mStickyHeader = null;
        mStickySection = -1;
        mGridAdapter = baseAdapter == null ? null : new GridAdapter(baseAdapter);
        super.setAdapter(mGridAdapter);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        invalidate();
    }

    /**
     * Whether the grid's items show under the sticky header (true) or are cut off at its bottom.
     */
    public void setStickyHeaderIsTranscluent(boolean isTranscluent) {
        mStickyHeaderIsTranscluent = isTranscluent;
        invalidate();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Only positive counts go to the cell list; AUTO_FIT and other non-positive values wait
        // until onMeasure learns the real count.
        if (numColumns > 0) {
            updateNumColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int numColumns = getNumColumns();
        // With auto-fit columns the count is known only after the first measure; if it changed,
        // the cells are rebuilt for the new count and the grid is measured again so it lays out
        // the new list.
        if (numColumns > 0 && numColumns != mNumColumns) {
            updateNumColumns(numColumns);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void updateNumColumns(int numColumns) {
        if (numColumns != mNumColumns) {
            mNumColumns = numColumns;
            if (mGridAdapter != null) {
                mGridAdapter.rebuild();
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View header = null;
        int headerBottom = 0;
        // The sticky header follows the section of the first visible cell, which may be an item, a
        // header or an empty cell.
        if (mAreHeadersSticky && mGridAdapter != null && getChildCount() > 0) {
            int first = getFirstVisiblePosition();
            int section = mGridAdapter.getSectionOf(first);
            if (section >= 0) {
                header = getStickyHeader(section);
                headerBottom = header.getMeasuredHeight();
                // the next section's header pushes this one up
                int nextHeaderRow = mGridAdapter.getHeaderPosition(section + 1);
                // Only a next header that is on screen can push: if its top is above the sticky
                // header's bottom, the bottom moves up to it. With a 40 pixel header and the next
                // header's top at 25, the sticky header is drawn 15 pixels higher.
                if (nextHeaderRow >= 0 && nextHeaderRow - first < getChildCount()) {
                    View nextHeader = getChildAt(nextHeaderRow - first);
                    if (nextHeader != null && nextHeader.getTop() < headerBottom) {
                        headerBottom = nextHeader.getTop();
                    }
                }
            }
        }
        // Unless mStickyHeaderIsTranscluent is set, the grid's children are clipped off above the
        // header's bottom so items do not show through it.
        if (header != null && !mStickyHeaderIsTranscluent) {
            canvas.save();
            canvas.clipRect(0, Math.max(0, headerBottom), getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
        if (header != null) {
            canvas.save();
            // The header is drawn directly, without being attached to the grid, and shifted up by
            // any push.
            canvas.translate(getPaddingLeft(), headerBottom - header.getMeasuredHeight());
            canvas.clipRect(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            header.draw(canvas);
            canvas.restore();
        }
    }

    private View getStickyHeader(int section) {
        // The adapter is asked again only when the section changes, with the old view passed for
        // reuse; measuring runs on each draw so a change of width is picked up.
        if (section != mStickySection || mStickyHeader == null) {
            mStickyHeader = mGridAdapter.mBaseAdapter.getHeaderView(section, mStickyHeader, this);
            mStickySection = section;
        }
        // Measured at the grid's inner width with free height, the same as header cells inside the
        // grid.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, mStickyHeader.getMeasuredWidth(), mStickyHeader.getMeasuredHeight());
        return mStickyHeader;
    }

    /** Holds a header in the first cell of a header row, drawn as wide as the grid. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        View getHeader() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        void setHeader(View header) {
            // Keeps the child when the adapter hands back the view it was given to reuse.
            if (getHeader() != header) {
                removeAllViews();
                addView(header);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View header = getHeader();
            // A header cell occupies one column, but its header is measured at the whole inner
            // width of the grid; the cell reports the column width and the header's height, and
            // the header overflows into the row's empty cells. Before the grid has a width, the
            // cell measures as a plain FrameLayout.
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (header == null || width <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getHeader();
            if (header != null) {
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }

    /** Turns a simple adapter into sections: next items with the same header id share one. */
    private static class SimpleAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private final StickyGridHeadersSimpleAdapter mSimple;
        private final List<Integer> mSectionStarts = new ArrayList<Integer>();
        private final List<Integer> mSectionCounts = new ArrayList<Integer>();

        SimpleAdapterWrapper(StickyGridHeadersSimpleAdapter simple) {
            mSimple = simple;
            mSimple.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Sections are rebuilt before observers hear of the change, so GridAdapter
                    // reads the new counts when it rebuilds its cells.
                    buildSections();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildSections();
                    notifyDataSetInvalidated();
                }
            });
            buildSections();
        }

        private void buildSections() {
            mSectionStarts.clear();
            mSectionCounts.clear();
            int count = mSimple.getCount();
            for (int i = 0; i < count; i++) {
                // Starts a new section whenever the header id differs from the item before it, so
                // equal ids that are not adjacent make separate sections: ids A, A, B, A give
                // starts 0, 2, 3 and counts 2, 1, 1.
                if (i == 0 || mSimple.getHeaderId(i) != mSimple.getHeaderId(i - 1)) {
                    mSectionStarts.add(i);
                    mSectionCounts.add(1);
                } else {
                    int last = mSectionCounts.size() - 1;
                    mSectionCounts.set(last, mSectionCounts.get(last) + 1);
                }
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The position here is a section index; the header comes from the simple adapter for
            // that section's first item.
            return mSimple.getHeaderView(mSectionStarts.get(position), convertView, parent);
        }

        @Override
        public int getCountForHeader(int header) {
            return mSectionCounts.get(header);
        }

        @Override
        public int getNumHeaders() {
            return mSectionCounts.size();
        }

        @Override
        public int getCount() {
            return mSimple.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mSimple.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mSimple.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mSimple.getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return mSimple.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mSimple.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return mSimple.hasStableIds();
        }
    }

    /**
     * Lays the sections out on the grid: a header row (the header, then empty cells), the
     * section's items, then empty cells up to the end of the last row.
     */
    private class GridAdapter extends BaseAdapter {
        private static final int ITEM = 0;
        private static final int HEADER = 1;
        private static final int FILLER = 2;

        final StickyGridHeadersBaseAdapter mBaseAdapter;
        /**
         * One int array per grid cell: header cells and empty cells hold the kind and the section,
         * and item cells hold the kind, the caller's position and the section.
         */
        private final List<int[]> mCells = new ArrayList<int[]>();

        GridAdapter(StickyGridHeadersBaseAdapter baseAdapter) {
            mBaseAdapter = baseAdapter;
            mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                    // Resetting the cached section makes the next draw fetch a fresh sticky
                    // header.
                    mStickySection = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                    mStickySection = -1;
                    notifyDataSetInvalidated();
                }
            });
            rebuild();
        }

        /**
         * Each section gets a header row of one header and columns minus one empty cells, then its
         * items in order with positions counted across sections, then empty cells to finish the
         * last row. With 3 columns and a 4 item section: header, 2 empty, 4 items, 2 empty, 9
         * cells in 3 rows.
         */
        void rebuild() {
            mCells.clear();
            int columns = Math.max(1, mNumColumns);
            int item = 0;
            for (int section = 0; section < mBaseAdapter.getNumHeaders(); section++) {
                mCells.add(new int[]{HEADER, section});
                for (int i = 1; i < columns; i++) {
                    mCells.add(new int[]{FILLER, section});
                }
                int count = mBaseAdapter.getCountForHeader(section);
                for (int i = 0; i < count; i++) {
                    mCells.add(new int[]{ITEM, item++, section});
                }
                int rest = count % columns;
                if (rest != 0) {
                    for (int i = rest; i < columns; i++) {
                        mCells.add(new int[]{FILLER, section});
                    }
                }
            }
        }

        /** The caller's position of the item in the cell, or -1 for a header or an empty cell. */
        int getItemPosition(int position) {
            if (position < 0 || position >= mCells.size()) {
                return -1;
            }
            int[] cell = mCells.get(position);
            return cell[0] == ITEM ? cell[1] : -1;
        }

        boolean isFiller(int position) {
            return position >= 0 && position < mCells.size() && mCells.get(position)[0] == FILLER;
        }

        int getSectionOf(int position) {
            if (position < 0 || position >= mCells.size()) {
                return -1;
            }
            int[] cell = mCells.get(position);
            // Items keep their section in the third slot; headers and empty cells keep it in the
            // second.
            return cell[0] == ITEM ? cell[2] : cell[1];
        }

        int getHeaderPosition(int section) {
            // A linear scan over all cells; -1 when the section has no header, as happens past the
            // last section.
            for (int i = 0; i < mCells.size(); i++) {
                int[] cell = mCells.get(i);
                if (cell[0] == HEADER && cell[1] == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition == -1 ? null : mBaseAdapter.getItem(itemPosition);
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition == -1 ? -1 : mBaseAdapter.getItemId(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types keep header cells and empty cells from being recycled as the
            // caller's item views: headers take the caller's type count, empty cells that count
            // plus one.
            return mBaseAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = mCells.get(position);
            if (cell[0] == HEADER) {
                return mBaseAdapter.getViewTypeCount();
            }
            if (cell[0] == FILLER) {
                return mBaseAdapter.getViewTypeCount() + 1;
            }
            return mBaseAdapter.getItemViewType(cell[1]);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because empty cells are disabled; headers stay enabled so their clicks still
            // arrive.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mCells.get(position)[0] != FILLER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = mCells.get(position);
            if (cell[0] == HEADER) {
                HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(parent.getContext());
                // The header inside a recycled cell is passed back for reuse, and the cell itself
                // is the parent.
                View header = mBaseAdapter.getHeaderView(cell[1], headerCell.getHeader(), headerCell);
                headerCell.setHeader(header);
                return headerCell;
            }
            if (cell[0] == FILLER) {
                View filler = convertView != null ? convertView : new View(parent.getContext());
                // Empty cells take up space but draw nothing.
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            // Item cells go straight to the caller's adapter with the caller's own position.
            return mBaseAdapter.getView(cell[1], convertView, parent);
        }
    }
}
