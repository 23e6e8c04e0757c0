/*
 * On click, dismisses the dialog in the shared reference if it has been set, and does nothing
 * else.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class OneTimeDialogClickListener internal constructor(private val alertDialog: Ref.ObjectRef<AlertDialog>) : (View) -> Unit {

    override fun invoke(view: View) {
        alertDialog.element?.dismiss()
    }
}
