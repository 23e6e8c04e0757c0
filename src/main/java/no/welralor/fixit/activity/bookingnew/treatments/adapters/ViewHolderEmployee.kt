package no.welralor.fixit.activity.bookingnew.treatments.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import no.welralor.fixit.R

/**
 * Looks up the name, image, selector, price and title views once, so binding avoids repeated
 * findViewById. Rows without price or title leave those null.
 */
class ViewHolderEmployee(view: View) : RecyclerView.ViewHolder(view) {
    val name = view.findViewById<TextView>(R.id.name)
    val image = view.findViewById<CircleImageView>(R.id.image)
    val bg = view.findViewById<CircleImageView>(R.id.imageSelector)
    val price: TextView? = view.findViewById<TextView>(R.id.price)
    val title = view.findViewById<TextView>(R.id.title)
}
