/*
 * Shows short or long toasts with a custom centered layout, taking either a string or a string
 * resource. Every public entry point turns resources into text and ends in makeToast, which
 * inflates the layout, fills its text view and builds the toast.
 */
package com.belvoto.ui.views.cards.paymentkit.util

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.belvoto.R

object ToastUtils {
    fun showLongToast(activity: Activity, textResId: Int) {
        val text = activity.resources.getString(textResId)
        showLongToast(activity, text)
    }

    fun showToast(activity: Activity, textResId: Int) {
        val text = activity.resources.getString(textResId)
        showToast(activity, text)
    }

    fun showLongToast(activity: Activity, text: String) {
        showToast(activity, text, Toast.LENGTH_LONG)
    }

    fun showToast(context: Context, text: String) {
        // Any Context that is not an Activity makes this cast throw ClassCastException.
        showToast(context as Activity, text, Toast.LENGTH_SHORT)
    }

    fun showToast(activity: Activity, text: String) {
        showToast(activity, text, Toast.LENGTH_SHORT)
    }

    fun showToast(activity: Activity, text: String, duration: Int = Toast.LENGTH_SHORT) {
        val toast = makeToast(activity, text, duration)
        toast.show()
    }

    private fun makeToast(activity: Activity, text: String, duration: Int): Toast {
        val inflater = activity.layoutInflater
        // Inflated without a parent, so layout is the root of pk_toast and is not attached to
        // the activity's view hierarchy.
        val layout = inflater.inflate(R.layout.pk_toast, null)
        // Looked up inside the inflated toast layout.
        val textView = layout.findViewById<TextView>(R.id.text)!!
        textView.text = text
        val toast = Toast(activity)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = duration
        // The inflated layout becomes the toast's view, which replaces the default toast
        // appearance.
        toast.view = layout
        return toast
    }

    /**
     * Unlike showToast, this returns the toast without showing it, so the caller must call show().
     */
    fun makeToast(activity: Activity, textResId: Int, duration: Int): Toast {
        val text = activity.resources.getString(textResId)
        return makeToast(activity, text, duration)
    }
}
