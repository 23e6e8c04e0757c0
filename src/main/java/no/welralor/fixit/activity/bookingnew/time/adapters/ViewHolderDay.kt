/*
 * Looks up a day row's two labels and its selection image once, so binding code can reuse them
 * without repeated findViewById calls.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.welralor.fixit.R

class ViewHolderDay(view: View) : RecyclerView.ViewHolder(view) {
    val day: TextView = view.findViewById(R.id.day)
    val dayLabel: TextView = view.findViewById(R.id.dayLabel)
    val bg: ImageView = view.findViewById(R.id.daySelection)
}
