package no.welralor.fixit.activity.bookingnew.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that takes the full height of its rows, so it can sit inside a scroll view.
 */
class WrappingGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
