/*
 * Checks that BackgroundExecutor.getPool hands out pools by name. Twenty tasks queued to one name
 * run in submission order on one thread whose name starts with that pool name. A task for a
 * different name runs on another thread. A latch of 21, one count per task, lets the test wait up
 * to five seconds for all tasks before it reads the shared lists.
 */
package com.pelnemex.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutorTest {

    @Test
    public void tasksOfOneNamedPoolRunInOrderOnOneThreadAndOtherNamesOnAnother() throws Exception {
        // Synchronized because the tasks add to these lists from pool threads.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(21);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            BackgroundExecutor.getPool("SmsContentObserver2").execute(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    threads.add(Thread.currentThread().getName());
                    done.countDown();
                }
            });
        }
        // A one-element array lets the anonymous class store a result that the test reads once the
        // latch has opened.
        final String[] other = new String[1];
        BackgroundExecutor.getPool("channel").execute(new Runnable() {
            @Override
            public void run() {
                other[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));

        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
            // Each task saw the same thread as the first, so the pool ran all twenty on one
            // thread, and the order check shows they never overlapped out of order.
            assertEquals(threads.get(0), threads.get(i));
        }
        assertTrue(threads.get(0).startsWith("SmsContentObserver2"));
        assertNotEquals(threads.get(0), other[0]);
    }
}
