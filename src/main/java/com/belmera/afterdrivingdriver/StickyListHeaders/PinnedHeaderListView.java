/*
 * Draws the section header of the first visible adapter row on top of the list, taking the view
 * from the SectionedBaseAdapter and reusing it from frame to frame. When the next row is itself a
 * header row, the pinned copy slides up above it. Clicks are turned from raw list positions, which
 * count ListView header views, into adapter rows, then into a section click or a (section,
 * position) click. Both features work only when setAdapter receives a SectionedBaseAdapter.
 */
package com.belmera.afterdrivingdriver.StickyListHeaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the top row's section drawn at
 * the top; the next section's header pushes it up. Clicks come as (section, position).
 */
public class PinnedHeaderListView extends ListView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    /**
     * Null when the adapter is not sectioned; dispatchDraw then draws nothing extra and clicks are
     * dropped.
     */
    private SectionedBaseAdapter mAdapter;
    /**
     * Passed back to the adapter as convertView so one header view is recycled across draws.
     */
    private View mHeader;
    /**
     * Section that mHeader was last measured for; -1 forces a measure on the first draw.
     */
    private int mHeaderSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        // Cleared so a header view from the previous adapter is never offered to the new one for
        // reuse.
        mHeader = null;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                // With one view added through addHeaderView, raw position 3 becomes adapter row 2.
                int position = rawPosition - getHeaderViewsCount();
                // Header views, footer views and rows outside the adapter get no callback.
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                int section = mAdapter.getSectionForPosition(position);
                if (mAdapter.isSectionHeader(position)) {
                    listener.onSectionClick(parent, view, section, id);
                } else {
                    listener.onItemClick(parent, view, section, mAdapter.getPositionInSectionForPosition(position), id);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the pinned header ends up on top of them.
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        View old = mHeader;
        mHeader = mAdapter.getSectionHeaderView(section, mHeader, this);
        if (mHeader.getLayoutParams() == null) {
            mHeader.setLayoutParams(generateDefaultLayoutParams());
        }
        // Re-measures only when the view or section changed, since a new title may change the
        // height, or when the header asked for a layout.
        if (mHeader != old || section != mHeaderSection || mHeader.isLayoutRequested()) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Width is exactly the inner width of the list; height is whatever the content wants.
            mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
            mHeaderSection = section;
        }
        // The next section's header row, once it reaches the pinned header, pushes it up.
        int top = getPaddingTop();
        // Child 1 shows row first+1. With a header 40px high, top padding 0 and child 1 at top 25,
        // top becomes -15, so the header is drawn 15px above the edge.
        if (first + 1 < mAdapter.getCount() && mAdapter.isSectionHeader(first + 1) && getChildCount() > 1) {
            top = Math.min(top, getChildAt(1).getTop() - mHeader.getHeight());
        }
        canvas.save();
        // The header was laid out at x 0, so the left padding is added here.
        canvas.translate(getPaddingLeft(), top);
        mHeader.draw(canvas);
        canvas.restore();
    }
}
