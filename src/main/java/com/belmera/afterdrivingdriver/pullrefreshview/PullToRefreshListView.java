/*
 * Adapts the pull-to-refresh base to a plain ListView. The base gets a list built here, and this
 * class tells it when that list sits at its top or at its end. A scroll listener also starts a
 * load-more on its own once the list comes to rest at its end.
 */
package com.belmera.afterdrivingdriver.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView it creates; the layout's attributes stay on this view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Automatic load-more runs only when scrolling stops, loading on scroll is on, more data
        // can come, no refresh or load is already running, and the last row is fully shown.
        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && hasMoreData()
                        && !isPullLoading() && !isPullRefreshing() && isReadyForPullUp()) {
                    startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so the list keeps plain ListView defaults.
        return new ListView(context);
    }

    // A list not laid out yet (no children) counts as at its top and its end.
    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = mRefreshableView;
        // && binds tighter than ||. With children, the list is ready only when row 0 is the first
        // visible row and its top has not gone above the top padding; e.g. with padding 8, a top
        // of 8 is ready and a top of 7 is not.
        return listView.getChildCount() == 0 || listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = mRefreshableView;
        int n = listView.getChildCount();
        // The last adapter position must be visible and the last child's bottom must lie within
        // the height less the bottom padding; e.g. with height 800 and padding 0, a bottom of 801
        // is not ready.
        return n == 0 || listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(n - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
