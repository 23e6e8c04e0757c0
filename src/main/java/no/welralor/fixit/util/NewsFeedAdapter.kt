/*
 * Shows a list of news items as rows, loading each row's picture with Picasso and passing row taps
 * to the given listener. The adapter never changes the list it was given, so the row count is
 * always the list size.
 */
package no.welralor.fixit.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_main_news.view.*
import no.welralor.fixit.R
import no.welralor.fixit.model.vo.News

class NewsFeedAdapter(private val items: List<News>, private val listener: ItemNewsClickListener) :
    RecyclerView.Adapter<NewsFeedAdapter.NewsHolder>() {

    private val checkedItems = mutableListOf<News>()

    class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemNewsClickListener {
        fun onItemsClick(list:ArrayList<News>?, current:News?, position:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_main_news, parent, false)
        return NewsHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        // When a row has no image URL, any pending Picasso load into this view is cancelled and
        // the bitmap is cleared, so a reused holder does not keep or later receive the previous
        // row's picture.
        items[position].let { item ->
            item.imageUrl?.let {
                Picasso.get()
                    .load(it)
                    .into(holder.itemView.image)
            } ?: run {
                Picasso.get().cancelRequest(holder.itemView.image)
                holder.itemView.image.setImageBitmap(null)
            }
            holder.itemView.title.text = item.title

            holder.itemView.setSafeClickListener{
                // Sends a new ArrayList copy of all items, together with the tapped item and the
                // position it was bound at.
                listener.onItemsClick(ArrayList(items), item, position)
            }
        }
    }
}
