/*
 * Linear layout manager whose smooth scrolls stop with the target item aligned to the start edge
 * instead of merely brought into view. Each smoothScrollToPosition call builds a new inner
 * scroller, which asks the outer manager for the scroll direction.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import android.content.Context
import android.graphics.PointF

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerWithSmoothScroller : LinearLayoutManager {

    /**
     * Defaults to a horizontal layout that is not reversed.
     */
    constructor(context: Context) : super(context, RecyclerView.HORIZONTAL, false)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private inner class TopSnappedSmoothScroller : LinearSmoothScroller {

        constructor(context: Context) : super(context)

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@LinearLayoutManagerWithSmoothScroller.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * SNAP_TO_START aligns the target's start edge with the list's start edge, on both axes.
         */
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

}
