/*
 * A Glide bitmap transformation that rotates each image by a stored orientation, which it converts
 * to an EXIF orientation code for TransformationUtils.rotateImageExif. The requested output size
 * is not used. The orientation is also part of the disk cache key, and a companion helper rotates
 * any bitmap by a free angle.
 */
package com.belvoto.controllers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

class MyTransformation(context: Context, exifOrientation: Int) : BitmapTransformation() {
    var orientation = exifOrientation

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return TransformationUtils.rotateImageExif(
            pool,
            toTransform,
            getExifOrientationDegrees(orientation)
        )
    }

    // Maps a rotation in degrees to the matching EXIF orientation value
    private fun getExifOrientationDegrees(exifOrientation: Int): Int {
        // Only an input of exactly 90 maps to 6; every other value, such as 0 or 180, stays at 1.
        var degrees = 1
        when (exifOrientation) {
            90 -> degrees = 6
        }
        return degrees
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The class name plus the orientation keeps cached results for different orientations,
        // such as 0 and 90, apart from each other and from other transformations.
        messageDigest.update(("com.belvoto.controllers.MyTransformation" + orientation).toByteArray(Charsets.UTF_8))
    }

    companion object {
        fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            // Rotates the full source bounds, and the final true turns on filtering when the
            // rotated pixels are sampled.
            return Bitmap.createBitmap(
                source, 0, 0, source.width, source.height,
                matrix, true
            )
        }
    }
}
