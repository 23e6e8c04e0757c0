/*
 * Shows the image at a path passed in the launching intent in a crop view, and lets the user
 * confirm a crop or go back. On confirm, the crop is compressed to a JPEG temp file in the app's
 * external pictures directory on an IO thread. Back on the main thread, the file's content URI is
 * returned as RESULT_OK. Going back returns RESULT_CANCELED with the capture flag the screen was
 * started with. `start` launches the screen for a result under DigConstants.REQUEST_CROP.
 */
package com.belvoto.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.belvoto.R
import com.belvoto.evol.diggecard.DigConstants

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_giftcard_crop_image.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class GiftCardCropActivity : Activity() {
    /**
     * Stays empty when the intent has no URL extra or a null one, and Glide is then given the
     * empty string.
     */
    var uriPath: String = ""
    /**
     * Read from the intent only so it can be sent back unchanged in the cancel result, and it
     * stays false if the extra is absent.
     */
    var isCapture: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_giftcard_crop_image)

        // `start` always puts the URL extra, even when it is null, so `hasExtra` alone is true for
        // a null value and the null check is what keeps `!!` from throwing.
        uriPath = if (intent.hasExtra(INTENT_EXTRA_URL) && intent.getStringExtra(INTENT_EXTRA_URL) != null) {
            intent.getStringExtra(INTENT_EXTRA_URL)!!
        } else {
            ""
        }

        if (intent.hasExtra(INTENT_EXTRA_CAPTUR)) {
            isCapture = intent.getBooleanExtra(INTENT_EXTRA_CAPTUR, false)
        }
        println(uriPath)
        Glide.with(this)
                .load(uriPath)
                .into(cropView)

        okBtn.setOnClickListener {
            // Falls back to an empty file when the temp file cannot be created
            val photoFile: File = try {
                // `createTempFile` adds random characters to the timestamped prefix, so two crops
                // in the same second still get different files.
                File.createTempFile(
                        "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_crop", ".jpg",
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            } catch (ex: IOException) {
                File("")
            }

            // The callable's return value is ignored, and the result is read back through
            // `photoFile`. `getUriForFile` throws unless a provider with the
            // "$packageName.fileprovider" authority covers that directory.
            Observable.fromCallable { cropView.extensions().crop().format(Bitmap.CompressFormat.JPEG).into(photoFile) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { future ->
                        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
                        println("done $uri")
                        val intent = Intent()
                        // The URI travels as the intent data, not as an extra, so the caller reads
                        // it with `getData`.
                        intent.data = uri
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
        }

        changeBtn.setOnClickListener {
            val intent = Intent()
            intent.putExtra(INTENT_EXTRA_CAPTUR, isCapture)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

    }
    /**
     * Hides both buttons while one finger is pressing or dragging over a loaded bitmap, and shows
     * them again on any other action. Multi-touch or an empty view leaves them as they are. It
     * always returns true, consuming the event.
     */
    fun onTouchCropView(event: MotionEvent): Boolean {
        if (event.pointerCount <= 1 && cropView.imageBitmap != null) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    okBtn.visibility = View.INVISIBLE
                    changeBtn.visibility = View.INVISIBLE
                }
                else -> {
                    okBtn.visibility = View.VISIBLE
                    changeBtn.visibility = View.VISIBLE
                }
            }
        }
        return true
    }

    companion object {
        val INTENT_EXTRA_URL = "INTENT_EXTRA_URL"
        val INTENT_EXTRA_CAPTUR = "INTENT_EXTRA_CAPTURE"

        /**
         * A null `url` reaches `onCreate`, where it becomes the empty string.
         */
        fun start(context: Activity, url: String?, capture: Boolean) {
            val intent = Intent(context, GiftCardCropActivity::class.java)
            intent.putExtra(INTENT_EXTRA_URL, url)
            intent.putExtra(INTENT_EXTRA_CAPTUR, capture)
            context.startActivityForResult(intent, DigConstants.REQUEST_CROP)
        }
    }
}
