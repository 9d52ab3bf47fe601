package com.belmera.afterdrivingdriver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GraphicUtils {

    /** A folder under the app's external files dir (internal when none), made if missing; no trailing "/". */
    public static String getSDCardPath(Context context, String dir) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, dir);
        // The result is not checked; mkdirs also returns false when the folder already exists.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Power-of-two sample size that brings the longest side down to size or less. */
    private static int sampleSize(BitmapFactory.Options bounds, int size) {
        // Example with size 800 and a 3000x2000 image: 3000/1 and 3000/2 exceed 800, 3000/4 = 750
        // does not, so the sample is 4.
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        // When the bounds pass failed, outWidth and outHeight are -1, so the loop never runs and
        // the sample stays 1.
        int sample = 1;
        while (longest / sample > size) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes an image file, sampled to a longest side of at most 800 px. */
    public static Bitmap getxtsldraw(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, 800);
        options.inJustDecodeBounds = false;
        // Null when the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a picked image, sampled to a longest side of about size px. */
    public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes the first one.
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // No readable image: the second decode is skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /** Writes the bitmap as name.png in the image folder and returns its path (no file when writing fails). */
    public static String creatfile(Context context, Bitmap bitmap, String name) {
        String path = getSDCardPath(context, "image") + "/" + name + ".png";
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Box blur of the given radius, on the bitmap itself when canReuse and mutable, else on a copy. */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuse) {
        // The copy is always ARGB_8888 and mutable, since setPixels needs a mutable bitmap.
        Bitmap bitmap = canReuse && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap, or its copy, unchanged.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Two one-dimensional passes, rows then columns, give about the same result as a square
        // box of side 2r+1.
        boxBlur(pix, w, h, radius, 1, w); // rows
        // For columns, a line is h pixels long, neighbours are w apart, and there are w lines one
        // apart.
        boxBlur(pix, h, w, radius, w, 1); // columns
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Blurs `lines` lines of `len` pixels each; step = offset between neighbours, next = between lines.
    private static void boxBlur(int[] pix, int len, int lines, int r, int step, int next) {
        // Works on a copy of the line because pix is overwritten as it goes. Reading back written
        // values would blur them twice.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * next;
            for (int i = 0; i < len; i++) {
                line[i] = pix[base + i * step];
            }
            int[] sum = new int[4];
            int n = 0;
            // The window covers i-r..i+r clipped to the line, and n counts its pixels. With r = 2,
            // n is 3 at i = 0 and 5 in the middle.
            for (int i = -r; i < len; i++) {
                if (i + r < len) {
                    add(sum, line[i + r], 1);
                    n++;
                }
                if (i - r - 1 >= 0) {
                    add(sum, line[i - r - 1], -1);
                    n--;
                }
                if (i >= 0) {
                    // Each channel, alpha included, is averaged separately and packed back as
                    // ARGB.
                    pix[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                }
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        // An unsigned shift, so alpha comes out as 0..255 rather than negative.
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 0xff);
        sum[2] += sign * (c >> 8 & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
