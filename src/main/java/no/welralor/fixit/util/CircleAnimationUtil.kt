/*
 * Builder-style helper: each setter stores one input and returns this for chaining, and
 * startAnimation must be called last. It draws the target into a square bitmap clipped to a
 * circle. It adds that bitmap as an ImageView to the activity's decor view at the target's window
 * position. It then moves and scales the image together so it ends centred on the destination. An
 * internal listener removes the image when the animation ends.
 */
package no.welralor.fixit.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Flies a round snapshot of the target view into the destination view (e.g. an item into the
 * cart button) over the activity's window, then removes it. The listener gets the animation's
 * callbacks.
 */
class CircleAnimationUtil {

    private var activity: Activity? = null
    private var destView: View? = null
    private var targetView: View? = null
    private var animationListener: Animator.AnimatorListener? = null

    fun attachActivity(activity: Activity): CircleAnimationUtil {
        this.activity = activity
        return this
    }

    fun setDestView(view: View): CircleAnimationUtil {
        destView = view
        return this
    }

    fun setTargetView(view: View): CircleAnimationUtil {
        targetView = view
        return this
    }

    fun setAnimationListener(listener: Animator.AnimatorListener): CircleAnimationUtil {
        animationListener = listener
        return this
    }

    fun startAnimation() {
        // The method does nothing if the activity, target or destination is missing, or if the
        // decor view is not a ViewGroup.
        val window = activity?.window?.decorView as? ViewGroup ?: return
        val target = targetView ?: return
        val dest = destView ?: return

        // The bitmap side is the target's shorter edge; coerceAtLeast(1) keeps createBitmap from
        // getting zero when the target has not been laid out.
        val size = Math.min(target.width, target.height).coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.clipPath(Path().apply { addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW) })
        // Centres the target in the square: for a 200×100 target the size is 100, so the canvas
        // shifts x by -50 and the middle of the target falls inside the circle.
        canvas.translate((size - target.width) / 2f, (size - target.height) / 2f)
        target.draw(canvas)

        val circle = ImageView(window.context)
        circle.setImageBitmap(bitmap)
        window.addView(circle, FrameLayout.LayoutParams(size, size))

        val from = IntArray(2).also { target.getLocationInWindow(it) }
        val to = IntArray(2).also { dest.getLocationInWindow(it) }
        // Offsets by half of the unused edge so the circle starts over the target's centre and
        // ends over the destination's; for the 200×100 target, startX is from[0] + 50.
        val startX = from[0] + (target.width - size) / 2f
        val startY = from[1] + (target.height - size) / 2f
        val endX = to[0] + (dest.width - size) / 2f
        val endY = to[1] + (dest.height - size) / 2f
        // Shrinks to the destination's width but never grows: a 48-pixel destination with size 100
        // gives 0.48, and a destination wider than size keeps 1. Scaling uses the view's default
        // centre pivot, so the circle stays centred.
        val endScale = Math.min(1f, Math.max(dest.width, 1) / size.toFloat())
        circle.x = startX
        circle.y = startY

        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(circle, View.X, startX, endX),
            ObjectAnimator.ofFloat(circle, View.Y, startY, endY),
            ObjectAnimator.ofFloat(circle, View.SCALE_X, 1f, endScale),
            ObjectAnimator.ofFloat(circle, View.SCALE_Y, 1f, endScale)
        )
        set.duration = 600
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                window.removeView(circle)
            }
        })
        // The caller's listener is added after the one that removes the image, so its
        // onAnimationEnd runs after the image is gone.
        animationListener?.let { set.addListener(it) }
        set.start()
    }
}
