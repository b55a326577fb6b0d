/*
 * Checks that CrashHandler.init installs a default uncaught-exception handler. That handler writes
 * the crash to the given log file and then passes the same exception on to the handler that was
 * the default before init. The test installs a recording handler first and calls the new default
 * handler directly on the current thread. Afterwards it restores the handler that was in place
 * when the test object was built.
 */
package com.pelnemex.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Captured when the test object is built, before the test changes the default. Without the
     * restore, later tests would run with the crash handler installed.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void aCrashIsWrittenToTheLogAndHandedToThePreviousHandler() throws Exception {
        final Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed[0] = e;
            }
        });
        File log = new File(Files.createTempDirectory("crash").toFile(), "crash_log.txt");
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), log.getAbsolutePath());

        RuntimeException crash = new RuntimeException("crash here");
        // Calling the handler directly keeps the thread alive, and the stack trace recorded here
        // includes this test's own frame.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log entry opens with a "==== " line, followed by the exception text and its stack
        // trace.
        assertTrue(text.startsWith("==== "));
        assertTrue(text.contains("java.lang.RuntimeException: crash here"));
        assertTrue(text.contains("at com.pelnemex.crash.CrashHandlerTest"));
        assertSame(crash, handed[0]);
    }
}
