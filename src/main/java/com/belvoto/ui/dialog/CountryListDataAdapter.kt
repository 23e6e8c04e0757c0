/*
 * Shows a list of CountryEntity rows, each with the country name and an optional flag image, and
 * passes row clicks to an optional ClickCountryListener. Flags are loaded through a PicassoUtils
 * that the adapter builds on first use in onCreateViewHolder, and every holder then shares it. The
 * inner holder class can reach that shared instance and the adapter's listener directly.
 */
package com.belvoto.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvoto.R
import com.belvoto.data.model.CountryEntity
import com.belvoto.utils.ContactTransformation
import com.belvoto.utils.ImageUtils
import com.belvoto.utils.PicassoUtils
import com.squareup.picasso.Picasso

class CountryListDataAdapter(
    private val mContext: Context,
    private val itemsList: List<CountryEntity>,
    private val listener: ClickCountryListener?
) : RecyclerView.Adapter<CountryListDataAdapter.SingleItemRowHolder>() {

    // Picasso
    lateinit var mPicassoUtils: PicassoUtils

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleItemRowHolder {
        // With no parent passed, the layout_ attributes on the row's root view in XML are not
        // applied.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_country, null)

        // Picasso
        if (!::mPicassoUtils.isInitialized) {
            val builder = Picasso.Builder(mContext)
            // The listener body is empty, so failed image loads report nothing.
            builder.listener { _, _, _ -> }
            val picasso: Picasso = builder.build()
            val mImageUtils = ImageUtils(mContext)
            val contactTransformation = ContactTransformation(mImageUtils)
            // Built on the first onCreateViewHolder, which always runs before the first bind, so the
            // lateinit is set by the time bind reads it.
            mPicassoUtils = PicassoUtils(picasso, contactTransformation)
        }

        return SingleItemRowHolder(mContext, view)

    }

    override fun onBindViewHolder(holder: SingleItemRowHolder, position: Int) {
        holder.bind(itemsList[position])
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    inner class SingleItemRowHolder(private val context: Context, view: View) :
        RecyclerView.ViewHolder(view) {

        var title: TextView = view.findViewById(R.id.title)!!
        /**
         * Nullable so that a layout without this view still binds; bind then skips the flag.
         */
        var image: ImageView? = view.findViewById(R.id.image)

        fun bind(itemModel: CountryEntity) {

            // Both the view and a URL are needed; otherwise no load is started for this row.
            if (image != null && itemModel.flagURL != null) {
                val urlMain = itemModel.flagURL
                mPicassoUtils.loadImageByUrlWithOutCrop(urlMain!!, image!!)
            }

            title.text = itemModel.name

            // Each bind replaces the previous click listener, so a recycled row reports its
            // current country, and nothing happens when no listener was given.
            itemView.setOnClickListener {
                listener?.onCountryClick(itemModel)
            }
        }
    }


    interface ClickCountryListener {
        fun onCountryClick(country: CountryEntity)
    }
}
