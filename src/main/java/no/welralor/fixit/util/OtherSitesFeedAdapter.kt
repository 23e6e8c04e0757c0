/*
 * Shows sites as rows with a name, a picture and two buttons, and sends "more" and "book" taps to
 * the matching listener method. Pictures load with Picasso the same way as in the news list. Each
 * tap passes the whole site list, the tapped site and the position the row was bound at, so the
 * caller can work out the selection from the full list.
 */
package no.welralor.fixit.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_main_about_salon.view.*
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.News
import no.welralor.fixit.model.vo.Site

class OtherSitesFeedAdapter(private val items: ArrayList<Site>, private val listener: ItemClickListener) :
    RecyclerView.Adapter<OtherSitesFeedAdapter.SiteHolder>() {

    private val checkedItems = mutableListOf<News>()

    class SiteHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemClickListener {
        fun onItemSiteMoreClick(list:ArrayList<Site>?, current:Site?, position:Int)
        fun onItemSiteBookClick(list:ArrayList<Site>?, current:Site?, position:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_main_about_salon, parent, false)
        return SiteHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SiteHolder, position: Int) {
        // Each bind sets new click handlers on both buttons, so a reused holder never calls back
        // with an item from an earlier row.
        items[position].let { item ->
            item.imageUrl?.let {
                Picasso.get()
                    .load(it)
                    .into(holder.itemView.image)
            } ?: run {
                // Cancelling the pending load before clearing the image stops a slower load for
                // the row this holder showed before from filling it later.
                Picasso.get().cancelRequest(holder.itemView.image)
                holder.itemView.image.setImageBitmap(null)
            }
            holder.itemView.title.text = item.name



            holder.itemView.moreBtn.setSafeClickListener{
                // Passes the list the adapter holds, not a copy, unlike the news adapter.
                listener.onItemSiteMoreClick(items, item, position)
            }

            holder.itemView.bookBtn.setSafeClickListener{
                listener.onItemSiteBookClick(items, item, position)
            }
        }
    }
}
