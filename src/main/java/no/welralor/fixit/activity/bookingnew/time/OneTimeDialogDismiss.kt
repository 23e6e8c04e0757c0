/*
 * Closes the dialog held in a shared reference on click; the reference may be filled later, and
 * null does nothing.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.app.AlertDialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class OneTimeDialogDismiss(
    private val alertDialog: Ref.ObjectRef<AlertDialog?>
) : Function1<View, Unit> {

    override fun invoke(p0: View) {
        alertDialog.element?.dismiss()
    }
}
