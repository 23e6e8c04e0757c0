/*
 * On click, dismisses the dialog in the shared reference, if set, then asks the main activity to
 * reload its data.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class NoInternetRetryClickListener internal constructor(private val alertDialog: Ref.ObjectRef<AlertDialog>, private val mainActivity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        alertDialog.element?.dismiss()
        mainActivity.refreshData()
    }

}
