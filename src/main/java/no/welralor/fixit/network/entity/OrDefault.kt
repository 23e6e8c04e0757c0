package no.welralor.fixit.network.entity

/**
 * The value, or the given default when it is null.
 */
fun <T> T?.orDefault(default: T): T = this ?: default
