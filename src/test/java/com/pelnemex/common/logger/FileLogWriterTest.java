/*
 * Checks FileLogWriter through the Logger front end. A writer added to the logger named "PM"
 * receives the static debug, info and error calls, and a writer on another logger receives println
 * calls. The two constructor flags decide whether existing file content is kept and whether each
 * line starts with a date and time down to milliseconds. Each line reads level letter, slash, tag,
 * colon and message, and an error's stack trace follows its line.
 */
package com.pelnemex.common.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnemex.common.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLogWriterTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void staticLoggerCallsReachTheRunningLogOfThePmLogger() throws Exception {
        File log = File.createTempFile("running_log", ".txt");
        Files.write(log.toPath(), "earlier run\n".getBytes(StandardCharsets.UTF_8));
        // Both flags on: the earlier content must stay at the start, and each line gets a
        // timestamp.
        Logger.getLogger("PM").addWriter(new FileLogWriter(log.getAbsolutePath(), true, true));

        Logger.debug("logPath:" + log);
        // The two-argument info takes its first argument as the tag, while debug and error without
        // a tag fall back to the logger name PM.
        Logger.info("ChannelSocketServlet", "onOpen");
        Logger.error(new IllegalStateException("boom"), "start WebService Exception");

        String text = read(log);
        assertTrue(text.startsWith("earlier run\n"));
        assertTrue(text.matches("(?s).*\\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D/PM: logPath:.*"));
        assertTrue(text.contains(" I/ChannelSocketServlet: onOpen\n"));
        assertTrue(text.contains(" E/PM: start WebService Exception\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void withoutAppendTheFileStartsEmptyAndWithoutTimeLinesHaveNoDate() throws Exception {
        File log = File.createTempFile("other_log", ".txt");
        Files.write(log.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        // Both flags off, so the old content is gone and the lines carry no timestamp.
        Logger.getLogger("other").addWriter(new FileLogWriter(log.getAbsolutePath(), false, false));

        Logger.getLogger("other").println(android.util.Log.WARN, "tag", "first", null);
        Logger.getLogger("other").println(android.util.Log.WARN, "tag", "second", null);

        String text = read(log);
        assertFalse(text.contains("old"));
        // The exact match shows that each entry is just "W/tag: message" ending in a newline, with
        // nothing else written.
        assertTrue(text.equals("W/tag: first\nW/tag: second\n"));
    }
}
