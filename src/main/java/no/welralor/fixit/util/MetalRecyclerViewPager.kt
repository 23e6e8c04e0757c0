package no.welralor.fixit.util

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list of pages a little narrower than the screen, so the next page peeks in. The
 * snapping is left to whoever attaches a SnapHelper.
 */
class MetalRecyclerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Sizes each page to the screen width less a margin on each side; the first and last page get
     * the margin on their outer side so they can sit in the middle.
     */
    abstract class MetalAdapter<VH : MetalViewHolder>(private val metrics: DisplayMetrics) : RecyclerView.Adapter<VH>() {

        override fun onBindViewHolder(holder: VH, position: Int) {
            val margin = (PAGE_MARGIN_DP * metrics.density).toInt()
            val params = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            params.width = metrics.widthPixels - 2 * margin
            params.leftMargin = if (position == 0) margin else margin / 4
            params.rightMargin = if (position == itemCount - 1) margin else margin / 4
            holder.itemView.layoutParams = params
        }

        companion object {
            private const val PAGE_MARGIN_DP = 24
        }
    }

    open class MetalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
