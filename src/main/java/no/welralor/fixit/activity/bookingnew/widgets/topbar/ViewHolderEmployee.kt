package no.welralor.fixit.activity.bookingnew.widgets.topbar

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import no.welralor.fixit.R

/**
 * Looks up the name, image and selector views once, so binding avoids repeated findViewById.
 */
class ViewHolderEmployee(view: View) : RecyclerView.ViewHolder(view) {
    val name = view.findViewById<TextView>(R.id.name)
    val image = view.findViewById<CircleImageView>(R.id.image)
    val bg = view.findViewById<CircleImageView>(R.id.imageSelector)
}
