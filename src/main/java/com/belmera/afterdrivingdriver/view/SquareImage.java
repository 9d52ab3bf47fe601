/*
 * Lets ImageView measure as usual, then replaces the height with the measured width.
 */
package com.belmera.afterdrivingdriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as high as it is wide.
 */
public class SquareImage extends ImageView {

    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores heightMeasureSpec, so the view can outgrow its parent's height limit;
        // e.g. a width of 300 in a 200-high slot still measures 300×300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
