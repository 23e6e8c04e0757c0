/*
 * Turns a media error's what and extra codes into text. getError calls both lookups but always
 * returns "Error".
 */
package com.belvoto.evol.diggecard

class VideoUtils(internal var mStringUtils: StringUtils) {

    fun getError(what: Int, extra: Int): String {
        getWhat(what)
        getExtra(extra)
        return "Error"
    }

    fun getExtra(extra: Int): String {
        return "Error Extra"
    }

    fun getWhat(what: Int): String {
        return "MEDIA_ERROR_UNKNOWN"
    }
}
