/*
 * Sends each log line to logcat and then to every writer added to a named Logger. getLogger keeps
 * one instance per name in a concurrent map, so all callers of a name share its writers. The
 * static shortcuts all go through print, which uses the logger named "PM" and puts "PM" as the tag
 * when none is given. Writers must be added to that logger for the static calls to reach them.
 */
package com.pelnemex.common.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's logging facade: every line goes to android.util.Log and to the writers added to the
 * named logger. The static methods log through the logger named "PM".
 */
public class Logger {
    private static final String DEFAULT_NAME = "PM";
    /**
     * Entries are only ever added, never removed, so a logger and its writers live as long as the
     * process.
     */
    private static final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    /** A destination for log lines besides logcat, such as a file. */
    public interface LogWriter {
        void write(int priority, String tag, String message, Throwable tr);
    }

    private final String name;
    /**
     * Copy-on-write, so println loops over a snapshot and a writer added during a log call does
     * not raise ConcurrentModificationException.
     */
    private final List<LogWriter> writers = new CopyOnWriteArrayList<>();

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        // A null name makes ConcurrentHashMap throw NullPointerException.
        Logger logger = loggers.get(name);
        if (logger == null) {
            // When two threads race, each may build a Logger, but only the first is stored and
            // both read back that one.
            loggers.putIfAbsent(name, new Logger(name));
            logger = loggers.get(name);
        }
        return logger;
    }

    public Logger addWriter(LogWriter writer) {
        writers.add(writer);
        return this;
    }

    public void println(int priority, String tag, String message, Throwable tr) {
        // Only logcat gets the joined text, for example "x" plus the trace as "x\n<trace>";
        // writers receive the original message, which may be null, and the throwable separately.
        String text = message == null ? "null" : message;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
        for (LogWriter writer : writers) {
            writer.write(priority, tag, message, tr);
        }
    }

    private static void print(int priority, String tag, String message, Throwable tr) {
        // A null tag becomes "PM", so debug("hi") logs under the tag "PM".
        getLogger(DEFAULT_NAME).println(priority, tag == null ? DEFAULT_NAME : tag, message, tr);
    }

    /**
     * Some names share a level: d and debug give DEBUG, log gives INFO like info, and e, error,
     * logError, exception and logException give ERROR.
     */
    public static void d(String msg) { print(Log.DEBUG, null, msg, null); }

    public static void debug(String msg) { print(Log.DEBUG, null, msg, null); }

    public static void debug(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }

    public static void debugFormat(String format, Object... args) {
        // Locale.US keeps the output the same on every device, so "%.1f" of 1.5 gives "1.5", not
        // "1,5". A bad format throws before anything is logged.
        print(Log.DEBUG, null, String.format(Locale.US, format, args), null);
    }

    public static void info(String msg) { print(Log.INFO, null, msg, null); }

    public static void info(String tag, String msg) { print(Log.INFO, tag, msg, null); }

    public static void log(String msg) { print(Log.INFO, null, msg, null); }

    public static void log(String tag, String msg) { print(Log.INFO, tag, msg, null); }

    public static void warn(String msg) { print(Log.WARN, null, msg, null); }

    public static void warn(String tag, String msg) { print(Log.WARN, tag, msg, null); }

    public static void e(String msg) { print(Log.ERROR, null, msg, null); }

    public static void e(Throwable tr, String msg) { print(Log.ERROR, null, msg, tr); }

    public static void error(String msg) { print(Log.ERROR, null, msg, null); }

    public static void error(String tag, String msg) { print(Log.ERROR, tag, msg, null); }

    public static void error(Throwable tr, String msg) { print(Log.ERROR, null, msg, tr); }

    public static void logError(String msg) { print(Log.ERROR, null, msg, null); }

    public static void exception(Throwable tr, String msg) { print(Log.ERROR, null, msg, tr); }

    public static void logException(Throwable tr, String msg) { print(Log.ERROR, null, msg, tr); }
}
