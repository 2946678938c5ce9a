/*
 * Checks the date-time types: buckets built from a start or an end plus a duration, duration
 * comparison and conversion through seconds as BigDecimal, and millisecond epoch conversion.
 */
package com.hikvision.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.hikvision.math.BigDecimals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** The date-time arithmetic that media, travels and timeouts rest on. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class TimeArithmeticTest {

    @Test
    public void bucketsAndDurationsAddUp() {
        // Starts 30 minutes before midnight on the last day of the year, so a 45-minute bucket
        // ends at 00:15 the next year.
        LocalDateTime start = LocalDateTime.of(2023, 12, 31, 23, 30, 0);
        TimeBucket after = TimeBucket.after(start, Duration.ofMinutes(45));
        assertEquals(LocalDateTime.of(2024, 1, 1, 0, 15, 0), after.getEnd());
        // Building a bucket backwards from its own end must give an equal bucket.
        assertEquals(after, TimeBucket.before(after.getEnd(), Duration.ofMinutes(45)));
        // 45 minutes is 45 × 60 = 2700 seconds.
        assertEquals(Duration.ofSeconds(2700), TimeBucket.between(start, after.getEnd()).getDuration());
        try {
            TimeBucket.between(after.getEnd(), start);
            fail("an end before the start is no bucket");
        } catch (DateTimeException expected) {
        }

        assertTrue(Duration.ofHours(1).compareTo(Duration.ofMinutes(59)) > 0);
        // 90 seconds goes into a Duration and back out to a Long through its BigDecimal seconds.
        assertEquals(Long.valueOf(90), Duration.toAsSeconds().andThen(BigDecimals.toAsLong())
                .apply(Duration.toValueOfSeconds().apply(90L)));
        // compareTo rather than equals, because BigDecimal.equals would also compare scale.
        assertEquals(0, new BigDecimal("1.5").compareTo(Duration.ofMillis(1500).toSeconds()));
    }

    @Test
    public void millisSinceEpochRoundTripAndBadPatternsThrow() {
        long millis = 1_700_000_000_123L;
        LocalDateTime dateTime = LocalDateTime.toValueOfMillisSinceEpoch().apply(millis);
        assertEquals(Long.valueOf(millis), Times.toAsMillisSinceEpoch().apply(dateTime));
        // A null date-time maps to null, not to an exception.
        assertEquals(null, Times.toAsMillisSinceEpoch().apply(null));
        try {
            // The opening brace is never closed, so building the formatter must throw
            // DateTimeException.
            DateTimeFormatter.ofPattern("yyyy-MM-dd {");
            fail("an unclosed pattern is refused");
        } catch (DateTimeException expected) {
        }
    }
}
