/*
 * Holds a media entry's type, url and thumb strings, each defaulting to null.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class MediaProduct (
        var type: String? = null,
        var url: String? = null,
        var thumb: String? = null
) : Serializable
