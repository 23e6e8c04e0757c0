/*
 * Picasso transformation that rounds contact pictures with a border and caches the results under a
 * fixed key.
 */
package com.belvoto.utils

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class ContactTransformation(internal var mImageUtils: ImageUtils) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val result = mImageUtils.getRoundedCornerBitmapWithBorder(source, -1, -1)
        // Picasso expects the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle()
        }
        return result!!
    }

    override fun key(): String {
        return "contact_pic"
    }

}
