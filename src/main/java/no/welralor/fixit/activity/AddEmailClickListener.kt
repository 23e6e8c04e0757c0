/*
 * On click, dismisses the dialog in the shared reference, if set, and opens the contact info
 * profile screen for the current customer, asking it to focus the email field when no email is
 * stored.
 */
package no.welralor.fixit.activity

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import kotlin.jvm.internal.Ref
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.activity.profile.ProfileContactInfoActivity

class AddEmailClickListener
internal constructor(private val alertDialog: Ref.ObjectRef<AlertDialog>, private val mainActivity: MainActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        alertDialog.element?.dismiss()
        val myProfileActivity = Intent(mainActivity, ProfileContactInfoActivity::class.java)
        myProfileActivity.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer)
        // The flag is true for a null or empty email, so "" gives true.
        myProfileActivity.putExtra(ProfileContactInfoActivity.EXTRA_FOCUS_ON_EMAIL, FixITCoreApplication.currCustomer.email == null || FixITCoreApplication.currCustomer.email.isEmpty())
        mainActivity.startActivity(myProfileActivity)
    }
}
