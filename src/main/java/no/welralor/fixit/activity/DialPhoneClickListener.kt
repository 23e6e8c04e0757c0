/*
 * Click handler that opens the phone dialer with the given number filled in. ACTION_DIAL only
 * shows the number, so the user still places the call.
 */
package no.welralor.fixit.activity

import android.content.Intent
import android.net.Uri
import android.view.View

internal class DialPhoneClickListener(private val phone: String, private val activity: MainActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:" + phone)
    activity.startActivity(intent)
  }
}
