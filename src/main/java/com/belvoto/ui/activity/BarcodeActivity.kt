/*
 * Downloads a gift card's barcode image on an IO thread, saves it to a file in app-specific
 * external storage, then decodes it, doubles its size and shows it while the screen is kept on.
 * start puts the card id into the intent that onCreate reads back. The subscription is kept so
 * onDestroy can dispose it and no result reaches a destroyed activity. A download error, or an
 * IOException while saving, closes the activity.
 */
package com.belvoto.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.belvoto.BelvoTo
import com.belvoto.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

class BarcodeActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_GC = "extra.gc"

        fun start(activity: Context, giftCard: Long) =
            Intent(activity, BarcodeActivity::class.java).also {
                it.putExtra(EXTRA_GC, giftCard)
                activity.startActivity(it)
            }
    }

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_barcode)

        // Yields -1 when the extra is missing, and that value is still passed to the API.
        val gc = intent.getLongExtra(EXTRA_GC, -1)

        disposable = BelvoTo.giftCardApi
            .getBarcode(gc)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread because of observeOn, so the view can be updated here.
                if (!setImage(it)) finish()
            }) {
                finish()
                System.out.println(it)
            }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun setImage(responseBody: ResponseBody): Boolean {
        try {
            val fileSave =
                File("${getExternalFilesDir(null)?.path}${File.separator}brc.jpg")

            // Copy the downloaded barcode image to a file byte by byte
            responseBody.byteStream().use {
                FileOutputStream(fileSave).use { fos ->
                    var b = 0
                    // read returns one byte as 0..255 or -1 at the end of the stream, so the loop
                    // stops on -1 and never writes it.
                    while (b != -1) run {
                        b = it.read()
                        if (b != -1) fos.write(b)
                    }
                }


            }

            val image = findViewById<ImageView>(R.id.image)

            // Reads back the same file path that was just written, so the bitmap reflects this
            // download.
            val myBitmap = BitmapFactory.decodeFile("${getExternalFilesDir(null)?.path}${File.separator}brc.jpg")

            // For example, a 200x80 barcode is drawn as 400x160.
            val w = myBitmap.width * 2
            val h = myBitmap.height * 2

            // The false filter flag scales without smoothing, which keeps the bars' edges hard
            // instead of blurred.
            val myBitmapScaled = Bitmap.createScaledBitmap(myBitmap, w, h, false)

            image!!.setImageBitmap(myBitmapScaled)

            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

    }
}
