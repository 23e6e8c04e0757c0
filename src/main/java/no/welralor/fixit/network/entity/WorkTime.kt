package no.welralor.fixit.network.entity

import java.io.Serializable
import org.joda.time.LocalDate

class WorkTime(
        var Site: String?,
        var DateString: LocalDate?,
        var TimeSlotFrom: Int = 0,
        var TimeSlotTo: Int = 90
) : Serializable {
    fun isAvailableAtTimeColumnIndex(columnIndex: Int): Boolean {
        // Both bounds are inclusive: with defaults 0..90, columns 0 and 90 both count.
        return columnIndex in TimeSlotFrom..TimeSlotTo
    }

    fun hasWorkTime(): Boolean {
        // Equal bounds mean no work time.
        return TimeSlotTo > TimeSlotFrom
    }

    fun hasWorkTimeAfterColumnIndex(columnIndex: Int): Boolean {
        return TimeSlotTo > columnIndex
    }
}
