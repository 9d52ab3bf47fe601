/*
 * Overrides draw rather than onDraw, so the clip covers the background, the image and anything
 * drawn over them. The circle path is rebuilt from the current size on every draw.
 */
package com.belmera.afterdrivingdriver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle: background and image are clipped to the largest centred circle.
 */
public class CircularImage extends ImageView {
    private final Path path = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // E.g. a 120×80 view gives centre (60,40) and radius 40, so the left and right edges of a
        // wide view are cut off.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from spreading to later drawing on the shared canvas.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
