/*
 * Shows a list of Action items as image pages inside MetalRecyclerViewPager, whose MetalAdapter
 * base takes the DisplayMetrics given to the constructor. Each bound page loads the action's
 * imageUrl with Picasso and forwards clicks to the ItemClickListener.
 */
package no.welralor.fixit.util

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_action_feed.view.*

import no.welralor.fixit.R
import no.welralor.fixit.modelnew.Action

class ActionFeedAdapter(
        private val actions: List<Action>,
        metrics: DisplayMetrics,
        private val listener: ItemClickListener) : MetalRecyclerViewPager.MetalAdapter<ActionFeedAdapter.ActionFeedItemHolder>(metrics) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionFeedItemHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_action_feed,
                parent, false)
        return ActionFeedItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: ActionFeedItemHolder, position: Int) {
        // The base class's binding runs first, before this adapter sets the image and the click
        // handler.
        super.onBindViewHolder(holder, position)
        Picasso.get().load(actions[position].imageUrl).into(holder.itemView.imageView)
        // When clicked, the handler reads actions[position] using the position captured at bind
        // time.
        holder.itemView.setSafeClickListener {
            listener.onItemClick(actions[position], position)
        }
    }

    override fun getItemCount(): Int {
        return actions.size
    }

    class ActionFeedItemHolder(itemView: View) : MetalRecyclerViewPager.MetalViewHolder(itemView)

    interface ItemClickListener {
        fun onItemClick(item: Action, position: Int)
    }
}
