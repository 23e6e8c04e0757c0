package com.belvoto.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.math.pow

/**
 * Shared constants and helpers for picking, cropping and shaping profile images.
 */
object ImageHelper {

    /* Profile image constants */
    val PROFILE_IMAGE_SIZE = 200
    val THUMBNAIL_SIZE = 200
    val TEMP_PHOTO_FILE = "tempPhoto.jpg"
    val imgSize = 300
    val CODE_FROM_GALLERY = 2
    val CODE_FROM_CAMERA = 1
    val aspectX = 1
    val aspectY = 1
    val scale = true
    val return_data = true

    /**
     * Returns an empty Uri when tempFile is null. Each read goes through the tempFile getter
     * again, which may create the file.
     */
    val tempUri: Uri
        get() {
            var file_uri = Uri.parse("")
            if (tempFile != null) {
                file_uri = Uri.fromFile(tempFile)
            }
            return file_uri
        }

    /**
     * Each read tries to create tempPhoto.jpg at the root of external storage. A creation failure
     * is ignored and the File is still returned. Returns null when storage is not mounted.
     */
    val tempFile: File?
        get() {
            var file: File? = null

            if (isSDCARDMounted) {
                file = File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE)
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                }

            }

            return file
        }

    val isSDCARDMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Throws when storage is unmounted or the file is missing, and when decoding yields no
     * drawable. The bitmap is downsampled toward imgSize (300).
     */
    @Throws(FileNotFoundException::class)
    fun getBitmapFromTempFile(): Bitmap {
        val fis = FileInputStream(tempFile!!)
        val bis = BufferedInputStream(fis)
        val `object` = decodeFile2(bis, imgSize) as BitmapDrawable?
        try {
            bis.close()
        } catch (e: IOException) {
        }

        return (`object` as BitmapDrawable).bitmap
    }

    /**
     * Asks for a square crop of 300 x 300, written to tempUri as JPEG. noFaceDetection is false
     * because faceDetection is true.
     */
    val photoGetIntent: Intent
        get() {
            val intent = Intent(Intent.ACTION_GET_CONTENT, null)
            intent.type = "image/*"
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", aspectX)
            intent.putExtra("aspectY", aspectY)
            intent.putExtra("outputX", imgSize)
            intent.putExtra("outputY", imgSize)
            intent.putExtra("scale", scale)
            intent.putExtra("return-data", return_data)
            intent.putExtra("output", tempUri)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", !faceDetection)
            return intent
        }

    val faceDetection = true


    /**
     * Crops the bitmap to a square and clips it to a circle.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap): Bitmap {
        // Non-square input is cut to its top-left square, not the centre. For example, 400 x 300
        // keeps x 0..299. The circle radius is w/2 - 2, so a 2 px ring and the corners stay
        // transparent.
        var bitmap = bitmap
        var w = bitmap.width
        var h = bitmap.height
        if (w != h) {
            val min = if (w < h) w else h
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, min, min)
            w = bitmap.width
            h = bitmap.height
        }
        val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val strokeWidth = 2
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.setShader(bitmapShader)
        canvas.drawCircle(
            (w / 2).toFloat(), (h / 2).toFloat(), (w / 2 - strokeWidth).toFloat(),
            paint
        )
        return output
    }

    /**
     * The stream is read fully into memory so the same bytes can be decoded twice, once for bounds
     * and once for pixels. The input is not closed here. Any exception gives null.
     */
    fun decodeFile2(input: InputStream, max: Int): Drawable? {
        var r: Drawable? = null
        try {
            //read the data into a byte array
            val data = input.readBytes()

            val stream1 = ByteArrayInputStream(data)
            val stream2 = ByteArrayInputStream(data)

            //decode bounds
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream1, null, bounds)

            //how much to scale the input data
            val outHeight = bounds.outHeight
            val outWidth = bounds.outWidth
            var scale = 1
            if (outHeight > max || outWidth > max) {
                val maxDim = Math.max(outHeight, outWidth)
                val ratio = max / maxDim.toDouble()
                // Power of two nearest to maxDim/max in log terms. For 1200 x 900 with max 300,
                // the ratio is 0.25, the exponent 2 and the scale 4, giving 300 x 225. Rounding
                // can undershoot max: 1000 gives an exponent of 1.74, rounded to 2, so the result
                // is 250.
                scale = 2.0.pow(Math.round(Math.log(ratio) / Math.log(0.5)).toInt().toDouble()).toInt()

            }

            //decode data
            val bmpOptions = BitmapFactory.Options()
            bmpOptions.inSampleSize = scale
            // Create bitmap scaled
            val bmp = BitmapFactory.decodeStream(stream2, null, bmpOptions)

            r = BitmapDrawable(bmp)
        } catch (e: Exception) {
        }

        return r
    }

    /**
     * Calculate an inSampleSize for use in a [BitmapFactory.Options]
     * object when decoding bitmaps using the decode* methods from
     * [BitmapFactory]. This implementation calculates the closest
     * inSampleSize that will result in the final decoded bitmap having a width
     * and height equal to or larger than the requested width and height.
     *
     * @param options   An options object with out* params already populated (run
     * through a decode* method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // For a 1000 x 800 image and a 200 x 200 request, halves are 500 x 400. The loop doubles
        // to 2, then stops because 400/2 is not above 200, so the image decodes at 500 x 400.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                && halfWidth / inSampleSize > reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Largest power of two not above the ratio, at least 1.
     */
    fun getPowerOfTwoForSampleRatio(r: Double): Int {
        // For example r = 5.7 floors to 5, giving 4. Any r below 1 floors to 0, giving 1.
        val k = Integer.highestOneBit(Math.floor(r).toInt())
        return if (k == 0) 1 else k
    }

    /**
     * Null in gives null out. Keeps the centred square of the shorter side; for example, 400 x 300
     * starts at x 50 and yields 300 x 300.
     */
    fun cropCenterBitmap(srcBmp: Bitmap?): Bitmap? {
        var dstBmp: Bitmap? = null
        if (srcBmp != null) {

            if (srcBmp.width >= srcBmp.height) {
                //landscape
                val xx = (srcBmp.width - srcBmp.height) / 2
                val yy = 0

                dstBmp = Bitmap.createBitmap(
                    srcBmp, xx, yy, srcBmp.height,
                    srcBmp.height
                )
            } else {
                //portrait
                val xx = 0
                val yy = (srcBmp.height - srcBmp.width) / 2

                dstBmp = Bitmap.createBitmap(
                    srcBmp, xx, yy, srcBmp.width,
                    srcBmp.width
                )
            }

            return dstBmp
        }
        return null
    }

}
