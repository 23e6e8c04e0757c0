/*
 * Binds a Media thumbnail into an ImageView through one Picasso instance and attaches a touch
 * handler that depends on the resource type. On release, images open a zoom dialog and videos
 * start VideoActivity. showZoomImageDialog asks shouldCreatedNewDialog first, which shows an
 * existing dialog with the same tag again and returns false, or returns true so a new one is
 * created. The class also builds a click listener that flips between the two faces of a card and a
 * touch listener that refreshes an ImageView's drawing.
 */
package com.belvoto.ui.views

import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.belvoto.animations.FlipHorizontalToAnimation
import com.belvoto.data.model.Media
import com.belvoto.data.model.ResourceType
import com.belvoto.evol.diggecard.SingleItemModel
import com.belvoto.ui.activity.VideoActivity
import com.belvoto.ui.dialog.ZoomImageDialogFragment
import com.squareup.picasso.Picasso

class ZoomView(resources: Resources?, private val mContext: FragmentActivity) {

    internal var mResources: Resources? = resources

    companion object {
        /**
         * Static, so every ZoomView shares it; it is built from the application context and does
         * not hold the activity.
         */
        private var sharedPicasso: Picasso? = null
    }

    fun configureMediaResourceView(mr: Media, movieClipPlaceHolderIV: ImageView, movieImageIV: ImageView) {
        movieClipPlaceHolderIV.visibility = View.VISIBLE

        // One Picasso instance is built once and shared by all calls. The empty listener means load
        // failures go unreported.
        val picasso = sharedPicasso ?: Picasso.Builder(mContext.applicationContext)
                .listener { picasso, uri, exception -> }
                .build().also { sharedPicasso = it }
        // These settings are applied again on every call, whether or not the instance already
        // existed.
        picasso.setIndicatorsEnabled(false)
        picasso.isLoggingEnabled = false
        // fit() waits until the view has been measured, then centerCrop fills its bounds.
        picasso.load(mr.thumbnailUri).fit().centerCrop().into(movieClipPlaceHolderIV)

        // The second ImageView is visible only for VIDEO and hidden for every other type.
        if (mr.resourceType == ResourceType.VIDEO) {
            movieImageIV.visibility = View.VISIBLE
        } else {
            movieImageIV.visibility = View.GONE
        }
        if (mr.resourceType == ResourceType.IMAGE) {
            // The listener returns true for every event, so it consumes the whole gesture and acts
            // only on ACTION_UP; images zoom the thumbnail URI, not the media URI.
            movieClipPlaceHolderIV.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    showZoomImageDialog(mr.thumbnailUri.toString())
                }
                true
            }
        } else if (mr.resourceType == ResourceType.VIDEO) {
            // Videos pass the media URI to the player.
            movieClipPlaceHolderIV.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    showVideoDialog(mr.mediaUri.toString())
                }
                true
            }
        } else {
            // Other types clear the listener, so one set by an earlier call on the same view stops
            // firing.
            movieClipPlaceHolderIV.setOnTouchListener(null)
        }
    }

    fun buildFlipAnimationListener(cardFrontRL: View, cardBackRL: View, giftCard: SingleItemModel): View.OnClickListener {
        // The visible face picks the direction: a visible front flips to the back; otherwise the
        // back flips to the front.
        return View.OnClickListener {
            if (cardFrontRL.getVisibility() == View.VISIBLE) {
                FlipHorizontalToAnimation(cardFrontRL).setFlipToView(cardBackRL)
                        .setInterpolator(LinearInterpolator())
                        .setListener { animation -> }.animate()
            } else {
                FlipHorizontalToAnimation(cardBackRL).setFlipToView(cardFrontRL)
                        .setInterpolator(LinearInterpolator())
                        .setListener { animation -> }.animate()
            }
        }
    }

    /**
     * The intent comes from VideoActivity.startMe and is started from the held activity.
     */
    fun showVideoDialog(videoURL: String) {
        val intent = VideoActivity.startMe(mContext, videoURL)
        mContext.startActivity(intent)
    }

    /**
     * A new dialog is built only when no DialogFragment with this tag is already registered.
     */
    fun showZoomImageDialog(imageURL: String?) {
        val FRAGMENT_TAG = ZoomImageDialogFragment.FRAGMENT_TAG
        if (shouldCreatedNewDialog(FRAGMENT_TAG)) {
            addAndShowDialog(ZoomImageDialogFragment.newInstance(imageURL), FRAGMENT_TAG)
        }
    }

    /**
     * Despite its name this has a side effect: an existing DialogFragment with the tag is passed
     * to addAndShowDialog and false is returned. A missing fragment, or one that is not a
     * DialogFragment, gives true.
     */
    fun shouldCreatedNewDialog(tag: String): Boolean {
        val fm = mContext.getSupportFragmentManager()
        var f = fm.findFragmentByTag(tag)
        if (f is DialogFragment) {
            f = f as DialogFragment?
        } else { //create Dialog for the first time.
            return true
        }
        addAndShowDialog(f!!, tag)
        return false
    }

    /**
     * The isAdded check keeps a dialog that is already attached from being shown a second time.
     */
    fun addAndShowDialog(f: DialogFragment, tag: String) {
        if (!f.isAdded()) {
            f.show(mContext.getSupportFragmentManager(), tag)
        }
    }

    fun buildMediaClickListener(url: String, resourceType: ResourceType): View.OnTouchListener {
        // Returning true consumes every event, so no click listener on the view fires; ACTION_UP
        // and ACTION_CANCEL remove any color filter.
        return View.OnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    val imageView = view as ImageView
                    imageView.invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { //Clear the color filter
                    val imageView = view as ImageView
                    imageView.clearColorFilter()
                    imageView.invalidate()
                }
            }
            true
        }
    }
}
