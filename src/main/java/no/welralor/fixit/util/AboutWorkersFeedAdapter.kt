/*
 * Binds a list of Employee records to RecyclerView rows, one row per employee, each showing a
 * rounded image loaded with Picasso and the first name. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder fills it and sends clicks to the ItemClickListener passed in.
 */
package no.welralor.fixit.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_main_about_workers.view.*

import no.welralor.fixit.R
import no.welralor.fixit.model.vo.Employee
import no.welralor.fixit.model.vo.News

class AboutWorkersFeedAdapter(private val items: ArrayList<Employee>, private val listener: ItemClickListener) : RecyclerView.Adapter<AboutWorkersFeedAdapter.EmployeeHolder>() {

    private val checkedItems: MutableList<News> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_main_about_workers,
                parent, false)
        return EmployeeHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: EmployeeHolder, position: Int) {
        val item = items[position]

        // A recycled holder may still show, or still be loading, another employee's image. When
        // there is no URL, the pending request is cancelled and the bitmap is cleared so the row
        // stays empty.
        item.imageUrlRounded?.let { url ->
            Picasso.get().load(url).into(holder.itemView.image)
        } ?: run {
            Picasso.get().cancelRequest(holder.itemView.image)
            holder.itemView.image.setImageBitmap(null)
        }

        holder.itemView.title.text = item.firstName
        // The listener gets the whole list together with the item and position captured at bind
        // time.
        holder.itemView.setSafeClickListener {
            listener.onItemEmployeeClick(items, item, position)
        }
    }

    class EmployeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemClickListener {
        fun onItemEmployeeClick(list: ArrayList<Employee>, current: Employee, position: Int)
    }

}
