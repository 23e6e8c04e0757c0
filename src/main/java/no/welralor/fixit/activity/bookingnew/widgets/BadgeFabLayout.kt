package no.welralor.fixit.activity.bookingnew.widgets

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import no.welralor.fixit.R

/**
 * Round FAB with a count badge in its corner. The badge is hidden while the count is 0.
 */
open class BadgeFabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var fabBtn: FloatingActionButton? = null
    var badge: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.badge_fab_view, this, true)
        fabBtn = findViewById(R.id.fabBtn)
        badge = findViewById(R.id.badge)
        badge?.visibility = View.GONE
    }

    fun setQuantity(value: Int, animate: Boolean = false) {
        badge?.text = value.toString()
        badge?.visibility = if (value > 0) View.VISIBLE else View.GONE

        if (animate && value > 0) {
            // A short pulse of the badge shows that the count changed.
            val pulse = ObjectAnimator.ofPropertyValuesHolder(
                badge,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)
            )
            pulse.duration = 300
            pulse.start()
        }
    }

    /**
     * Makes the FAB clickable and gives it the primary colour.
     */
    fun setEnabled() {
        fabBtn?.isEnabled = true
        fabBtn?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.FPrimaryMain))
    }
}
