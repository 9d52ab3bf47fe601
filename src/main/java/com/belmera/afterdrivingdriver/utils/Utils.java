/*
 * Small app-wide helpers: a synchronized appender for a private log file, plus launchers for the
 * location settings and the package installer, and a call that hides the soft keyboard.
 */
package com.belmera.afterdrivingdriver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belmera.afterdrivingdriver.application.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Appends a timestamped line to the app's log file (files/log.txt); skipped before the app starts. */
    public static synchronized void fwrite(String msg) {
        // Without the application context there is no files directory, so the message is dropped.
        if (MyApplication.mContext == null) {
            return;
        }
        // SimpleDateFormat is not thread-safe; a new one per call avoids sharing it, and the
        // method lock keeps lines from different threads from interleaving.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            // Opened in append mode and closed after each line, so every call adds exactly one
            // whole line to the end of the file.
            FileWriter writer = new FileWriter(new File(MyApplication.mContext.getFilesDir(), "log.txt"), true);
            writer.write(time + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Opens the system location settings. */
    public static void setGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hides the soft keyboard. */
    public static void setKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window. A detached view has no token, and then nothing is
        // hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the package installer for the apk at path. */
    public static void install(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK for the same reason as in setGPS: callers may pass a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
