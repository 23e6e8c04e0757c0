/*
 * Holds a site's working window on one date as a half-open range of time-slot columns, and answers
 * range checks against it.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.LocalDate

class WorkTime(
        @SerializedName("Site") var site: String?,
        @SerializedName("DateString") var dateString: LocalDate?,
        @SerializedName("TimeSlotFrom") var timeSlotFrom: Int = 0,
        @SerializedName("TimeSlotTo") var timeSlotTo: Int = 90
) : Serializable {
    fun isAvailableAtTimeColumnIndex(columnIndex: Int): Boolean {
        // The end bound is exclusive: with defaults 0..90, columns 0 to 89 count.
        return columnIndex in timeSlotFrom until timeSlotTo
    }

    fun hasWorkTime(): Boolean {
        return timeSlotTo > timeSlotFrom
    }

    /**
     * True while the window ends after the column; with the default end of 90, column 89 passes
     * and column 90 fails.
     */
    fun hasWorkTimeAfterColumnIndex(columnIndex: Int): Boolean {
        return timeSlotTo > columnIndex
    }
}
