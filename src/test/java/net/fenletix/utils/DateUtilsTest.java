/*
 * Checks DateUtils' conversions between dates, calendars and strings, the split of the time
 * between two dates into days, months and years, moving a calendar to a week day, and how time
 * lengths are shown. Day-first dates are parsed by getGregorianCalendar, wrapped in day().
 */
package net.fenletix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Parses a day-first date such as "5/3/2024", which is 5 March 2024.
     */
    private static GregorianCalendar day(String date) {
        return DateUtils.getGregorianCalendar(date);
    }

    @Test
    public void convertsBetweenTheStringForms() {
        Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 7, 8, 9).getTime();
        assertEquals("05-03-2024", DateUtils.fromDateToString(date));
        assertEquals("2024/03/05 07:08", DateUtils.fromDateToString(date, "yyyy/MM/dd HH:mm"));
        // A java.sql.Date is formatted like any other Date.
        assertEquals("05-03-2024", DateUtils.fromDateToString(new java.sql.Date(date.getTime())));
        assertEquals(date, DateUtils.getFromSharableDate(DateUtils.getSharableDate(date)));
        assertNull(DateUtils.getFromSharableDate("yesterday"));

        // Year-first input with dashes is read too, and the output is padded and day-first.
        assertEquals("05/03/2024", DateUtils.format("2024-3-5"));
        assertEquals("2024.03.05", DateUtils.format("5/3/2024", "yyyy.MM.dd"));
        // Empty input gives empty output instead of an error.
        assertEquals("", DateUtils.format("", "yyyy"));
        // The storage form is yyyyMMdd with no separators.
        assertEquals("20240305", DateUtils.format4DB("5/3/2024"));
        assertEquals("05-03-2024", DateUtils.formatAddLeadingZero("5/3/2024"));
        assertEquals("05/03/2024", DateUtils.getDateString(day("5-3-2024".replace('-', '/'))));
        // The separator can be passed in, here a dot.
        assertEquals("05/03/2024", DateUtils.getDateString(DateUtils.getGregorianCalendar("5.3.2024", ".")));
        assertEquals("05", DateUtils.getMonthDay(day("5/3/2024"), true));
        // 5 March 2024 is a Tuesday.
        assertEquals(String.valueOf(Calendar.TUESDAY), DateUtils.getWeekDay(day("5/3/2024")));

        assertEquals("05", DateUtils.getDayFromDateUS("2024-03-05"));
        assertEquals("03", DateUtils.getMonthFromDateUS("2024-03-05"));
        assertEquals("2024", DateUtils.getYearFromDateUS("2024-03-05"));
        assertEquals("05", DateUtils.getDayFromDate("05/03/2024"));
        assertEquals("03", DateUtils.getMonthFromDate("05/03/2024"));
        assertEquals("2024", DateUtils.getYearFromDate("05/03/2024"));
        // Unpadded hour, minute and second fields come back padded to two digits, and the
        // milliseconds come back as written.
        String dateTime = "2024-03-05 7:8:9.123";
        assertEquals("07", DateUtils.getHoursFromDateTime(dateTime));
        assertEquals("08", DateUtils.getMinutesFromDateTime(dateTime));
        assertEquals("09", DateUtils.getSecondsFromDateTime(dateTime));
        assertEquals("123", DateUtils.getMSecondsFromDateTime(dateTime));

        long time = date.getTime();
        assertEquals(".2024-03-05.07-08-09", DateUtils.getTimeExtension(time));
        // Takes milliseconds as text and returns the time first, then the date.
        assertArrayEquals(new String[]{"07:08:09", "2024-03-05"}, DateUtils.transformDate(String.valueOf(time)));
        assertTrue(DateUtils.getDateAndTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d+"));
    }

    @Test
    public void elapsedCountsDaysMonthsYearsAndOrder() {
        // Result is {days, months, years, 1 if the first date is earlier}. From 5/3/2024 to
        // 20/5/2025 is 1 year, 2 months and 15 days, and swapping the dates keeps the amounts and
        // clears the flag.
        assertArrayEquals(new int[]{15, 2, 1, 1}, DateUtils.elapsed(day("5/3/2024"), day("20/5/2025")));
        assertArrayEquals(new int[]{15, 2, 1, 0}, DateUtils.elapsed(day("20/5/2025"), day("5/3/2024")));
        // 31 Jan to 1 Mar: the day difference of −30 borrows January's 31 days, which gives 1 day
        // and 1 month.
        assertArrayEquals(new int[]{1, 1, 0, 1}, DateUtils.elapsed(day("31/1/2024"), day("1/3/2024")));
        // Months 11 − 12 borrow a year, which gives 11 months and 0 years.
        assertArrayEquals(new int[]{0, 11, 0, 1}, DateUtils.elapsed(day("5/12/2023"), day("5/11/2024")));
        // a day borrow takes the length of the start month
        assertArrayEquals(new int[]{13, 0, 0, 1}, DateUtils.elapsed(day("20/2/2023"), day("5/3/2023")));
    }

    @Test
    public void movesToAWeekDay() {
        GregorianCalendar date = day("5/3/2024");
        // Forward from Tuesday 5 March to Sunday 10 March; true means the date moved.
        assertTrue(DateUtils.move(date, Calendar.SUNDAY, 1));
        assertEquals("10/03/2024", DateUtils.getDateString(date));
        // From the Sunday it now stands on, a move back to Sunday returns false.
        assertFalse(DateUtils.move(date, Calendar.SUNDAY, -1));
        // A calendar target moves the date to that day, here back to 5 March.
        assertTrue(DateUtils.move(date, day("5/3/2024"), -1));
        assertEquals("05/03/2024", DateUtils.getDateString(date));
    }

    @Test
    public void showsMillisecondsAndRemainingTimeByLevel() {
        // Level 1 shows only the fields needed: 3723000 ms is 01:02:03, 123000 ms is 02:03 and
        // 3000 ms is just 03.
        assertEquals("01:02:03", DateUtils.ms2ViewTime(3723000, 1));
        assertEquals("02:03", DateUtils.ms2ViewTime(123000, 1));
        assertEquals("03", DateUtils.ms2ViewTime(3000, 1));
        // Level 2 always shows minutes and level 3 always shows hours.
        assertEquals("00:03", DateUtils.ms2ViewTime(3000, 2));
        assertEquals("00:00:03", DateUtils.ms2ViewTime(3000, 3));
        // false turns off the two-digit padding.
        assertEquals("1:0:3", DateUtils.ms2ViewTime(3603000, 1, false));

        long now = System.currentTimeMillis();
        // At 50 percent the remaining time equals the time already spent: one minute gives "1m 0s"
        // and two hours give "2h 0m 0s".
        assertEquals("1m 0s", DateUtils.getRemainTime(50, new Date(now - 60000)));
        assertEquals("2h 0m 0s", DateUtils.getRemainTime(50, new Date(now - 7200000)));
        // At 100 nothing remains and an empty string comes back, while 0 percent or a missing
        // start date gives null.
        assertEquals("", DateUtils.getRemainTime(100, new Date(now - 60000)));
        assertNull(DateUtils.getRemainTime(0, new Date(now - 60000)));
        assertNull(DateUtils.getRemainTime(50, null));
    }
}
