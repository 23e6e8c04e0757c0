/*
 * Binds a list of DateView items to day cells in a RecyclerView, one cell per item. On each bind
 * it works out whether the day is closed and derives the item's viewState from its employeesTime
 * map and selected employee. It then picks the background, typeface, color and strike-through from
 * the selected flag, the closed flag and that state. The derived viewState is written back onto
 * the shared DateView, so it outlives the bind. Clicks are forwarded to the optional
 * DaystripListener.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView.TimeViewStates.AVAILABLE
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView.TimeViewStates.AVAILABLE_FOR_OTHER
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView.TimeViewStates.LOADED
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView.TimeViewStates.NOT_AVAILABLE
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView.TimeViewStates.NOT_SET
import no.welralor.fixit.util.setSafeClickListener

import org.joda.time.DateTimeConstants

class DaysAdapter(
    var items: List<DateView> = mutableListOf(),
    val listener: DaystripListener?,
    val context: Context
) : RecyclerView.Adapter<ViewHolderDay>() {

    /**
     * Read once from FixITCoreApplication at construction and changed only through
     * showAllAvailableEmployees(); it only decides how unselected AVAILABLE_FOR_OTHER days are
     * drawn.
     */
    private var showAllAvailableEmployees: Boolean = FixITCoreApplication.isShowAllAvailableEmployees()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDay {
        return ViewHolderDay(LayoutInflater.from(context).inflate(R.layout.list_item_day, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolderDay, position: Int) {
        val data = items[position]
        data.viewState = items[position].viewState

        holder.dayLabel.text = data.date.dayOfWeek().name
        val dayOfWeek = data.date.dayOfWeek().get()
        var dayOfWeekText = ""
        var closedDay = false
        // Maps Joda-Time day numbers to two-letter abbreviations; Sunday is the only weekday that
        // marks the day closed by itself.
        when (dayOfWeek) {
            DateTimeConstants.MONDAY -> {
                dayOfWeekText = "Ma"
            }
            DateTimeConstants.TUESDAY -> {
                dayOfWeekText = "Ti"
            }
            DateTimeConstants.WEDNESDAY -> {
                dayOfWeekText = "On"
            }
            DateTimeConstants.THURSDAY -> {
                dayOfWeekText = "To"
            }
            DateTimeConstants.FRIDAY -> {
                dayOfWeekText = "Fr"
            }
            DateTimeConstants.SATURDAY -> {
                dayOfWeekText = "Lø"
            }
            DateTimeConstants.SUNDAY -> {
                dayOfWeekText = "Sø"
                closedDay = true
            }
        }

        // A null workTime makes this comparison false, so only an explicit timeSlotTo of 0 closes
        // a weekday.
        if (data?.workTime?.timeSlotTo == 0) {
            closedDay = true
        }

        // Set day of week
        holder.dayLabel.text = dayOfWeekText

        // Set date
        holder.day.text = data.date.dayOfMonth().get().toString()
        // The label uses the same closed color as the day number further down, for Sundays and for
        // zero-slot days.
        if (closedDay) {
            holder.dayLabel.setTextColor(Color.parseColor("#FFE68482"))
        } else {
            holder.dayLabel.setTextColor(Color.parseColor("#A4B0BB"))
        }

        // Check if this day has available booking slots for selected employee
        if (data.selectedEmployeeId != null && data.employeesTime.isNotEmpty()) {
            val selectedEmployeeId = data.selectedEmployeeId
            val bookingTimeNumber = data.employeesTime.get(selectedEmployeeId ?: "")
            bookingTimeNumber?.let { bookingTime ->
                if (bookingTime.contains("1")) {
                    // Slot is available
                    data.viewState = AVAILABLE
                } else {
                    // Check if slot is available for other employees
                    var availableForOtherEmployee = false
                    data.employeesTime.forEach { (_, employeeTime) ->
                        if (employeeTime.contains("1")) {
                            availableForOtherEmployee = true
                        }
                    }

                    if (availableForOtherEmployee) {
                        data.viewState = AVAILABLE_FOR_OTHER
                    } else {
                        // Slot is unavailable
                        data.viewState = NOT_AVAILABLE
                    }
                }
            }
        } else {
            // Check if day has available booking slots
            data.employeesTime.forEach { (_, employeeTime) ->
                if (employeeTime.contains("1")) {
                    // With no selected employee, any string with a '1' sets AVAILABLE; if none has
                    // one, or the map is empty, viewState keeps its earlier value.
                    data.viewState = AVAILABLE
                    return@forEach
                }
            }
        }

        // Holders are recycled, so typeface and paint flags are reset first; otherwise a
        // strike-through from an earlier bind would stay on this cell.
        holder.day?.setTypeface(null, Typeface.NORMAL)
        holder.day?.paintFlags = Paint.LINEAR_TEXT_FLAG

        if (data.isSelected) {
            holder.day?.setTypeface(null, Typeface.NORMAL)
            holder.bg.visibility = View.VISIBLE
            holder.day.setTextColor(Color.parseColor("#FFFFFF"))

            // A selected day uses the unavailable background both when nobody is free and when
            // only other employees are free.
            if (data.viewState == NOT_AVAILABLE || data.viewState == AVAILABLE_FOR_OTHER) {
                // Selected - not available
                holder.bg.setImageResource(R.drawable.day_selected_unavailable_bg)
            } else {
                // Selected - available
                holder.bg.setImageResource(R.drawable.day_selected_bg)
            }
        } else {
            holder.bg.visibility = View.INVISIBLE

            // For unselected days, being closed takes priority over every viewState.
            if (closedDay) {
                // Closed day
                holder.day?.setTypeface(null, Typeface.NORMAL)
                holder.day.setTextColor(Color.parseColor("#FFE68482"))
            } else if (data.viewState == AVAILABLE_FOR_OTHER) {
                // Driven by the flag set through showAllAvailableEmployees: the day is shown as a
                // plain day when true and struck through when false.
                if (showAllAvailableEmployees) {
                    // Available for other
                    holder.day?.setTypeface(null, Typeface.NORMAL)
                    holder.day.setTextColor(Color.parseColor("#A4B0BB"))
                } else {
                    makeHolderTextStrikeThru(holder)
                }
            } else if (data.viewState == AVAILABLE) {
                // Available
                holder.day?.setTypeface(null, Typeface.BOLD)
                holder.day.setTextColor(Color.parseColor("#639DA2"))
            } else if (data.viewState == NOT_AVAILABLE || data.viewState == LOADED) {
                makeHolderTextStrikeThru(holder)
            } else if (data.viewState == NOT_SET) {
                holder.day?.setTypeface(null, Typeface.NORMAL)
                holder.day.setTextColor(Color.parseColor("#ebeced"))
            }
        }

        holder.itemView.setSafeClickListener {
            // Passes the position captured at bind time, together with the item and the holder.
            listener?.onDayClicked(data, holder, position)
        }
    }

    private fun makeHolderTextStrikeThru(holder: ViewHolderDay) {
        // Unavailable
        holder.day?.setTypeface(null, Typeface.NORMAL)
        holder.day.setTextColor(Color.parseColor("#D9E1E7"))
        holder.day?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * Only stores the flag and triggers no rebind, so cells already bound keep their look until
     * they are bound again.
     */
    fun showAllAvailableEmployees(allAvailableEmployees: Boolean) {
        this.showAllAvailableEmployees = allAvailableEmployees
    }
}
