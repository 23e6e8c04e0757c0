/*
 * Displays a web page whose URL and toolbar title come from intent extras, with JavaScript and DOM
 * storage enabled. A custom WebViewClient keeps links the user taps inside this WebView.
 */
package no.welralor.fixit.activity.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import kotlinx.android.synthetic.main.activity_gdpr_web.*
import no.welralor.fixit.R
import no.welralor.fixit.util.initToolbar

class GDPRWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr_web)
        // A missing title extra gives an empty toolbar title.
        val toolbar = initToolbar(findViewById(com.belvoto.R.id.toolbar) as Toolbar, this, true, false, false, false, intent.getStringExtra(EXTRA_TITLE) ?: "", null, null)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        // With no URL extra the WebView is left unconfigured and nothing is loaded.
        if (intent.getStringExtra(EXTRA_URL) != null) {
            webview.settings.javaScriptEnabled = true
            webview.settings.domStorageEnabled = true
            webview.webViewClient = MyWebViewClient()
            webview.loadUrl(intent.getStringExtra(EXTRA_URL))
        }
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Loading the URL in the same view and returning true keeps the navigation here instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            println(url)
            view.loadUrl(url)
            return true
        }
    }

    companion object {
        /**
         * These keys must be the same strings in start and onCreate. Their spaces are part of the
         * key.
         */
        val EXTRA_URL = "extra url"
        val EXTRA_TITLE = "extra title"
        /**
         * Starts the activity itself, then returns the intent it used, which callers may ignore.
         */
        fun start(context: Context, url: String, title: String): Intent {
            val `in` = Intent(context, GDPRWebViewActivity::class.java)
            `in`.putExtra(EXTRA_URL, url)
            `in`.putExtra(EXTRA_TITLE, title)
            context.startActivity(`in`)
            return `in`
        }
    }
}
