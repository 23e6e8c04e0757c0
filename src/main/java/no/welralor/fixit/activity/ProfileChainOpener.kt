/*
 * Starts ProfileChainActivity when the dialog's OK button is clicked, passing the chain id and the
 * activity's siteId as autoswitch extras.
 */
package no.welralor.fixit.activity

import android.content.Intent
import no.welralor.fixit.activity.profile.ProfileChainActivity
import no.welralor.fixit.widget.NewGiftcardDialog

class ProfileChainOpener(val activity: MainActivity, val chainId: String) : NewGiftcardDialog.OnClickListener {
    override fun onOkButtonClick() {
        val intent = Intent(activity, ProfileChainActivity::class.java)
        intent.putExtra("no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID", chainId)
        // siteId is read at click time, so it is the activity's current site.
        intent.putExtra("no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_SITE_ID", activity.siteId)
        activity.startActivity(intent)
    }

}
