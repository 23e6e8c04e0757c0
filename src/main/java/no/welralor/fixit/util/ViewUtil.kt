@file:JvmName("ViewUtilKt")

package no.welralor.fixit.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.Patterns
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import no.welralor.fixit.R

/**
 * Makes the toolbar the activity's action bar. drawBack shows the back arrow, drawClose a close
 * icon in its place, transparent clears the background, and center shows the right action button
 * with rightText. The title goes into the toolbar's title view when it has one, and icon (the
 * salon name) into its locText view, which is hidden without it. A null toolbar gives null.
 */
fun initToolbar(toolbar: Toolbar?, activity: AppCompatActivity, drawBack: Boolean, transparent: Boolean,
                drawClose: Boolean, center: Boolean, title: String?, icon: String?, rightText: String? = null): Toolbar? {
    if (toolbar == null) return null
    activity.setSupportActionBar(toolbar)
    val titleView = toolbar.findViewById<TextView>(R.id.title)
    activity.supportActionBar?.apply {
        setDisplayHomeAsUpEnabled(drawBack || drawClose)
        setDisplayShowTitleEnabled(titleView == null)
        if (drawClose) setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel)
    }
    if (titleView == null) activity.supportActionBar?.title = title // through the action bar, so the activity label does not replace it
    titleView?.text = title
    if (transparent) toolbar.setBackgroundColor(Color.TRANSPARENT)
    toolbar.findViewById<TextView>(R.id.locText)?.apply {
        text = icon
        visibility = if (icon == null) View.GONE else View.VISIBLE
    }
    toolbar.findViewById<TextView>(R.id.actionButtonRight)?.apply {
        text = rightText
        visibility = if (center) View.VISIBLE else View.GONE
    }
    return toolbar
}

@JvmName("initToolbarExt")
fun Toolbar?.initToolbar(activity: AppCompatActivity, drawBack: Boolean, transparent: Boolean, drawClose: Boolean,
                         center: Boolean, title: String?, icon: String?, rightText: String? = null): Toolbar? =
    initToolbar(this, activity, drawBack, transparent, drawClose, center, title, icon, rightText)

/**
 * Click listener that drops a tap coming within SAFE_CLICK_INTERVAL ms of the last one it let
 * through, so a double tap does not open a screen twice.
 */
private class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < SAFE_CLICK_INTERVAL) return
        lastClickTime = now
        onSafeClick(v)
    }
}

private const val SAFE_CLICK_INTERVAL = 600L

fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener(onSafeClick))
}

@JvmName("setSafeClickListenerOn")
fun setSafeClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeClickListener(onSafeClick)

/**
 * True when a dialog may be shown for this context: it belongs to an activity that is neither
 * finishing nor destroyed.
 */
fun isShow(context: Context?): Boolean {
    val activity = context?.let { ContextUtils.getActivity(it) } ?: return false
    return !activity.isFinishing && !activity.isDestroyed
}

fun Activity.isShow(): Boolean = isShow(this as Context)

/**
 * Circular reveal of the view from its centre once it is attached; reverse hides it the same way.
 */
fun View.startCircularReveal(reverse: Boolean) {
    post {
        if (!isAttachedToWindow) return@post
        val radius = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
        val animator = ViewAnimationUtils.createCircularReveal(this, width / 2, height / 2,
            if (reverse) radius else 0f, if (reverse) 0f else radius)
        if (reverse) animator.doOnEnd { visibility = View.INVISIBLE }
        if (!reverse) visibility = View.VISIBLE
        animator.duration = 400
        animator.start()
    }
}

@JvmName("startCircularRevealOf")
fun startCircularReveal(view: View, reverse: Boolean) = view.startCircularReveal(reverse)

private fun android.animation.Animator.doOnEnd(action: () -> Unit) {
    addListener(object : android.animation.AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: android.animation.Animator) = action()
    })
}

/**
 * Scales the view around its centre from one factor to another and keeps the end scale.
 */
fun scaleView(view: View, from: Float, to: Float) {
    val animation = ScaleAnimation(from, to, from, to,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    animation.fillAfter = true
    animation.duration = 200
    view.startAnimation(animation)
}

fun String?.isEmailValid(): Boolean = !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
