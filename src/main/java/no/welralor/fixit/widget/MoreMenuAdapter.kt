/*
 * Shows a fixed four-row menu: news, about us, employees and opening hours. Each row uses the same
 * item_menu_more layout. Position maps one-to-one to MenuItemType.position, and onBindViewHolder
 * sends each row to its own bind method. Each bind method hides the parts of the shared layout it
 * does not use, sets the title, and passes taps on to OnMenuItemClickListener with the row's type.
 * The news row's holder is kept so that updateNewsBadge can later write a count into it.
 */
package no.welralor.fixit.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.util.setSafeClickListener

class MoreMenuAdapter(private val site: Site, private val allSites: List<Site>, private val listener: OnMenuItemClickListener) : RecyclerView.Adapter<MoreMenuAdapter.MenuItemHolder>() {

    /**
     * Set only when the NEWS row is bound; calling updateNewsBadge before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var newsHolder: MenuItemHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_menu_more, parent, false)
        return MenuItemHolder(view)
    }

    override fun getItemCount(): Int {
        // One row per enum constant, so the count is 4, and adding a constant adds a row that
        // onBindViewHolder binds only if it gets its own branch.
        return MenuItemType.values().size
    }

    override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
        if (position == MenuItemType.NEWS.position) {
            bindNewsHolder(holder)
        } else if (position == MenuItemType.ABOUT_US.position) {
            bindAboutUsHolder(holder)
        } else if (position == MenuItemType.EMPLOYEES.position) {
            bindEmployeesHolder(holder)
        } else if (position == MenuItemType.OPENING_HOURS.position) {
            bindOpeningHoursHolder(holder)
        }
    }

    /**
     * Always makes the badge visible, so a count of 0 shows "0". bindNewsHolder never changes the
     * badge's visibility, so it stays as the last call here left it.
     */
    fun updateNewsBadge(newsCount: Int) {
        newsHolder.itemView.findViewById<TextView>(R.id.notification).text = newsCount.toString()
        newsHolder.itemView.findViewById<TextView>(R.id.notification).visibility = View.VISIBLE
    }

    private fun bindNewsHolder(holder: MenuItemHolder) {
        newsHolder = holder
        // Every row shares one layout and holders can be reused across positions, so each bind
        // sets the visibility of the optional views it does not use.
        holder.itemView.findViewById<TextView>(R.id.ansatteText).visibility = View.GONE
        holder.itemView.findViewById<LinearLayout>(R.id.workingHoursLayout).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.title).text = holder.itemView.context.getString(R.string.activity_more_news)
        holder.itemView.setSafeClickListener {
            listener.onMenuItemClick(MenuItemType.NEWS)
        }
    }

    private fun bindAboutUsHolder(holder: MenuItemHolder) {
        holder.itemView.findViewById<TextView>(R.id.ansatteText).visibility = View.GONE
        holder.itemView.findViewById<LinearLayout>(R.id.workingHoursLayout).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.notification).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.title).text = holder.itemView.context.getString(R.string.activity_more_abouts_us)
        holder.itemView.setSafeClickListener {
            listener.onMenuItemClick(MenuItemType.ABOUT_US)
        }
    }

    private fun bindEmployeesHolder(holder: MenuItemHolder) {
            holder.itemView.findViewById<LinearLayout>(R.id.workingHoursLayout).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.notification).visibility = View.GONE
            // Adds up employees across every site, not only the current one. For example, sites
            // with 3 and 5 employees give 8, formatted through employees_pattern.
            var allEmployee = 0;
            allSites.forEach { site ->
                allEmployee += site.employees.count()
            }

            val numberEmployee = holder.itemView.context.getString(R.string.employees_pattern, allEmployee)

            holder.itemView.findViewById<TextView>(R.id.ansatteText).text = numberEmployee
            holder.itemView.findViewById<TextView>(R.id.ansatteText).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.title).text = holder.itemView.context.getString(R.string.activity_more_employees)
            holder.itemView.setSafeClickListener {
                listener.onMenuItemClick(MenuItemType.EMPLOYEES)
            }

    }

    private fun bindOpeningHoursHolder(holder: MenuItemHolder) {
        holder.itemView.findViewById<TextView>(R.id.notification).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.ansatteText).visibility = View.GONE
        val c = Calendar.getInstance()
        var weekday = c.get(Calendar.DAY_OF_WEEK)
        // Calendar counts Sunday=1 through Saturday=7. This maps Monday to 1 through Sunday to 7:
        // Wednesday (4) becomes 3 and Sunday (1) becomes 7. The result is then compared with the
        // entries in each opening-hours days list.
        weekday = if (weekday == Calendar.SUNDAY) 7 else weekday - 1

        var hasTodayOpeningHours = false
        // Reads only the site passed to the constructor. The first entry whose days contain today
        // supplies the range and ends the loop; with no match, or an empty list, the hours layout
        // is hidden.
        for (noi in site.openingHours) {
            if(!(noi.days.any { it == weekday })) {
                continue
            }

            val from = noi.fromTime
            val to = noi.toTime

            val timeRange = holder.itemView.context.getString(R.string.working_hours_pattern, from, to)

            holder.itemView.findViewById<TextView>(R.id.workingHoursTextView).text = timeRange
            hasTodayOpeningHours = true
            break
        }

        if(!hasTodayOpeningHours){
            holder.itemView.findViewById<LinearLayout>(R.id.workingHoursLayout).visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.workingHoursLayout).visibility = View.VISIBLE
        }

        holder.itemView.findViewById<TextView>(R.id.title).text = holder.itemView.context.getString(R.string.activity_more_hours)
        holder.itemView.setSafeClickListener {
            listener.onMenuItemClick(MenuItemType.OPENING_HOURS)
        }
    }

    interface OnMenuItemClickListener {
        fun onMenuItemClick(item: MenuItemType)
    }

    enum class MenuItemType constructor(val position: Int) {
        NEWS(0),
        ABOUT_US(1),
        EMPLOYEES(2),
        OPENING_HOURS(3)
    }

    class MenuItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
