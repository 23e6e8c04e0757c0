/*
 * A Glide bitmap step that passes each loaded bitmap to MyTransformation.rotateBitmap with the
 * fixed angle given at construction and returns what that call returns.
 */
package com.belvoto.controllers

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Rotates the loaded bitmap clockwise by the given degrees.
 */
class RotateTransformation(context: Context, private val degrees: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return MyTransformation.rotateBitmap(toTransform, degrees)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The angle is part of the disk cache key, so results of one image at different angles are
        // cached apart; 90f gives the text rotate90.0.
        messageDigest.update("rotate$degrees".toByteArray())
    }
}
