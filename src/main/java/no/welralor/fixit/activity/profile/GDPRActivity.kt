/*
 * Privacy settings screen with a toolbar and two rows: the first opens the privacy statement in an
 * in-app web view, and the second opens the consent update screen.
 */
package no.welralor.fixit.activity.profile

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener

class GDPRActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)
        // The toolbar shows a back arrow with a fixed Norwegian title, and back navigation simply
        // pops this screen.
        val toolbar = initToolbar(findViewById(com.belvoto.R.id.toolbar) as Toolbar, this, true, false, false, false, "Personvern og mine samtykker", null, null)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        val textView1 = findViewById(R.id.btn1) as RelativeLayout
        textView1.setSafeClickListener {
            // The privacy page address is chosen per chain by appending
            // FixITCoreApplication.getChainID() to the path.
            val url = "https://shop.example/personvern/${FixITCoreApplication.getChainID()}"
            GDPRWebViewActivity.start(this, url, "Personvernerklæring")
        }
        val textView2 = findViewById(R.id.btn2) as RelativeLayout
        // Opens the consent screen with a null first argument and both flags false.
        textView2.setSafeClickListener { UpdateConsentActivity.start(this, null, false, false) }
    }
}
