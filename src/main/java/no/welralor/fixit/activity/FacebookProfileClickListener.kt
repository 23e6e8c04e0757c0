/*
 * Click handler that dismisses the dialog in the shared Ref, if one is set, and then tries to open
 * a fixed Facebook profile URI.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import kotlin.jvm.internal.Ref

internal class FacebookProfileClickListener(private val alertDialog: Ref.ObjectRef<AlertDialog?>, private val activity: MainActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    alertDialog.element?.dismiss()
    try {
      val intent =
        Intent(
          Intent.ACTION_VIEW,
          Uri.parse("fb://profile/100000000000000")
        )
      activity.startActivity(intent)
    } catch (e: Exception) {
    }
  }
}
