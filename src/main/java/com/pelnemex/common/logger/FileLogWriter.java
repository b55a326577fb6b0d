package com.pelnemex.common.logger;

import android.util.Log;

import com.pelnemex.common.log.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the lines of a Logger to a text file, one line per call.
 */
public class FileLogWriter implements Logger.LogWriter {
    private static final String LEVELS = "??VDIWEA";
    private final String path;
    private final boolean append;
    private final boolean withTime;
    private Writer writer;

    /**
     * @param append   keep what the file holds (false empties it on the first line)
     * @param withTime start each line with the date and time
     */
    public FileLogWriter(String path, boolean append, boolean withTime) {
        this.path = path;
        this.append = append;
        this.withTime = withTime;
    }

    @Override
    public synchronized void write(int priority, String tag, String message, Throwable tr) {
        StringBuilder line = new StringBuilder();
        if (withTime) {
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ');
        }
        line.append(priority >= 0 && priority < LEVELS.length() ? LEVELS.charAt(priority) : '?')
                .append('/').append(tag).append(": ").append(message).append('\n');
        if (tr != null) {
            line.append(Log.getStackTraceString(tr)).append('\n');
        }
        try {
            if (writer == null) {
                writer = new FileWriter(path, append);
            }
            writer.write(line.toString());
            writer.flush();
        } catch (IOException e) {
            Log.w("FileLogWriter", "write " + path + " fail: " + e.getMessage());
        }
    }
}
