/*
 * Installs itself as the process-wide uncaught-exception handler and adds each crash to a file.
 * The file line gives the time, the package, the device, the Android version and the thread name,
 * followed by the stack trace. After that, the crash goes on to the handler that was installed
 * before. init must run before a crash; otherwise the write fails and only logcat records it.
 */
package com.pelnemex.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception, with the time and the device, to the crash log file, then hands it
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String logPath;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, String logPath) {
        this.context = context;
        this.logPath = logPath;
        // This guard stops a second init from saving this handler as its own earlier handler,
        // which would make it call itself without end. A second init only changes the context and
        // the path.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first because the earlier handler, on Android usually the one that
        // ends the process, may never return.
        writeLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    void writeLog(Thread thread, Throwable ex) {
        // Opened in append mode, so each crash adds a block that starts with "====".
        // try-with-resources closes the file, and so flushes it.
        try (PrintWriter out = new PrintWriter(new FileWriter(logPath, true))) {
            out.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " " + context.getPackageName() + " on " + Build.MANUFACTURER + " " + Build.MODEL
                    + " (Android " + Build.VERSION.RELEASE + "), thread " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            // This also catches the NullPointerException thrown when init never set the context or
            // the path.
            Log.e("CrashHandler", "write crash log fail", e);
        }
    }
}
