/*
 * Shows a single image at full screen width in a dialog, loaded with Picasso from either a URL
 * string or a Uri passed in the arguments. onCreate records the screen width in pixels.
 * onCreateView builds a Picasso instance, picks the image source and loads it into the image view.
 * onDestroyView shuts that instance down. Tapping the image closes the dialog.
 */
package com.belvoto.ui.dialog

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.belvoto.R
import com.squareup.picasso.Picasso

class ZoomImageDialogFragment : DialogFragment() {

    /**
     * Holds the full display width in pixels; it is set in onCreate, before onCreateView uses it
     * as the target width.
     */
    internal var width90per: Int = 0
    lateinit var mZoomedIV : ImageView
    private var mPicasso: Picasso? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Dialog width configuration
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        width90per = width
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dialog_zoom_image, container)

        //ImageView
        mZoomedIV = rootView.findViewById(R.id.fragment_dialog_zoom_image_iv)!!

        // This is the same view as mZoomedIV, so any tap on the image dismisses the dialog.
        rootView.findViewById<View>(R.id.fragment_dialog_zoom_image_iv)!!.setOnClickListener { _ ->
            dismiss()
        }

        //download zoomed pic
        val picasso = Picasso.Builder(context!!).build()
        // Kept so that onDestroyView can shut down this fragment's own Picasso instance.
        mPicasso = picasso
        // The URL key is checked first; each factory writes only one key, so at most one branch
        // runs.
        if (arguments != null && arguments!!.containsKey(ARGS_BITMAP_URL)) {
            // A height of 0 makes Picasso scale the height to keep the aspect ratio; a 1000x500
            // image on a 1080-pixel-wide screen becomes 1080x540.
            picasso
                    .load(arguments!!.getString(ARGS_BITMAP_URL))
                    .placeholder(R.drawable.giftcard_placeholder)
                    .resize(width90per, 0).into(mZoomedIV)
        }else if (arguments != null && arguments!!.containsKey(ARGS_IMAGE_URI)) {
            picasso.load(arguments!!.getParcelable<Uri>(ARGS_IMAGE_URI))
                    .placeholder(R.drawable.giftcard_placeholder)
                    .resize(width90per, 0).into(mZoomedIV)
        }

        return rootView
    }

    override fun onDestroyView() {
        // Each onCreateView builds a new Picasso, so the instance is shut down here and the
        // reference cleared before the view goes away.
        mPicasso?.shutdown()
        mPicasso = null
        super.onDestroyView()
    }

    companion object {

        val FRAGMENT_TAG = ZoomImageDialogFragment::class.java.name
        val ARGS_BITMAP_URL = "argsBitmapIrl"
        val ARGS_IMAGE_URI = "argsImageUri"

        /**
         * A null text is still stored under the URL key, so onCreateView takes the URL branch
         * rather than the Uri branch.
         */
        fun newInstance(text: String?): ZoomImageDialogFragment {
            val fragment = ZoomImageDialogFragment()
            val args = Bundle()
            args.putString(ARGS_BITMAP_URL, text)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(uri: Uri): ZoomImageDialogFragment {
            val fragment = ZoomImageDialogFragment()
            val args = Bundle()
            args.putParcelable(ARGS_IMAGE_URI, uri)
            fragment.arguments = args
            return fragment
        }
    }
}
