package no.welralor.fixit.util

import android.content.Context
import android.util.AttributeSet
import cz.intik.overflowindicator.OverflowPagerIndicator

/**
 * Page indicator that also tells a listener which page was selected, e.g. to update a counter.
 */
class CustomOverflowPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    OverflowPagerIndicator(context, attrs) {

    interface PageSelectedListener {
        fun onPageSelected(page: Int)
    }

    private var listener: PageSelectedListener? = null

    fun setListener(listener: PageSelectedListener) {
        this.listener = listener
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        listener?.onPageSelected(position)
    }
}
