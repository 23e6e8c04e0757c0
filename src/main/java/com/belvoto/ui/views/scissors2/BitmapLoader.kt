package com.belvoto.ui.views.scissors2

import android.widget.ImageView

/**
 * model may be null; each implementation decides how to handle it.
 */
interface BitmapLoader {
    /**
     * Loads the image described by [model] into [view].
     */
    fun load(model: Any?, view: ImageView)
}
