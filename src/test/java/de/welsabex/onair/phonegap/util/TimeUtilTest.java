/*
 * Checks TimeUtil.daysDiff across a year end, forward and backward, and over a leap year.
 */
package de.welsabex.onair.phonegap.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeUtilTest {

    /** "Gestern" on the first of January needs -1 for the last day of the year before. */
    @Test
    public void dayDifferenceCrossesYearsInBothDirections() {
        Calendar newYearsEve = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 20, 15);
        Calendar newYearsDay = new GregorianCalendar(2027, Calendar.JANUARY, 1, 20, 15);
        // Both times are 20:15, so the two calendars are exactly one day apart.
        assertEquals(1, TimeUtil.INSTANCE.daysDiff(newYearsEve, newYearsDay));
        assertEquals(-1, TimeUtil.INSTANCE.daysDiff(newYearsDay, newYearsEve));
        // 31 Dec 2027 to 31 Dec 2028 covers 29 Feb 2028, so 366 days, then 365 more to 31 Dec
        // 2029.
        assertEquals(366 + 365, TimeUtil.INSTANCE.daysDiff(new GregorianCalendar(2027, Calendar.DECEMBER, 31), new GregorianCalendar(2029, Calendar.DECEMBER, 31)));
    }
}
