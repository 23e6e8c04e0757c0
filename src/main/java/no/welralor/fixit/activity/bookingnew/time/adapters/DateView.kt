/*
 * Holds the per-day state of a date strip: the date, an optional work time, a map from employee id
 * to a time string, selection and focus flags, and a display state that the days adapter writes
 * while binding.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import java.io.Serializable

import no.welralor.fixit.network.entity.WorkTime

import org.joda.time.LocalDate

data class DateView(
    var date: LocalDate,
    var workTime: WorkTime? = null,
    var employeesTime: MutableMap<String, String> = mutableMapOf(),
    var isSelected: Boolean = false,
    var selectedEmployeeId: String? = null,
    var viewState: TimeViewStates = TimeViewStates.NOT_SET,
    var isFocused: Boolean = false,
    var preselectedEmployeeId: String? = null
) : Serializable {

    enum class TimeViewStates(val type: Int) {
        AVAILABLE(1),
        AVAILABLE_FOR_OTHER(2),
        NOT_AVAILABLE(3),
        NOT_SET(4),
        LOADED(5)
    }
}
