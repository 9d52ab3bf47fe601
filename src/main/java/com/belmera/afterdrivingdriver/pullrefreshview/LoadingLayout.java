package com.belmera.afterdrivingdriver.pullrefreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Header or footer of a PullToRefreshBase: one line of text telling the state.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private final boolean footer;
    private final TextView textView;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean footer) {
        super(context);
        this.footer = footer;
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The text fills the layout and is centred, so it stays centred while the parent changes
        // the layout's height.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts in RESET so the prompt is shown before the first pull; NONE lasts only until
        // here.
        setState(State.RESET);
    }

    @Override
    public void setState(State state) {
        this.state = state;
        String text;
        switch (state) {
            case RELEASE_TO_REFRESH:
                text = footer ? "松开后加载" : "松开后刷新";
                break;
            case REFRESHING:
                text = "正在加载...";
                break;
            case NO_MORE_DATA:
                text = "没有更多数据";
                break;
            // Every other state, including RESET and PULL_TO_REFRESH, shows the pull prompt.
            default:
                text = footer ? "上拉加载更多" : "下拉可以刷新";
        }
        textView.setText(text);
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * The text fades in until the pull reaches the refresh height (scale 1).
     */
    @Override
    public void onPull(float scaleOfLayout) {
        // Halfway to the refresh height (scale 0.5) gives alpha 0.5; pulls beyond it stay at 1.
        textView.setAlpha(Math.min(1f, scaleOfLayout));
    }

    /**
     * Height shown while refreshing, and the pull needed to refresh: 60dp.
     */
    @Override
    public int getContentSize() {
        // Truncated to whole pixels: density 3 gives 180px, density 1.5 gives 90px.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }
}
