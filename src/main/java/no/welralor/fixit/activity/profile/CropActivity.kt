/*
 * Shows the image at a path passed in the launching intent inside a crop view and returns the
 * cropped result to the caller. Pressing OK writes the crop as a JPEG into the app's external
 * files directory on an IO thread. Back on the main thread, the file is wrapped in a FileProvider
 * content URI and returned with RESULT_OK after a one-second delay. Callers launch it through
 * start, which uses REQUEST_CROP, and read the URI from the result intent's data. onTouchCropView
 * hides the OK button while one finger presses or drags the image.
 */
package no.welralor.fixit.activity.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_crop_image.*
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.util.setSafeClickListener

class CropActivity : Activity() {
    var uriPath: String = ""
    var isCapture = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_crop_image)

        // Falls back to an empty string when the extra is missing or null, so uriPath is never
        // null.
        uriPath = if (intent.hasExtra(INTENT_EXTRA_URL)) intent.getStringExtra(INTENT_EXTRA_URL) ?: "" else ""

        if (intent.hasExtra(INTENT_EXTRA_CAPTUR)) {
            isCapture = intent.getBooleanExtra(INTENT_EXTRA_CAPTUR, false)
        }
        System.out.println(uriPath)
        // A signature built from the current time gives every load a distinct cache key, so Glide
        // reloads the file instead of reusing an earlier bitmap cached for the same path.
        Glide.with(this).load(uriPath).apply(RequestOptions().signature(ObjectKey(System.currentTimeMillis().toString()))).into(cropView)

        val okBtn = findViewById(R.id.okBtn) as Button
        okBtn.setSafeClickListener {
            var croppedImage: File
            try {
                // The millisecond timestamp in the name gives each crop its own file, so a second
                // crop doesn't overwrite the first.
                croppedImage = File(FixITCoreApplication.getApp().getExternalFilesDir(null), "profile_temp_image" + System.currentTimeMillis() + ".jpg")
            } catch (e: Exception) {
                e.printStackTrace()
                croppedImage = File("")
            }

            // The crop and the JPEG encoding at quality 80 run on the IO scheduler, and the
            // callbacks run on the main thread, where the views and setResult may be touched.
            Observable.fromCallable { cropView.extensions().crop().format(Bitmap.CompressFormat.JPEG).quality(80).into(croppedImage) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { update ->
                try {
                    // The authority is the package name plus ".fileprovider" and has to match the
                    // provider declared for the app. An exception thrown here is only printed, and
                    // no result is set.
                    val uriForFile = FileProvider.getUriForFile(this@CropActivity, packageName + ".fileprovider", croppedImage)
                    // The result is set and the activity finished one second after the crop
                    // completes, with the content URI as the intent's data.
                    Handler().postDelayed({
                        println("done " + uriForFile)
                        val intent = Intent()
                        intent.data = uriForFile
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Consumer { e -> println(e?.message) })
        }
    }

    // Hides the OK button while the image is being touched or dragged
    fun onTouchCropView(event: MotionEvent): Boolean {
        // Multi-touch, or a touch before any bitmap is loaded, is consumed without changing the
        // button.
        if (event.pointerCount > 1 || cropView.imageBitmap == null) {
            return true
        }

        // DOWN and MOVE hide the button, and every other action, such as UP or CANCEL, shows it
        // again.
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> okBtn.visibility = View.INVISIBLE
            else -> okBtn.visibility = View.VISIBLE
        }

        return true
    }

    companion object {
        val INTENT_EXTRA_URL = "INTENT_EXTRA_URL"
        val INTENT_EXTRA_CAPTUR = "INTENT_EXTRA_CAPTURE"
        @JvmField
        var REQUEST_CROP = 113

        /**
         * Passes a null url through as a missing string, which onCreate turns into an empty path.
         */
        fun start(context: Activity, url: String?, capture: Boolean) {
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra(INTENT_EXTRA_URL, url)
            intent.putExtra(INTENT_EXTRA_CAPTUR, capture)
            context.startActivityForResult(intent, REQUEST_CROP)
        }
    }

}
