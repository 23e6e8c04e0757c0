/*
 * Holds an optional calendar date and an optional time of day as five ints, each -1 until set, so
 * a value can carry a date, a time, both or neither. hasDate and hasTime need all of their fields
 * set, and asDate builds a Date from the parts that are present on top of the current moment.
 * Parceling writes and reads the five ints in one fixed order.
 */
package com.belvoto.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TimeDate() : Parcelable {
    var year = -1
        private set
    var month = -1
        private set
    var day = -1
        private set
    var hourOfDay = -1
        private set
    var minute = -1
        private set

    /**
     * Null when neither part is set; otherwise missing parts and the seconds and milliseconds come
     * from now, e.g. time 14:30 alone gives today at 14:30.
     */
    val asDate: Date?
        get() {
            var calendar: Calendar? = null
            if (hasDate()) {
                calendar = GregorianCalendar.getInstance()
                calendar!!.set(Calendar.YEAR, year)
                // month goes straight into Calendar.MONTH, so it counts from 0 for January.
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DATE, day)
            }
            if (hasTime()) {
                if (calendar == null) {
                    calendar = GregorianCalendar.getInstance()
                }
                calendar!!.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
            }
            return calendar?.time
        }

    /**
     * Must read in the same order writeToParcel writes: year, month, day, hour, minute.
     */
    constructor(parcel: Parcel) : this() {
        year = parcel.readInt()
        month = parcel.readInt()
        day = parcel.readInt()
        hourOfDay = parcel.readInt()
        minute = parcel.readInt()
    }

    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    /**
     * Copies only the date from td and leaves this time as it is; a td without a date clears it.
     */
    fun setDate(td: TimeDate) {
        this.year = td.year
        this.month = td.month
        this.day = td.day
    }

    fun setTime(hourOfDay: Int, minute: Int) {
        this.hourOfDay = hourOfDay
        this.minute = minute
    }

    fun setTime(td: TimeDate) {
        this.hourOfDay = td.hourOfDay
        this.minute = td.minute
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(day)
        dest.writeInt(hourOfDay)
        dest.writeInt(minute)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isDateAndTimeNull(): Boolean {
        return !hasDate() && !hasTime()
    }

    fun hasDate(): Boolean {
        // A partly set date, such as a year and month with day -1, counts as no date.
        return year != -1 && month != -1 && day != -1
    }

    fun hasTime(): Boolean {
        return hourOfDay != -1 && minute != -1
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TimeDate> = object : Parcelable.Creator<TimeDate> {
            override fun createFromParcel(`in`: Parcel): TimeDate {
                return TimeDate(`in`)
            }

            override fun newArray(size: Int): Array<TimeDate?> {
                return arrayOfNulls(size)
            }
        }

        fun newDate(year: Int, month: Int, day: Int): TimeDate {
            val date = TimeDate()
            date.year = year
            date.month = month
            date.day = day
            return date
        }

        fun newTime(hourOfDay: Int, minute: Int): TimeDate {
            val date = TimeDate()
            date.hourOfDay = hourOfDay
            date.minute = minute
            return date
        }
    }
}
