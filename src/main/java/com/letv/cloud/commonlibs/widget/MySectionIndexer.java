package com.letv.cloud.commonlibs.widget;

import android.widget.SectionIndexer;

/**
 * A SectionIndexer over a list sorted by section, made from the section names and the number of
 * items in each section.
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    private final int[] mPositions;
    private final int[] mCounts;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }
        mSections = sections;
        mCounts = counts;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            // Each section starts at the sum of the counts before it: counts {2, 0, 3} give starts
            // {0, 2, 2} and 5 items.
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        // The array given to the constructor is returned itself, not a copy.
        return mSections;
    }

    /**
     * The position of the first item of the section, or -1 if there is no such section.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * The section the item at the position is in, or -1 if the position is outside the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        // With counts {2, 0, 3}, position 2 gives section 2. The empty section 1 also starts at 2
        // but is skipped.
        int section = -1;
        for (int i = 0; i < mPositions.length; i++) {
            // the last non-empty section that starts at or before the position
            if (mPositions[i] <= position && mCounts[i] > 0) {
                section = i;
            }
        }
        return section;
    }
}
