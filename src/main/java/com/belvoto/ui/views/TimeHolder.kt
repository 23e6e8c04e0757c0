/*
 * Static date and time helpers in a companion object that turn dates, calendars and separate year,
 * month, day, hour and minute values into display or ISO-style strings. Each call builds its own
 * Calendar and SimpleDateFormat, so no formatter is shared between callers or threads. Formatting
 * uses the default locale and time zone, except getClientTime, which formats in UTC. Month
 * arguments follow Calendar's zero-based numbering.
 */
package com.belvoto.ui.views

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

abstract class TimeHolder {

    companion object {

        /**
         * The trailing Z is a quoted literal rather than a zone field, so it is only accurate when
         * the formatter is set to UTC, as getClientTime does.
         */
        val ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        val ISO_8601_ONLY_TIME = "HH:mm"

        /**
         * Despite the name, this is a full year-month-day pattern.
         */
        val ISO_8601_ONLY_YEAR = "yyyy-MM-dd"

        /**
         * The moment of the call, which getCalendarInstance() and getClientTime() report.
         */
        val now: Date get() = Date()

        /**
         * Builds a calendar in the default locale and time zone, set to the moment of the call.
         */
        fun getCalendarInstance(): Calendar {
            val instance = GregorianCalendar.getInstance(Locale.getDefault())
            instance.time = now
            return instance
        }

        /**
         * A new formatter is returned on each call, so callers may change it without affecting
         * others.
         */
        fun getSimpleDateFormat(): SimpleDateFormat {
            return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        }

        /**
         * A local time of 12:00:00.000 in a UTC+2 zone comes out as ...T10:00:00.000Z.
         */
        fun getClientTime(): String {
            val dateFormat = SimpleDateFormat(ISO_8601, Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(now)
        }

        /**
         * The argument is milliseconds since the epoch.
         */
        fun getCalendarInstance(time: Long): Calendar {
            val instance = GregorianCalendar.getInstance(Locale.getDefault())
            instance.timeInMillis = time
            return instance
        }

        fun getCalendarInstance(date: Date): Calendar {
            val instance = GregorianCalendar.getInstance(Locale.getDefault())
            instance.time = date
            return instance
        }

        /**
         * A null date gives an empty string; for example, 5 January 2020 gives "05.01.2020".
         */
        fun formatDateShort(date: Date?): String {
            val namesOfDaysAndMonths = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            return if (date == null) "" else namesOfDaysAndMonths.format(date)
        }

        fun formatDate(date: Date): String {
            return getSimpleDateFormat().format(date)
        }

        /**
         * Null in gives null out; the calendar's moment is formatted in the default time zone.
         */
        fun toIsoBirthDateFromStr(calendar: Calendar?): String? {
            if (calendar == null) {
                return null
            }
            val dateFormat = SimpleDateFormat(ISO_8601_ONLY_YEAR, Locale.getDefault())
            return dateFormat.format(calendar.time)
        }

        /**
         * The calendar is lenient: (2020, 0, 5) gives "2020-01-05", but (2021, 1, 31) rolls over
         * to "2021-03-03".
         */
        fun toIsoStringOnlyYear(year: Int, month: Int, day: Int): String {
            val dateFormat = SimpleDateFormat(ISO_8601_ONLY_YEAR, Locale.getDefault())
            val calendar = GregorianCalendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            return dateFormat.format(calendar.time)
        }

        /**
         * The date part is today's, but only hours and minutes are printed: (9, 5) gives "09:05".
         */
        fun toIsoStringOnlyTime(hourOfDay: Int, minute: Int): String {
            val dateFormat = SimpleDateFormat(ISO_8601_ONLY_TIME, Locale.getDefault())
            val calendar = GregorianCalendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            return dateFormat.format(calendar.time)
        }

        /**
         * The literal 'kl' is printed as is: (2020, 0, 5, 9, 5) gives "05.01.2020 kl 09:05";
         * seconds are carried over from the current moment but not shown.
         */
        fun toIsoStringDateTime(year: Int, month: Int, day: Int, hourOfDay: Int, minute: Int): String {
            val dateFormat = SimpleDateFormat("dd.MM.yyyy 'kl' HH:mm", Locale.getDefault())
            val calendar = GregorianCalendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            return dateFormat.format(calendar.time)
        }

    }
}
