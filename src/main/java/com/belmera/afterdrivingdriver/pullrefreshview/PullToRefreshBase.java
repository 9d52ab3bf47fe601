package com.belmera.afterdrivingdriver.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belmera.afterdrivingdriver.pullrefreshview.ILoadingLayout.State;

/**
 * A vertical layout: header loading layout, the refreshable view, footer loading layout. Pulling
 * down at the top shows the header and refreshes, pulling up at the end shows the footer and loads
 * more. The header and footer follow half the finger's way; a release once they reach their
 * content size (60dp) starts the refresh.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    /**
     * onPullUpToRefresh also fires for startLoading, not only for a pull.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected V mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<V> mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = true;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private int mTouchSlop;
    private float mDownY;
    // 1 while the header is pulled, -1 while the footer is, 0 otherwise
    private int mPullMode;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, false);
        mFooterLayout = new LoadingLayout(context, true);
        // Called from this constructor, so a subclass's own fields are not yet initialised when it
        // runs.
        mRefreshableView = createRefreshableView(context, attrs);
        // The header and footer start at height 0 and only the refreshable view has weight, so it
        // takes all remaining space; show() changes their heights.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public V getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<V> refreshListener) {
        mListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /**
     * When on, the list loads more by itself when a scroll stops at its end (while it has more data).
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * False: the footer says there is no more data and scrolling no longer loads; a deliberate
     * pull-up still asks again.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // While the footer is loading its state is left alone; onPullUpRefreshComplete applies
        // mHasMoreData when loading ends.
        if (!isPullLoading()) {
            mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public boolean isPullRefreshing() {
        return mHeaderLayout.getState() == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mFooterLayout.getState() == State.REFRESHING;
    }

    public void onPullDownRefreshComplete() {
        // Ignored unless refreshing, so a late or repeated call does not collapse a header being
        // pulled.
        if (isPullRefreshing()) {
            show(mHeaderLayout, 0, State.RESET);
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            show(mFooterLayout, 0, mHasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    /**
     * Shows the footer loading and asks the listener for more.
     */
    protected void startLoading() {
        refresh(mFooterLayout);
    }

    private void refresh(LoadingLayout layout) {
        // The layout shows REFRESHING before the listener runs, so a listener that completes at
        // once still ends the refresh.
        show(layout, layout.getContentSize(), State.REFRESHING);
        if (mListener != null) {
            if (layout == mHeaderLayout) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private void show(LoadingLayout layout, int height, State state) {
        // Relies on the layout params set when the layout was added in the constructor.
        layout.getLayoutParams().height = height;
        layout.requestLayout();
        layout.setState(state);
    }

    /**
     * Records where the touch began; on a move past the touch slop away from the list's top or end,
     * takes the gesture (the list gets a cancel).
     */
    private boolean startPull(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // Each new gesture starts with no pull direction.
            mPullMode = 0;
        } else if (action == MotionEvent.ACTION_MOVE && mPullMode == 0) {
            float dy = ev.getY() - mDownY;
            // Finger moving down at the list's top pulls the header; moving up at its end pulls
            // the footer.
            if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
                mPullMode = 1;
            } else if (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
                mPullMode = -1;
            }
        }
        return mPullMode != 0;
    }

    private void pull(MotionEvent ev) {
        LoadingLayout layout = mPullMode > 0 ? mHeaderLayout : mFooterLayout;
        int size = layout.getContentSize();
        // Half the finger's travel, signed by the mode and clamped at 0. For example, a finger
        // 150px down gives a height of 75, so with a 60px content size a release refreshes; at
        // density 2 the size is 120px, which needs 240px of travel.
        int height = Math.max(0, (int) (mPullMode * (ev.getY() - mDownY) / 2));
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            show(layout, height, height >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
            layout.onPull(height / (float) size);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPullMode = 0;
            // A cancel never refreshes, however far the layout was pulled.
            if (action == MotionEvent.ACTION_UP && height >= size) {
                refresh(layout);
            } else {
                // A footer released short goes back to the no-more-data text when there is no more
                // data.
                show(layout, 0, layout == mFooterLayout && !mHasMoreData ? State.NO_MORE_DATA : State.RESET);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only once a direction is set; the child then gets ACTION_CANCEL and later
        // events come to onTouchEvent.
        if (!startPull(ev)) {
            return false;
        }
        // The move that started the pull is applied at once, so the layout does not lag one event.
        pull(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullMode == 0 && !startPull(ev)) {
            // Claiming ACTION_DOWN when no child took it keeps the rest of the gesture coming
            // here, so a pull can still start.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        pull(ev);
        return true;
    }
}
