/*
 * Returns an unstarted horizontal shake for a text field, turning its text red at once and, if
 * asked, restoring the earlier color when the shake ends.
 */
package com.belvoto.ui.views.cards.paymentkit.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.animation.CycleInterpolator
import android.widget.TextView

object AnimUtils {

    private val SHAKE_DURATION = 400

    fun getShakeAnimation(textView: TextView, shouldResetTextColor: Boolean):
            ObjectAnimator {
        val originalColor = textView.currentTextColor
        textView.setTextColor(Color.RED)

        // One target value animates from the current translationX toward -16 pixels.
        // CycleInterpolator(2f) makes two sine swings, so the text moves 16 pixels each way and
        // returns to where it started.
        val shake = ObjectAnimator.ofFloat(textView, "translationX", -2f * 8f)
        shake.duration = SHAKE_DURATION.toLong()
        shake.interpolator = CycleInterpolator(2f)
        shake.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
                if (shouldResetTextColor) {
                    textView.setTextColor(originalColor)
                }
            }
        })

        return shake
    }
}
