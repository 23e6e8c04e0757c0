/*
 * Fills a fixed list of eight rows describing a site's weekly opening hours: a header at adapter
 * position 0, then Monday through Sunday at positions 1 to 7. getItemViewType picks each row's
 * layout from the current weekday and from the union of days listed in the opening-hour entries.
 * onBindViewHolder then fills the chosen layout, reading hours from whichever entries contain that
 * position. Days that no entry lists get the weekend layout, and the current date is read again on
 * every call to either method.
 */
package no.welralor.fixit.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.util.Calendar
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Site

/**
 * A null list is handled like an empty one, so every day then counts as closed.
 */
class OpenHoursAdapter(private val openingHours: List<Site.OpeningHour>?) : Adapter<ViewHolder>() {

    companion object {
        /**
         * One header row plus the seven Days positions, so bound positions run from 0 to 7.
         */
        private const val ITEM_COUNT = 8
        private const val HEADER_VIEW_TYPE = 0
        private const val COMMON_VIEW_TYPE = 1
        private const val TODAY_VIEW_TYPE = 2
        private const val WEEKEND_VIEW_TYPE = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                val headerView = layoutInflater.inflate(R.layout.item_hours_header, parent, false)
                HeaderHolder(headerView)
            }
            COMMON_VIEW_TYPE -> {
                val headerView = layoutInflater.inflate(R.layout.item_hours_common, parent, false)
                CommonHolder(headerView)
            }
            TODAY_VIEW_TYPE -> {
                val headerView = layoutInflater.inflate(R.layout.item_hours_today, parent, false)
                TodayHolder(headerView)
            }
            WEEKEND_VIEW_TYPE -> {
                val headerView = layoutInflater.inflate(R.layout.item_hours_weekend, parent, false)
                WeekendHolder(headerView)
            }
            else -> {
                // getItemViewType only returns the four constants above, so this branch is reached
                // only by an unknown type.
                throw IllegalArgumentException("Invalid view type!")
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        when (holder.itemViewType) {
            HEADER_VIEW_TYPE -> {
                val calendar = Calendar.getInstance()
                val day = getDayFromCalendar(calendar.get(Calendar.DAY_OF_WEEK))
                // Takes the first entry whose days include today's position; if none matches, the
                // header shows the weekend text.
                val itemToday = openingHours.orEmpty().find { day.position in it.days }
                itemToday?.let {
                    val buttonText = context.getString(R.string.working_hours_pattern, it.fromTime, it.toTime)
                    holder.itemView.findViewById<TextView>(R.id.todayTextView).text = buttonText
                }
                        ?: run {
                            holder.itemView.findViewById<TextView>(R.id.todayTextView).text = context.getString(R.string.weekend)
                        }
            }
            COMMON_VIEW_TYPE -> {
                // Every position other than 0 is one of the seven Days positions, so this lookup
                // finds a match.
                val day = Days.values().find { it.position == position }!!
                holder.itemView.findViewById<TextView>(R.id.dayTextView).text = context
                        .getString(day.stringRes)
                // Each matching entry overwrites the text, so when several entries list the same
                // day, the last one's hours remain.
                openingHours?.forEach {
                    if (position in it.days) {
                        val fromTime = it.fromTime
                        val toTime = it.toTime
                        holder.itemView.findViewById<TextView>(R.id.hoursTextView).text =
                                context.getString(R.string.hours_pattern, fromTime, toTime)
                    }
                }
            }
            TODAY_VIEW_TYPE -> {
                val day = Days.values().find { it.position == position }!!
                holder.itemView.findViewById<TextView>(R.id.dayTextViewToday).text = context
                        .getString(day.stringRes)
                // The today row is chosen before the open-days check, so it is used even on a
                // closed day; this flag records whether any entry covers today.
                var isHoursPresent = false
                openingHours?.forEach {
                    if (position in it.days) {
                        val fromTime = it.fromTime
                        val toTime = it.toTime
                        holder.itemView.findViewById<TextView>(R.id.hoursTextViewToday).text =
                                context.getString(R.string.hours_pattern, fromTime, toTime)
                        isHoursPresent = true
                    }
                }
                if (!isHoursPresent) {
                    // On a closed today, the row is restyled with a white background and secondary
                    // colours, and shows the weekend text in place of hours.
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.itemView.findViewById<TextView>(R.id.dayTextViewToday).setTextColor(ContextCompat.getColor(context, R.color.FSecondary4))
                    holder.itemView.findViewById<TextView>(R.id.hoursTextViewToday).setTextColor(ContextCompat.getColor(context, R.color.FSecondary4))
                    holder.itemView.findViewById<TextView>(R.id.hoursTextViewToday).text = context.getString(R.string.weekend)
                    holder.itemView.findViewById<TextView>(R.id.hoursTextViewToday).setTextAppearance(R.style.FBody1Reg)
                }
            }
            WEEKEND_VIEW_TYPE -> {
                val day = Days.values().find { it.position == position }!!
                holder.itemView.findViewById<TextView>(R.id.dayTextViewWeekend).text = context
                        .getString(day.stringRes)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val calendar = Calendar.getInstance()
        val day = getDayFromCalendar(calendar.get(Calendar.DAY_OF_WEEK))
        // Flattens every entry's days into one list, e.g. entries with days [1,2,3,4,5] and [6]
        // give [1..6], so position 7 falls through to the weekend type.
        val commonDays = openingHours.orEmpty().toMutableList().flatMap {
            it.days
        }
        return when {
            position == 0 -> HEADER_VIEW_TYPE
            // Example: on a Wednesday, position 3 gets the today type whether or not any entry
            // lists day 3.
            position == day.position -> TODAY_VIEW_TYPE
            commonDays.any { position == it } -> COMMON_VIEW_TYPE
            else -> WEEKEND_VIEW_TYPE
        }
    }

    /**
     * Calendar numbers Sunday as 1 and Saturday as 7, whereas Days uses Monday 1 to Sunday 7, so
     * Calendar.SUNDAY (1) maps to the row at position 7.
     */
    private fun getDayFromCalendar(calendarDay: Int): Days {
        return when (calendarDay) {
            Calendar.SUNDAY -> Days.SUNDAY
            Calendar.MONDAY -> Days.MONDAY
            Calendar.TUESDAY -> Days.TUESDAY
            Calendar.WEDNESDAY -> Days.WEDNESDAY
            Calendar.THURSDAY -> Days.THURSDAY
            Calendar.FRIDAY -> Days.FRIDAY
            Calendar.SATURDAY -> Days.SATURDAY
            else -> {
                throw IllegalArgumentException("No such day exists!")
            }
        }
    }

    override fun getItemCount(): Int = ITEM_COUNT

    /**
     * position is both the adapter row and the day number that entries list in their days.
     */
    enum class Days(val position: Int, @StringRes val stringRes: Int) {
        MONDAY(1, R.string.monday),
        TUESDAY(2, R.string.tuesday),
        WEDNESDAY(3, R.string.wednesday),
        THURSDAY(4, R.string.thursday),
        FRIDAY(5, R.string.friday),
        SATURDAY(6, R.string.saturday),
        SUNDAY(7, R.string.sunday)
    }

    /**
     * The holders keep no view references, so every bind looks its views up again by id.
     */
    class HeaderHolder(view: View) : ViewHolder(view)

    class CommonHolder(view: View) : ViewHolder(view)

    class TodayHolder(view: View) : ViewHolder(view)

    class WeekendHolder(view: View) : ViewHolder(view)
}
