/*
 * Checks DateFormatter in three ways. Formatted text parses back to the same millisecond value and
 * equals the text for the same instant given in seconds. A slash-separated date raises
 * ParseException. Durations show an hour field only from one hour on.
 */
package com.pelnemex.common.date;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.ParseException;

public class DateFormatterTest {

    @Test
    public void aDateSentToThePcParsesBackToTheSameSecond() throws Exception {
        long millis = 1700000000000L;
        String text = DateFormatter.formatDate(millis);
        assertEquals(millis, DateFormatter.parseDate(text));
        assertEquals(text, DateFormatter.formatSeconds(millis / 1000));
    }

    @Test(expected = ParseException.class)
    public void aDateInAnotherFormatIsRefused() throws Exception {
        DateFormatter.parseDate("16/12/2026");
    }

    @Test
    public void durationsShowHoursOnlyFromOneHourOn() {
        assertEquals("0:59", DateFormatter.formatDuration(59_999));
        assertEquals("1:05", DateFormatter.formatDuration(65_000));
        // 3,725,000 ms is 1 h 2 min 5 s, so "1:02:05"; 59,999 ms is cut down to 59 seconds, not
        // rounded.
        assertEquals("1:02:05", DateFormatter.formatDuration(3_725_000));
    }
}
