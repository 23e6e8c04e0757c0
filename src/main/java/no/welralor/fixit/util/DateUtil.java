/*
 * Formats dates and durations in Norwegian using the app's shared LOCALE and DATE_TZ. Each
 * formatter takes its calendar from getCalendar and one of two lazily built DateFormatSymbols held
 * in static fields. Those symbols swap the locale's month and weekday names for the arrays below.
 * getRelativeDateString counts calendar days rather than elapsed hours and names the gap in words.
 * It appends a time only for today, tomorrow, yesterday and future days.
 */
package no.welralor.fixit.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static no.welralor.fixit.FixITCoreApplication.DATE_TZ;
import static no.welralor.fixit.FixITCoreApplication.LOCALE;

public class DateUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7, so slot 0 is
     * left empty.
     */
    public static String[] dayNamesLong = new String[] { "", "Søndag", "Mandag", "Tirsdag", "Onsdag", "Torsdag", "Fredag", "Lørdag" };
    public static String[] dayNamesShort = new String[] { "", "Søn.", "Man.", "Tir.", "Ons.", "Tor.", "Fre.", "Lør." };

    public static String[] dayNamesShortLowerCase = new String[] { "", "søn.", "man.", "tir.", "ons.", "tor.", "fre.", "lør." };

    /**
     * Indexed by Calendar.MONTH, where JANUARY is 0.
     */
    public static String[] monthNames = new String[] { "Januar", "Februar", "Mars", "April", "Mai", "Juni", "Juli",
            "August", "September", "Oktober", "November", "Desember", "" }; // Need an empty thirteenth month to make DateFormatSymbols work properly

    public static String[] monthNamesShort = new String[] { "Jan.", "Feb.", "Mars", "Apr.", "Mai", "Juni", "Juli",
        "Aug.", "Sep.", "Okt.", "Nov.", "Des.", "" }; // Need an empty thirteenth month to make DateFormatSymbols work properly

    public static String[] monthNamesShortLowerCase = new String[] { "jan.", "feb.", "mars", "apr.", "mai", "juni", "juli",
            "aug.", "sep.", "okt.", "nov.", "des.", "" }; // Need an empty thirteenth month to make DateFormatSymbols work properly

    /**
     * Built on the first call to getDateFormatSymbols and then shared by every formatter from
     * getDateShortFormat.
     */
    public static DateFormatSymbols dfs;

    /**
     * Built on the first call to getDateShortLowerCaseFormatSymbols and shared by both lower-case
     * formatters.
     */
    public static DateFormatSymbols dateShortLowerCaseFormatSymbols;

    public static String getRelativeDateString(Date date) {
        return DateUtil.getRelativeDateString(date, true);
    }

    public static String getRelativeDateString(Date date, boolean appendTime) {
        // The default pattern gives the short lower-case weekday and the time, e.g. a Monday at
        // 14:05 becomes "man. kl 14.05".
        return DateUtil.getRelativeDateString(date, DateUtil.getDateShortLowerCaseFormat("EEE 'kl' HH.mm"), appendTime);
    }

    public static String getRelativeDateString(Date date, SimpleDateFormat dateFormat) {
        return DateUtil.getRelativeDateString(date, dateFormat, true);
    }

    /**
     * A null date gives "". Otherwise the result is a Norwegian phrase for the day gap, e.g. a
     * date two days ahead gives "Om 2 dager, " followed by dateFormat applied to the untruncated
     * date.
     */
    public static String getRelativeDateString(Date date, SimpleDateFormat dateFormat, boolean appendTime) {
        if (null == date)
            return "";
        // gDate holds the current time, truncated to midnight in DATE_TZ. Milliseconds are not
        // cleared, so the gap can be off by under a second, which the rounding below absorbs.
        Calendar gDate = getCalendar();
        gDate.setTime(new Date());
        gDate.set(Calendar.HOUR_OF_DAY, 0);
        gDate.set(Calendar.MINUTE, 0);
        gDate.set(Calendar.SECOND, 0);

        // gTodayDate holds the given date, truncated the same way.
        Calendar gTodayDate = getCalendar();
        gTodayDate.setTime(date);
        gTodayDate.set(Calendar.HOUR_OF_DAY, 0);
        gTodayDate.set(Calendar.MINUTE, 0);
        gTodayDate.set(Calendar.SECOND, 0);

        // Get the total number of days from current date to date
        long t = gTodayDate.getTime().getTime();
        long p = gDate.getTime().getTime();
        float millisecsInDay = 86400000;
        // A fixed 86 400 000 ms day gives e.g. 0.958 or 1.042 across a daylight-saving change;
        // Math.round brings both back to 1.
        float result = ((float) (t - p)) / millisecsInDay;

        String resultDays = "";
        boolean hasTime = false;
        int days = Math.round(result);
        // Only -1, 0 and 1 get named days. The rest fall through to counted phrases.
        if (days == 0) {
            hasTime = true;
            resultDays = "I dag";
        } else if (days == 1) {
            hasTime = true;
            resultDays = "I morgen";
        } else if (days == -1) {
            hasTime = true;
            resultDays = "I går";
        } else if (days <= 0) {
            resultDays = String.format(LOCALE, "%d dager siden",days * -1);
        } else {
            hasTime = true;
            resultDays = String.format(LOCALE, "Om %d dager",days);
        }

        return hasTime && appendTime ? resultDays + ", " + dateFormat.format(date) : resultDays;
    }

    /**
     * Zero gives "". Other values give e.g. 45 → "45min", 120 → "2t", 135 → "2t 15min". Negative
     * values are below 60 and come back as e.g. "-5min".
     */
    public static String formatMinutesAsHours(int minutes) {
        if (minutes == 0) {
            return "";
        }
        if (minutes < 60) {
            return minutes + "min";
        } else {
            int hours = minutes / 60;
            int remainingMinutes = minutes % 60;
            if (remainingMinutes == 0) {
                return hours + "t";
            } else {
                return hours + "t " + remainingMinutes + "min";
            }

        }
    }

    /**
     * Each call returns a new calendar, so callers may change it without affecting others.
     */
    public static Calendar getCalendar() {
        Calendar calendar = new GregorianCalendar(LOCALE);
        calendar.setTimeZone(DATE_TZ);
        return calendar;
    }

    /**
     * Creates the shared symbols only once; later changes to the name arrays do not reach them.
     */
    public static DateFormatSymbols getDateFormatSymbols() {
        if (dfs == null) {
            dfs = new DateFormatSymbols(LOCALE);
            dfs.setShortMonths(DateUtil.monthNamesShort);
            dfs.setShortWeekdays(DateUtil.dayNamesShort);
            dfs.setMonths(DateUtil.monthNames);
            dfs.setWeekdays(DateUtil.dayNamesLong);
        }
        return dfs;
    }

    public static String getDateShort(String pattern, Date d) {
        return getDateShortFormat(pattern).format(d);
    }

    /**
     * Unlike the lower-case variants, this also installs a calendar from getCalendar before
     * applying the symbols and time zone.
     */
    public static SimpleDateFormat getDateShortFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
        dateFormat.setCalendar(getCalendar());
        dateFormat.setDateFormatSymbols(DateUtil.getDateFormatSymbols());
        dateFormat.setTimeZone(DATE_TZ);
        return dateFormat;
    }

    public static String getDateShortLowerCase(String pattern, Date d) {
        return getDateShortLowerCaseFormat(pattern).format(d);
    }

    /**
     * Short weekday and month fields (EEE, MMM) come out lower-case, while the full names (EEEE,
     * MMMM) stay capitalised.
     */
    public static SimpleDateFormat getDateShortLowerCaseFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
        dateFormat.setDateFormatSymbols(DateUtil.getDateShortLowerCaseFormatSymbols());
        dateFormat.setTimeZone(DATE_TZ);
        return dateFormat;
    }

    /**
     * The setup matches getDateShortLowerCaseFormat, so both return equivalent formatters for the
     * same pattern.
     */
    public static SimpleDateFormat getDateNormalLowerCaseFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
        dateFormat.setDateFormatSymbols(DateUtil.getDateShortLowerCaseFormatSymbols());
        dateFormat.setTimeZone(DATE_TZ);
        return dateFormat;
    }

    public static DateFormatSymbols getDateShortLowerCaseFormatSymbols() {
        if (dateShortLowerCaseFormatSymbols == null) {
            dateShortLowerCaseFormatSymbols = new DateFormatSymbols(LOCALE);
            dateShortLowerCaseFormatSymbols.setMonths(DateUtil.monthNames);
            dateShortLowerCaseFormatSymbols.setWeekdays(DateUtil.dayNamesLong);
            dateShortLowerCaseFormatSymbols.setShortWeekdays(DateUtil.dayNamesShortLowerCase);
            dateShortLowerCaseFormatSymbols.setShortMonths(DateUtil.monthNamesShortLowerCase);
        }
        return dateShortLowerCaseFormatSymbols;
    }

    /**
     * Maps a Monday-first day number to Calendar constants, e.g. 1 → MONDAY and 7 → SUNDAY; any
     * other value gives -1.
     */
    public static int getDayOfWeekFromDayNumber(int day) {
        switch (day) {
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;
            case 7:
                return Calendar.SUNDAY;
        }
        return -1;
    }
}
