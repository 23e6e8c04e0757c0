package no.welralor.fixit.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import no.welralor.fixit.model.vo.Site

internal class ShowSiteOnMapClickListener(private val site: Site, private val activity: MainActivity) :
  (View) -> Unit {
  override fun invoke(view: View) {
    // The geo:0,0?q= form places a pin at the query point, labelled with the site name. For
    // example: "geo:0,0?q=59.9,10.7 (Name)".
    // Nothing opens if either coordinate is null or not numeric.
    val latitude = site.getMapLatitude()?.toFloatOrNull() ?: return
    val longitude = site.getMapLongitude()?.toFloatOrNull() ?: return
    val strUri: String = "geo:" + 0 + "," + 0 + "?q=" + latitude + "," + longitude + " (" + site.getName() + ")"

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))

    activity.startActivity(intent)
  }
}
