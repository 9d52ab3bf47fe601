package com.belmera.afterdrivingdriver.application;

import android.content.Context;

import com.belmera.afterdrivingdriver.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception's stack trace to the app's log, then hands it on to the
 * previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    /**
     * Synchronized so two threads never create two instances.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) { // a second init must not chain to itself
            // The previous handler is kept so the crash still reaches it after being logged.
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        // The whole trace goes into one string, so it is written with a single call.
        ex.printStackTrace(new PrintWriter(sw));
        Utils.fwrite("crash in " + thread.getName() + ": " + sw);
        // With no previous handler, nothing else happens after the log line.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
