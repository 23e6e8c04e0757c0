/*
 * Scroll listener for a horizontal list that asks subclasses to load more items when the end is
 * reached or when the first item is fully visible. It skips both while isLoading is true, and both
 * loads can fire in the same scroll event.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class HorizontalPaginationScroller internal constructor(internal var layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()
        if (!isLoading) {
            // Example: first visible index 10, 7 children and 17 items gives 17 >= 17, so more
            // items load; an empty list reports -1 and is skipped.
            if (firstVisibleItemIndex + visibleItemCount >= totalItemCount && firstVisibleItemIndex >= 0) {
                loadMoreItems()
            }
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                loadMoreItemsOnLeft()
            }
        }
    }

    abstract val isLoading: Boolean

    abstract fun setLoading(isLoading: Boolean)

    protected abstract fun loadMoreItems()

    protected abstract fun loadMoreItemsOnLeft()

}
