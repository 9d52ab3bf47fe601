/*
 * Flattens a subclass's sections into list rows, giving each section one header row followed by
 * getCountForSection item rows. The final BaseAdapter methods map a flat position back to a
 * section and an index by walking the sections from the first, so each lookup costs time linear in
 * the section count. Header rows report view type 1 and item rows type 0, so ListView recycles
 * each kind separately.
 */
package com.belmera.afterdrivingdriver.StickyListHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Sections flattened into list rows: each section is a header row followed by its item rows.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    /**
     * View types must lie in 0 to getViewTypeCount()-1, hence 0 and 1 with a count of 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the header row. Sections of sizes 2 and 3 give 3 + 4 = 7 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The section the row belongs to (the last section for rows past the end).
     */
    public int getSectionForPosition(int position) {
        // With sizes 2 and 3, position 4 leaves start at 3 (not below it), then 7, so it returns
        // section 1.
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            start += getCountForSection(i) + 1;
            if (position < start) {
                return i;
            }
        }
        // With no sections at all this returns -1.
        return getSectionCount() - 1;
    }

    /**
     * The row's index inside its section; -1 for the header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int size = getCountForSection(i) + 1;
            if (position < start + size) {
                // Position 4 with sizes 2 and 3 gives 4 - 3 - 1 = 0, the first item of section 1;
                // position 3 gives -1, its header.
                return position - start - 1;
            }
            start += size;
        }
        // Positions past the end also give -1, so isSectionHeader reports them as headers.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    @Override
    public final Object getItem(int position) {
        // Header rows carry no item: null here, and id -1 below.
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
