/*
 * Turns a bitmap into a circular avatar with a coloured ring. It centre-crops to a square, clips
 * to a circle and optionally scales to a fixed side, then strokes a border circle on top.
 */
package com.belvoto.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue

class ImageUtils(internal var mContext: Context) {

    fun getRoundedCornerBitmapWithBorder(bitmapOriginal: Bitmap?, color: Int, fixedSize: Int): Bitmap? {
        if (bitmapOriginal == null) {
            return null
        } else {
            // The border is 4dp converted to whole pixels, for example 12 at a display density of
            // 3.0.
            val strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4f,
                mContext.resources.displayMetrics
            ).toInt()
            val bitmap = ImageHelper.getRoundedCornerBitmap(ImageHelper.cropCenterBitmap(bitmapOriginal)!!)
            var resizedBitmap: Bitmap

            // A fixedSize of -1 keeps the cropped size; any other value scales to fixedSize by
            // fixedSize without filtering.
            if (fixedSize != -1) {
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, fixedSize, fixedSize, false)
            } else {
                resizedBitmap = bitmap
            }
            val c = Canvas(resizedBitmap)
            val paint = Paint()
            paint.flags = Paint.ANTI_ALIAS_FLAG
            paint.setColor(color)
            paint.strokeWidth = strokeWidth.toFloat()
            paint.style = Paint.Style.STROKE

            // The bitmap is square, so width serves for both centre coordinates. The radius leaves
            // room for the stroke, which is centred on the path: width 200 with a 12px stroke
            // gives radius 93, so the ring reaches 99.
            c.drawCircle(
                (resizedBitmap.width / 2).toFloat(), (resizedBitmap.width / 2).toFloat(),
                ((resizedBitmap.width - strokeWidth - 2) / 2).toFloat(), paint
            )
            return resizedBitmap
        }
    }
}
