/*
 * Checks the date, time and decimal formats from Formatters and the arithmetic of Speed on plain
 * JVM values, with no Android runtime.
 */
package com.hikvision.at.util;

import static org.junit.Assert.assertEquals;

import com.hikvision.measure.Length;
import com.hikvision.measure.Speed;
import com.hikvision.time.Duration;
import com.hikvision.time.LocalDateTime;
import com.hikvision.util.function.Function;

import org.junit.Test;

import java.math.BigDecimal;

/** The formatters and measures screens show dates, times, distances and speeds with. */
public class FormattersTest {

    @Test
    public void formatsDateTimesDecimalsAndSpeeds() {
        // A leap day two seconds before midnight, so adding two seconds rolls over both day and
        // month: February 29, 23:59:58 plus 2 s gives 03/01 00:00.
        LocalDateTime leapNight = LocalDateTime.of(2024, 2, 29, 23, 59, 58);
        assertEquals("2024-02-29 23:59:58", Formatters.timeAsUsual().format(leapNight).asString());
        assertEquals("2024-02-29", Formatters.timeAsIsoDate().format(leapNight).asString());
        assertEquals("23:59:58", Formatters.timeAsIsoTime().format(leapNight).asString());
        assertEquals("03/01 00:00", Formatters.timeOfPattern("MM/dd HH:mm")
                .format(leapNight.plus(Duration.ofSeconds(2))).asString());

        Function<Length, BigDecimal> kilometers = Length::toKilometers;
        // 1235 m is 1.235 km, which the pattern 0.00 shows as 1.24.
        assertEquals("1.24", Formatters.decimalOfPattern("0.00", kilometers)
                .format(Length.ofMeters(1235)).asString());

        // 90 km in one hour must read back as exactly 90 km/h; compareTo ignores BigDecimal scale,
        // which equals would not.
        Speed speed = Speed.calculate(Length.ofKilometers(90), Duration.ofHours(1));
        assertEquals(0, new BigDecimal("90").compareTo(speed.toKilometerPerHour()));
        // 1500 m in one minute is 90,000 m an hour, so equals must hold between speeds built from
        // different lengths and durations at the same rate.
        assertEquals(speed, Speed.calculate(Length.ofMeters(1500), Duration.ofMinutes(1)));
    }

    @Test
    public void speedPerHourKeepsShortLengths() {
        // 1 km and 5 m an hour: km/h from m/s kept to two decimals gave 1.008 and 0
        assertEquals(new BigDecimal("1.000"), Speed.ofPerHour(Length.ONE_KILOMETER).toKmPerHour());
        assertEquals(new BigDecimal("0.005"), Speed.ofPerHour(Length.ofMeters(5)).toKmPerHour());
    }
}
