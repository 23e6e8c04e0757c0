package no.welralor.fixit.util

import android.net.Uri
import no.welralor.fixit.FixITCoreApplication

class UrlDataParser {

    var siteId: String?= null

    var siteName: String? = null

    var chainId: String? = null

    var chainName: String? = null

    var userName: String? = null

    var phoneNumber: String? = null

    var giftcardHash: String? = null

    var urlValid: Boolean = false


    fun parseUrl(url: String) {
        val uri = Uri.parse(url)

        // The check is a case-sensitive test on the raw string. If it fails, urlValid becomes
        // false and every other property keeps its earlier value.
        if (!url.startsWith(SCHEME)) {
            urlValid = false
            return
        }

        chainName = uri.getQueryParameter(CHAIN_NAME_PARAM)
        // Strips the Norwegian country code, then any remaining leading plus
        phoneNumber = uri.getQueryParameter(PHONE_NUMBER_PARAM)?.removePrefix("+47")?.removePrefix("+")?.trim()
        chainId = uri.getQueryParameter(CHAIN_ID_PARAM)
        siteId = uri.getQueryParameter(SITE_ID_PARAM)
        siteName = uri.getQueryParameter(SITE_NAME_PARAM)
        userName = uri.getQueryParameter(USER_NAME_PARAM)
        giftcardHash = uri.getQueryParameter(GIFTCARD_HASH_PARAM)

        // urlValid is set to true only when the hash is not in
        // FixITCoreApplication.giftcardHashes. Otherwise it keeps whatever value it had before
        // this call.
        if (!FixITCoreApplication.giftcardHashes.contains(giftcardHash)) urlValid =true
    }

    companion object {
        const val SCHEME = "minfrisor://"
        const val CHAIN_ID_PARAM = "chainId"
        const val CHAIN_NAME_PARAM = "chainName"
        const val SITE_ID_PARAM = "siteId"
        const val SITE_NAME_PARAM = "siteName"
        const val USER_NAME_PARAM = "userName"
        const val PHONE_NUMBER_PARAM = "phoneNumber"
        const val GIFTCARD_HASH_PARAM = "giftCardHash"
    }
}
