/*
 * Holds the request codes for picking or capturing a picture or video, the chooser labels, and the
 * mapping between them. A position picked from the getMediaChoosers array goes to
 * getChooserRequestNumber. Its order (pick image, capture image, pick video, capture video)
 * matches that array, and isChooserCode later recognises the resulting code.
 */
package com.belvoto.evol.diggecard

import android.content.Context
import com.belvoto.R

object ChooserHelper {

    val REQUEST_CAPTURE_VIDEO = 10001
    val REQUEST_PICK_VIDEO = 10002
    val REQUEST_PICK_PICTURE = 10003
    val REQUEST_CAPTURE_PICTURE = 10004

    /**
     * True only for the four codes 10001 to 10004 above, so a result handler can tell chooser
     * results apart from other request codes.
     */
    fun isChooserCode(requestCode: Int): Boolean {
        return requestCode == REQUEST_CAPTURE_VIDEO ||
                requestCode == REQUEST_PICK_VIDEO ||
                requestCode == REQUEST_PICK_PICTURE ||
                requestCode == REQUEST_CAPTURE_PICTURE
    }

    /**
     * Maps a chooser position to its request code. For example, which = 2 gives REQUEST_PICK_VIDEO
     * (10002), and any position outside 0 to 3 throws.
     */
    fun getChooserRequestNumber(which: Int): Int {
        when (which) {
            0 -> return REQUEST_PICK_PICTURE
            1 -> return REQUEST_CAPTURE_PICTURE
            2 -> return REQUEST_PICK_VIDEO
            3 -> return REQUEST_CAPTURE_VIDEO

            else -> throw RuntimeException("Not valid which: $which")
        }
    }

    /**
     * IMAGE yields two labels, so only positions 0 and 1 can be picked; every other type yields
     * all four, in the order getChooserRequestNumber expects.
     */
    fun getMediaChoosers(context: Context, type: ChooserType): Array<String> {
        return when (type) {

            ChooserType.IMAGE -> {
                val pickImage = context.getString(R.string.fragment_dialog_choose_media_pick_image)
                val captureImage = context.getString(R.string.fragment_dialog_choose_media_capture_image)
                arrayOf(pickImage, captureImage)
            }


            ChooserType.VIDEO_AND_IMAGE -> {
                val pickImage = context.getString(R.string.fragment_dialog_choose_media_pick_image)
                val captureImage = context.getString(R.string.fragment_dialog_choose_media_capture_image)
                val pickVideo = context.getString(R.string.fragment_dialog_choose_media_pick_video)
                val captureVideo = context.getString(R.string.fragment_dialog_choose_media_capture_video)

                arrayOf(pickImage, captureImage, pickVideo, captureVideo)
            }

            else -> {
                val pickImage = context.getString(R.string.fragment_dialog_choose_media_pick_image)
                val captureImage = context.getString(R.string.fragment_dialog_choose_media_capture_image)
                val pickVideo = context.getString(R.string.fragment_dialog_choose_media_pick_video)
                val captureVideo = context.getString(R.string.fragment_dialog_choose_media_capture_video)
                arrayOf(pickImage, captureImage, pickVideo, captureVideo)
            }
        }
    }
}
