/*
 * Checks the string and time helpers of YoukuUtil and PlayHistory against fixed inputs: clock
 * times, grouped counts, null-like strings, exact membership, filling nulls, session-tagged URLs,
 * URL encoding and stream reading. The URL test depends on shared state: initSessionID must run
 * before getFinalUrl, and a later call replaces the session for every URL that follows.
 */
package com.youku.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.youku.lib.data.PlayHistory;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class YoukuUtilTest {

    @Test
    public void formatsSecondsAndMillisecondsAsClockTime() {
        assertEquals("00:00", YoukuUtil.formatTime(0));
        // Negative seconds clamp to 00:00. 605 s is 10 min 5 s, and 3601 s needs an hour field, so
        // it gives 01:00:01.
        assertEquals("00:00", YoukuUtil.formatTime(-5));
        assertEquals("10:05", YoukuUtil.formatTime(605));
        assertEquals("01:00:01", YoukuUtil.formatTime(3601));
        // 2700999 ms is 2700 s plus 999 ms; the spare milliseconds are dropped, giving 45:00.
        // PlayHistory's own formatter shows 7500 s, which is 2 h 5 min, as 02:05:00.
        assertEquals("45:00", YoukuUtil.formatDurationMillisecond(2700999));
        assertEquals("02:05:00", PlayHistory.formatTime(7500));
    }

    @Test
    public void countsAreGroupedWithAUnitAndOtherTextIsKept() {
        String count = YoukuUtil.fromatNumber(1234567L);
        // The last character is a unit the test leaves open, so only the grouped digits before it
        // are compared. The string overload must match the number overload, and text that is not a
        // number comes back unchanged.
        assertEquals("1,234,567", count.substring(0, count.length() - 1));
        assertEquals(count, YoukuUtil.fromatNumber("1234567"));
        assertEquals("---", YoukuUtil.fromatNumber("---"));
    }

    @Test
    public void nullLikeStringsAreNotValid() {
        assertTrue(YoukuUtil.isNull(null));
        // Whitespace and the word null both count as null, and isStringValid also rejects NULL in
        // capitals.
        assertTrue(YoukuUtil.isNull(" "));
        assertTrue(YoukuUtil.isNull("null"));
        assertTrue(YoukuUtil.isStringValid("4"));
        assertFalse(YoukuUtil.isStringValid("NULL"));
    }

    @Test
    public void containsMeansEqualToAnItem() {
        String[] ssp = {"detail", "playHistory"};
        assertTrue(YoukuUtil.isContains("detail", ssp));
        // Membership means equality: play is only a prefix of playHistory, and a null array gives
        // false.
        assertFalse(YoukuUtil.isContains("play", ssp));
        assertFalse(YoukuUtil.isContains("detail", null));
    }

    @Test
    public void normalizingTurnsNullsIntoEmptyStrings() {
        assertEquals("", YoukuUtil.normalizeString(null));
        PlayHistory history = new PlayHistory("v1", null, "t", null, null);
        // The same object comes back with its null strings set to empty ones, while the null play
        // time stays null.
        assertSame(history, YoukuUtil.normalizePlayHistory(history));
        assertEquals("", history.accountLocally);
        assertEquals("", history.getShowid());
        assertEquals("v1", history.getVideoid());
        assertNull(history.getPlaytime());
    }

    @Test
    public void segmentUrlsCarryTheSessionOfTheirRequest() {
        YoukuUtil.initSessionID("v1", "guid");
        String first = YoukuUtil.getFinalUrl("http://h/a.m3u8");
        String second = YoukuUtil.getFinalUrl("http://h/b.m3u8?x=1");
        // The session is everything after ?psid=, which is six characters. A URL that already has
        // a query gets the same session after & instead.
        String session = first.substring(first.indexOf("?psid=") + 6);
        assertTrue(first.startsWith("http://h/a.m3u8?psid="));
        assertEquals("http://h/b.m3u8?x=1&psid=" + session, second);
        YoukuUtil.initSessionID("v1", "guid2");
        assertNotEquals(first, YoukuUtil.getFinalUrl("http://h/a.m3u8"));
        assertEquals("", YoukuUtil.getFinalUrl(""));
    }

    @Test
    public void encodesAndReadsUtf8() {
        assertEquals("", YoukuUtil.URLEncoder(null));
        assertEquals("a+b%26%E4%B8%AD", YoukuUtil.URLEncoder("a b&中"));
        assertEquals("{\"中\":1}", YoukuUtil.convertStreamToString(
                new ByteArrayInputStream("{\"中\":1}".getBytes(java.nio.charset.Charset.forName("UTF-8")))));
        assertEquals("1001", YoukuUtil.getUIDNumber("U1001"));
    }
}
