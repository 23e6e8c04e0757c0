/*
 * Click handler that dismisses the dialog held in the shared Ref, when one is set, and then opens
 * ProfileChainActivity.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlin.jvm.internal.Ref
import no.welralor.fixit.activity.profile.ProfileChainActivity

internal class ProfileChainClickListener(
  private val alertDialog: Ref.ObjectRef<AlertDialog?>,
  private val activity: MainActivity
) : (View) -> Unit {
  override fun invoke(view: View) {
    // The Ref is read at click time, so it finds a dialog assigned after this listener was
    // created.
    alertDialog.element?.dismiss()
    val intent = Intent(activity, ProfileChainActivity::class.java)
    activity.startActivity(intent)
  }
}
