/*
 * Renders a list of TimeView slots as "kl. HH:mm" rows, styled by selection and availability.
 * getView builds each row, sets the text style from the slot's viewState, and then either pulses
 * the selector (a selected AVAILABLE_FOR_OTHER slot) or returns it to normal scale. One
 * pulseAnimator field is shared across rows, so only the most recent pulse is tracked.
 * notifyDataSetChanged cancels that pulse and re-reads the show-all-employees setting.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import kotlinx.android.synthetic.main.list_item_time.view.*

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R

import org.joda.time.format.DateTimeFormat

class TimeAdapter(val context: Context, var items: List<TimeView>) : BaseAdapter() {
    /**
     * Read here and again only in notifyDataSetChanged, so a changed setting appears after the
     * next refresh.
     */
    private var showAllAvailableEmployees = FixITCoreApplication.isShowAllAvailableEmployees()

    var fmt = DateTimeFormat.forPattern("HH:mm")

    private var pulseAnimator: ObjectAnimator? = null

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): TimeView {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is never reused, so a new row is inflated on each call.
        val holder = LayoutInflater.from(context).inflate(R.layout.list_item_time, parent, false)

        val timeView = items[position]

        holder.selector.visibility = if (timeView.isSelected) View.VISIBLE else View.INVISIBLE
        holder.timeTv.text = "kl. ${fmt.print(timeView.date)}"
        // setPaintFlags replaces the whole flag set, leaving LINEAR_TEXT_FLAG as the only flag;
        // only makeHolderTextStrikeThru sets strike-through.
        holder.timeTv?.setPaintFlags(Paint.LINEAR_TEXT_FLAG)

        // Selection overrides state: a selected slot always gets the same text color, whatever its
        // viewState.
        if (timeView.isSelected) {
            holder.timeTv.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            when (timeView.viewState) {
                DateView.TimeViewStates.AVAILABLE -> {
                    holder.timeTv?.setTypeface(null, Typeface.BOLD)
                    holder.timeTv.setTextColor(Color.parseColor("#639DA2"))
                }
                DateView.TimeViewStates.AVAILABLE_FOR_OTHER -> {
                    // When the setting is off, a slot free only for another employee looks the
                    // same as NOT_AVAILABLE.
                    if (showAllAvailableEmployees) {
                        holder.timeTv?.setTypeface(null, 0)
                        holder.timeTv.setTextColor(Color.parseColor("#A4B0BB"))
                    } else {
                        makeHolderTextStrikeThru(holder)
                    }
                }
                DateView.TimeViewStates.NOT_AVAILABLE -> makeHolderTextStrikeThru(holder)
                else -> {}
            }
        }

        // The selector scales between 1 and 1.1 and reverses every 310 ms, with no end; the
        // previous pulse is canceled first because only one is tracked.
        if (timeView.isSelected && timeView.viewState == DateView.TimeViewStates.AVAILABLE_FOR_OTHER) {
            holder.selector.setBackgroundResource(R.drawable.time_unavailable_bg_rounded)
            pulseAnimator?.cancel()
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.selector, PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f)).apply {
                duration = 310
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }
            pulseAnimator?.start()
        } else {
            holder.selector.setBackgroundResource(R.drawable.time_bg_rounded)
            // Animates to scale 1 over 10 ms; the posted block below then cancels the view's
            // animations and forces scale 1.
            ObjectAnimator.ofPropertyValuesHolder(holder.selector, PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f)).apply {
                duration = 10
            }.start()

            // Stop any running pulse and reset the selector to its normal size
            holder.selector.post {
                holder.selector?.run {
                    clearAnimation()
                    animation?.cancel()
                    animate()?.cancel()
                    scaleX = 1f
                    scaleY = 1f
                }
            }
        }


        return holder
    }

    /**
     * Shared style for struck-out slots: normal weight, a fixed pale color and strike-through as
     * the only paint flag.
     */
    private fun makeHolderTextStrikeThru(holder: View) {
        with (holder) {
            timeTv?.setTypeface(null, 0)
            timeTv.setTextColor(Color.parseColor("#D9E1E7"))
            timeTv?.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        }
    }

    /**
     * Cancels the pulse before rebinding, because the animator still targets a selector from the
     * previous rows.
     */
    override fun notifyDataSetChanged() {
        showAllAvailableEmployees = FixITCoreApplication.isShowAllAvailableEmployees()
        pulseAnimator?.cancel()
        super.notifyDataSetChanged()
    }
}
