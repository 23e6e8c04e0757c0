/*
 * Holds one time slot for TimeAdapter as a Serializable record: the time of day, plus its
 * selection, state and availability for each employee.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import java.io.Serializable
import java.util.LinkedHashMap

import org.joda.time.LocalTime

/**
 * Defaults describe an unselected NOT_AVAILABLE slot with an empty map that keeps insertion order.
 */
data class TimeView(
        var date: LocalTime,
        var index: Int = 0,
        var isSelected: Boolean = false,
        var isDisabled: Boolean = false,
        var selectedEmployeeId: String? = null,
        var viewState: DateView.TimeViewStates = DateView.TimeViewStates.NOT_AVAILABLE,
        var otherEmplAvailability: MutableMap<String, Boolean> = LinkedHashMap<String, Boolean>()

) : Serializable
