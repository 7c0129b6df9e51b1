/*
 * Checks two badge helpers in BadgesUtil's companion: which earned badge is picked to pop up, and
 * how a multiplier's expiry timestamp is judged and counted in days. The expiry test switches both
 * the JVM default TimeZone and Joda's default zone to Toronto. The fields, captured when the test
 * instance is built, let the @After step put both zones back so later tests see the originals.
 * Timestamps are built as UTC strings relative to Instant.now(), so the results don't depend on
 * the calendar date the test runs on.
 */
package com.galtavik.paction.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtavik.paction.dataModel.BadgeModel;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgesUtilTest {

    /**
     * Read at construction, before any test changes the default, which is why restoreZone can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void latestUnreadEarnedBadgeIsTheOneThatPopsUp() {
        // The read badge has the newest earn date, so picking it would mean the read flag was
        // ignored; the expired one is dated later than "latest" too, so only its status keeps it
        // out.
        BadgeModel newestButRead = badge("read", "earned", true, "2021-03-05T10:00:00.000Z");
        BadgeModel older = badge("older", "earned", false, "2021-03-01T09:00:00.000Z");
        BadgeModel latest = badge("latest", "earned", false, "2021-03-03T08:00:00.000Z");
        BadgeModel unearned = badge("unearned", "unearned", false, "");
        BadgeModel expired = badge("expired", "expired", false, "2021-03-04T08:00:00.000Z");

        assertEquals("latest", BadgesUtil.Companion.getLatestEarnedBadge(
                Arrays.asList(newestButRead, older, unearned, latest, expired)).getId());
        // With no unread earned badge left, the helper gives null.
        assertNull(BadgesUtil.Companion.getLatestEarnedBadge(Arrays.asList(newestButRead, unearned, expired)));
    }

    @Test
    public void levelMultiplierLastsUntilItsExpiryWhateverTheDeviceZone() {
        // A zone hours behind UTC means that reading the "Z" strings as local time would shift
        // expiry by hours, which the one- and two-hour cases below would catch.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Toronto"));

        assertTrue(BadgesUtil.Companion.isExpired(null));
        assertTrue(BadgesUtil.Companion.isExpired(""));
        assertTrue(BadgesUtil.Companion.isExpired(fromNow(Duration.ofHours(-1))));
        assertFalse(BadgesUtil.Companion.isExpired(fromNow(Duration.ofHours(2))));
        // Two hours left counts as 1 day and five days less an hour as 5, so a part day counts as
        // a whole one.
        assertEquals(1, BadgesUtil.Companion.daysToExpire(fromNow(Duration.ofHours(2))));
        assertEquals(5, BadgesUtil.Companion.daysToExpire(fromNow(Duration.ofDays(5).minusHours(1))));
    }

    /**
     * Formats now plus the offset in UTC with a literal trailing Z, the form the expiry helpers
     * are given.
     */
    private static String fromNow(Duration duration) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(duration));
    }

    /**
     * Badges differ only in id, status, read flag and earn date; every other constructor argument
     * is the same for all of them.
     */
    private static BadgeModel badge(String id, String status, boolean read, String earnDate) {
        return new BadgeModel(id, "app_open", status, read, "Daily Visitor", null, "", 1, null, earnDate, "", 1,
                "", 0, 0, "", "");
    }
}
