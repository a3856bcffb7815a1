package com.zenrira.collectinfo.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {

    /** The date-time picker is preselected from these fields: 15:05 gives hour 15, not 3. */
    @Test
    public void yearToMinuteGivesTheHourOfTheDay() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, 9, 15, 5);
        assertArrayEquals(new int[]{2024, 3, 9, 15, 5}, DateUtil.getYMDHM(cal.getTime()));
    }
}
