/*
 * Reports where the app's start-up settles. After the location fix is given and InitActivity is
 * launched, the test follows each activity the current screen starts, giving every screen
 * idleFor(3000), until a screen starts nothing. collect then gathers that last screen's visible
 * texts, and its decor view is drawn into an ARGB bitmap that is written out as a PNG.
 */
package com.belmera.afterdrivingdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.activity.InitActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as a phone would, MyApplication then the launcher
 * InitActivity, with the API server stand-in in-process and a location fix given, follows the
 * screens it opens, prints the one showing with its texts and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + server.url());
        giveFix(39.9087, 116.3975);
        Activity screen = launch(InitActivity.class);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        idleFor(3000);
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed once. The loop stops at the first screen that starts nothing, and that screen
        // is the one reported and drawn.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = follow(next);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            idleFor(3000);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("showing " + screen.getClass().getSimpleName() + ":" + texts);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, so text inside a hidden or gone container is left out. A TextView
     * with empty text falls back to its hint, one with neither adds nothing, and each text found
     * goes on its own bracketed line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.append("\n  [").append(text).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
