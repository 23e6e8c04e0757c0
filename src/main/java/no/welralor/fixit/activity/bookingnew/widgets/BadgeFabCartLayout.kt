package no.welralor.fixit.activity.bookingnew.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * The badge FAB of the products step, where it counts the products in the cart.
 */
class BadgeFabCartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BadgeFabLayout(context, attrs, defStyleAttr)
