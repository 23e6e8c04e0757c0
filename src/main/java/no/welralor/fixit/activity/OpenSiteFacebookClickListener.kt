/*
 * Click handler that sends a salon Facebook analytics event and then opens the site's Facebook URL
 * with ACTION_VIEW.
 */
package no.welralor.fixit.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics

internal class OpenSiteFacebookClickListener(private val site: Site, private val activity: MainActivity) :
  (View) -> Unit {
  override fun invoke(view: View) {
    analytics.send(ActionAnalyticType.general_home_salon_facebook, null)
    try {
      val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(site.getFacebookUrl()))
      activity.startActivity(intent2)
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
    }
  }
}
