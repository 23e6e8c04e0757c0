/*
 * Shows toasts through a stored Context, from either a string or a string resource id, with a
 * short, long or caller-given duration.
 */
package com.belvoto.evol.diggecard

import android.content.Context
import android.widget.Toast

class ToastUtils(protected var mContext: Context) {

    fun showToast(text: String) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show()
    }

    fun showToast(text: String, toastLength: Int) {
        Toast.makeText(mContext, text, toastLength).show()
    }

    @JvmOverloads
    fun showToast(id: Int, longToast: Boolean = false) {
        Toast.makeText(mContext, id, if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showToast(id: Int, length: Int) {
        Toast.makeText(mContext, id, length).show()
    }

    fun showFormattedToast(id: Int, vararg args: Any) {
        // getText turns the resource into plain text before formatting, and formatted toasts are
        // always long.
        val toastMessage = java.lang.String.format(mContext.getText(id).toString(), *args)
        Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show()
    }
}
