package com.zenrira.collectinfo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtilTest {

    /** The date-time picker is preselected from these fields: 15:05 gives hour 15, not 3. */
    @Test
    public void yearToMinuteGivesTheHourOfTheDay() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, 9, 15, 5);
        assertArrayEquals(new int[]{2024, 3, 9, 15, 5}, DateUtil.getYMDHM(cal.getTime()));
    }

    /** A Beijing-time 15:05 is 07:05 in UTC, to the minute. */
    @Test
    public void localTimeIsGivenInUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("2024-03-09T07:05:00.000Z", DateUtil.getUTC("2024-03-09 15:05"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
